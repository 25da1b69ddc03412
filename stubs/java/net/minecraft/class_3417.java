// Stand-in for Minecraft 1.21.1 (class_3417 = SoundEvents): the vanilla sound the mod plays.
package net.minecraft;

public final class class_3417 {
    public static final class_6880.class_6883<class_3414> field_15015 =
        new class_6880.class_6883<>(class_3414.method_47908(class_2960.method_60656("ui.button.click")));

    private class_3417() {}
}
