// Stand-in for Minecraft 1.21.1 (class_308 = DiffuseLighting): GUI/entity lighting setup, no-op here.
package net.minecraft;

public final class class_308 {
    private class_308() {}

    public static void method_24211() {}

    public static void method_34742() {}
}
