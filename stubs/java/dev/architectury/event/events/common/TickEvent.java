// Stand-in for Architectury API 13: server tick events (only SERVER_POST is used).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import net.minecraft.server.MinecraftServer;

public interface TickEvent<T> {
    Event<Server> SERVER_POST = new Event<>();

    void tick(T instance);

    interface Server extends TickEvent<MinecraftServer> {
    }
}
