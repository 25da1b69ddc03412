// Stand-in for Architectury API 13: block render layers; rendering is not simulated, so this does nothing.
package dev.architectury.registry.client.rendering;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

public final class RenderTypeRegistry {
    private RenderTypeRegistry() {}

    public static void register(class_1921 type, class_2248... blocks) {
    }
}
