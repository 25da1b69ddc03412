// Stand-in for Minecraft 1.21.1 (class_4608 = OverlayTexture): the default overlay UV constant.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 10 << 16;

    private class_4608() {}
}
