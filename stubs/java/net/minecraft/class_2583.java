// Stand-in for Minecraft 1.21.1 (class_2583 = Style): the formatting of a text (colour only; passed through).
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);

    private final class_124 formatting;

    private class_2583(class_124 formatting) { this.formatting = formatting; }

    /**
     * This replaces the whole style, unlike Minecraft, which keeps the other attributes.
     */
    class_2583 withFormatting(class_124 formatting) { return new class_2583(formatting); }

    @Override public String toString() { return "Style{color=" + formatting + "}"; }
}
