// Stand-in for Minecraft 1.21.1 (class_124 = Formatting): the chat colours the code uses.
package net.minecraft;

public enum class_124 {
    field_1054("yellow"), field_1060("green"), field_1061("red"), field_1068("white"),
    field_1075("aqua"), field_1076("light_purple"), field_1080("gray");

    private final String colorName;

    class_124(String colorName) { this.colorName = colorName; }

    /**
     * Vanilla returns the section sign and formatting code here, not the colour name.
     */
    @Override public String toString() { return colorName; }
}
