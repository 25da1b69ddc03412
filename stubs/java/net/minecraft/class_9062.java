// Stand-in for Minecraft 1.21.1 (class_9062 = ItemActionResult): outcome of using a held item on a block.
package net.minecraft;

public enum class_9062 {
    field_47728, field_47729, field_47731, field_47732, field_47733;

    public boolean method_55644() { return this == field_47728 || this == field_47729; }

    public class_1269 method_55645() {
        return switch (this) {
            case field_47728 -> class_1269.field_5812;
            case field_47729 -> class_1269.field_21466;
            case field_47733 -> class_1269.field_5814;
            default -> class_1269.field_5811;
        };
    }
}
