// Stand-in for Minecraft 1.21.1 (class_1802 = Items): the vanilla items the mod names (registered in class_7923).
package net.minecraft;

public final class class_1802 {
    /**
     * Only three items exist here, whereas vanilla Items declares every item in the game.
     */
    public static final class_1792 field_8162 = new class_1747(class_2246.field_10124, new class_1792.class_1793());
    public static final class_1792 field_20391 = new class_1747(class_2246.field_10340, new class_1792.class_1793());
    public static final class_1792 field_8880 = new class_1747(class_2246.field_10449, new class_1792.class_1793());

    private class_1802() {}
}
