// Stand-in for Minecraft 1.21.1 (class_3726 = ShapeContext): parameter type of getOutlineShape only.
package net.minecraft;

public interface class_3726 {}
