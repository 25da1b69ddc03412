// Stand-in for Minecraft 1.21.1 (class_1269 = ActionResult): outcome of using a block or item.
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;

    public boolean method_23665() { return this == field_5812 || this == field_21466; }
}
