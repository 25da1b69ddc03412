// Stand-in helper for netty-buffer: exposes the package-private WrappedByteBuf (full delegation) as a base for PacketByteBuf.
package io.netty.buffer;

public class StandinWrappedByteBuf extends WrappedByteBuf {
    public StandinWrappedByteBuf(ByteBuf buf) {
        super(buf);
    }
}
