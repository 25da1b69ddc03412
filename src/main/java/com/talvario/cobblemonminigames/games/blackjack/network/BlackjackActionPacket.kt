/*
 * Carries a player's blackjack input, an action code plus an optional value, from client to
 * server. On receipt, handle() checks the sender and their session before passing both numbers to
 * BlackjackController.handleAction, which decides what they mean.
 */
package com.talvario.cobblemonminigames.games.blackjack.network

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.games.blackjack.BlackjackController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class BlackjackActionPacket(
    val action: Int,
    val value: Int = 0
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // A sender that is not a class_3222 ends handling here.
        val player = context.player as? class_3222 ?: return
        // Input from a player whose active session is not blackjack is silently ignored, so it has
        // no effect once that game is no longer active.
        if (!SessionManager.isGameActive(player, ArcadeGame.BLACKJACK)) return
        BlackjackController.handleAction(player, action, value)
    }

    companion object {
        val TYPE = class_8710.class_9154<BlackjackActionPacket>(class_2960.method_60655("cobblemonminigames", "blackjack_action"))

        val STREAM_CODEC: class_9139<class_9129, BlackjackActionPacket> =
            class_9139.method_56437(
                { buf, packet ->
                    buf.method_10804(packet.action)
                    // Both ints are written in constructor order, and the decoder reads them back
                    // in that same order. Swapping either side would exchange action and value.
                    buf.method_10804(packet.value)
                },
                { buf -> BlackjackActionPacket(buf.method_10816(), buf.method_10816()) }
            )
    }
}
