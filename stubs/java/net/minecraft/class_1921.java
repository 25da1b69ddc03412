// Stand-in for Minecraft 1.21.1 (class_1921 = RenderLayer): opaque render-layer handles, no GL state.
package net.minecraft;

public class class_1921 {
    private static final class_1921 CUTOUT = new class_1921();

    private class_1921() {}

    public static class_1921 method_23581() {
        return CUTOUT;
    }

    public static class_1921 method_42600(class_2960 texture) {
        return new class_1921();
    }
}
