// Stand-in for Minecraft 1.21.1 (class_3619 = PistonBehavior): how pistons treat a block (registration only).
package net.minecraft;

/**
 * Only two constants exist here; Minecraft's enum has five.
 */
public enum class_3619 { field_15974, field_15972 }
