/*
 * Carries a player's Voltorb Flip input as an action code plus an optional value, both encoded as
 * ints. On receipt, handle checks that the sender is a class_3222 player with an active Voltorb
 * Flip session. Only then does it pass both numbers to VoltorbFlipController.
 */
package com.talvario.cobblemonminigames.games.voltorbflip.network

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.games.voltorbflip.VoltorbFlipController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * value defaults to -1 when the caller gives none, and the codec sends it like any other int, so
 * -1 reaches the controller unchanged.
 */
class VoltorbFlipActionPacket(val action: Int, val value: Int = -1) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        // The packet is ignored unless SessionManager reports Voltorb Flip active for this player.
        if (!SessionManager.isGameActive(player, ArcadeGame.VOLTORB_FLIP)) return
        VoltorbFlipController.handleAction(player, action, value)
    }

    companion object {
        val TYPE = class_8710.class_9154<VoltorbFlipActionPacket>(
            class_2960.method_60655("cobblemonminigames", "voltorb_flip_action")
        )

        val STREAM_CODEC: class_9139<class_9129, VoltorbFlipActionPacket> = class_9139.method_56437(
            { buf: class_9129, packet: VoltorbFlipActionPacket ->
                buf.method_10804(packet.action)
                // The decoder reads action and then value, matching this write order, and swapping
                // either side would swap the two fields.
                buf.method_10804(packet.value)
            },
            { buf: class_9129 -> VoltorbFlipActionPacket(buf.method_10816(), buf.method_10816()) }
        )
    }
}
