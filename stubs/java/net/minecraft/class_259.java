// Stand-in for Minecraft 1.21.1 (class_259 = VoxelShapes): the full cube shape.
package net.minecraft;

public final class class_259 {
    private static final class_265 FULL_CUBE = new class_265(0, 0, 0, 1, 1, 1);

    private class_259() {}

    public static class_265 method_1077() { return FULL_CUBE; }
}
