// Stand-in for Architectury API 13: player events (only PLAYER_QUIT is used).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import net.minecraft.class_3222;

public interface PlayerEvent {
    Event<PlayerQuit> PLAYER_QUIT = new Event<>();

    interface PlayerQuit {
        void quit(class_3222 player);
    }
}
