// Stand-in for Minecraft 1.21.1 (class_4588 = VertexConsumer): pass-through vertex sink; nothing is drawn.
package net.minecraft;

public interface class_4588 {
}
