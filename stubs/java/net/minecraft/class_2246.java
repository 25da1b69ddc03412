// Stand-in for Minecraft 1.21.1 (class_2246 = Blocks): air (replaceable), stone and poppy.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248(replaceable());
    /**
     * Stone and poppy get default settings here, without the hardness, sounds and other settings
     * Minecraft gives them.
     */
    public static final class_2248 field_10340 = new class_2248(class_4970.class_2251.method_9637());
    public static final class_2248 field_10449 = new class_2248(class_4970.class_2251.method_9637());

    private class_2246() {}

    private static class_4970.class_2251 replaceable() {
        class_4970.class_2251 settings = class_4970.class_2251.method_9637();
        settings.replaceable = true;
        return settings;
    }
}
