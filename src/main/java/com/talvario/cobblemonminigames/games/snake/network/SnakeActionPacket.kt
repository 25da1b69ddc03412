/*
 * Carries an action code and an optional value from a player to the server. handle passes them to
 * SnakeController.handleAction only when that player has an active Snake session. STREAM_CODEC
 * serialises both ints in a fixed order.
 */
package com.talvario.cobblemonminigames.games.snake.network

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.games.snake.SnakeController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class SnakeActionPacket(val action: Int, val value: Int = 0) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // The packet is dropped silently when the context's player is not a class_3222, so other
        // player types never reach the session check.
        val player = context.player as? class_3222 ?: return
        // Actions from players without an active Snake session are discarded here instead of being
        // forwarded to the controller.
        if (!SessionManager.isGameActive(player, ArcadeGame.SNAKE)) {
            return
        }
        SnakeController.handleAction(player, action, value)
    }

    companion object {
        val TYPE: class_8710.class_9154<SnakeActionPacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "snake_action")
        )

        val STREAM_CODEC: class_9139<class_9129, SnakeActionPacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10804(packet.action)
                // value is written even when it was left at its default of 0. The decoder's first
                // read becomes action and its second becomes value, so these two writes must stay
                // in this order.
                buf.method_10804(packet.value)
            },
            { buf -> SnakeActionPacket(buf.method_10816(), buf.method_10816()) }
        )
    }
}
