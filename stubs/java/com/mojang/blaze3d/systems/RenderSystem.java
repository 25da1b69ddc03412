// Stand-in for Minecraft 1.21.1 blaze3d RenderSystem: GL state calls, all no-ops here.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void setShaderColor(float r, float g, float b, float a) {}

    public static void applyModelViewMatrix() {}
}
