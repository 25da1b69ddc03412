// Stand-in for Minecraft 1.21.1 (class_1041 = Window): fixed scaled size, no native window.
package net.minecraft;

public final class class_1041 {
    private final int width;
    private final int height;

    class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_4486() {
        return width;
    }

    public int method_4502() {
        return height;
    }

    /** A non-null handle: GLFW calls on it (glfwSetCursorPos) then return "not initialized" instead of failing LWJGL's null check. */
    public long method_4490() {
        return 1L;
    }
}
