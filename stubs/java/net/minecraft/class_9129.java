// Stand-in for Minecraft 1.21.1 (class_9129 = RegistryByteBuf): the PacketByteBuf payload codecs work on.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    /**
     * Minecraft's constructor also takes a registry manager.
     */
    public class_9129(ByteBuf buf) {
        super(buf);
    }
}
