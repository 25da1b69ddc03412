// Stand-in for Minecraft 1.21.1 (class_898 = EntityRenderDispatcher): render flags the mod toggles, no-op here.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
    class_898() {}

    public void method_3948(boolean value) {}

    public void method_24196(Quaternionf rotation) {}
}
