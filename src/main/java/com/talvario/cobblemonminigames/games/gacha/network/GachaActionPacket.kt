/*
 * Carries one gacha input from a player: an action code and an optional value that defaults to 0.
 * The codec writes action and then value, and reads them back in that same order. On receipt,
 * handle checks the sender before forwarding the pair to GachaController.
 */
package com.talvario.cobblemonminigames.games.gacha.network

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.games.gacha.GachaController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class GachaActionPacket(
    val action: Int,
    val value: Int = 0,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        // Inputs that arrive while this player has no active GACHA session are dropped without a
        // reply.
        if (!SessionManager.isGameActive(player, ArcadeGame.GACHA)) return
        GachaController.handleAction(player, action, value)
    }

    companion object {
        val TYPE: class_8710.class_9154<GachaActionPacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "gacha_action")
        )
        val STREAM_CODEC: class_9139<class_9129, GachaActionPacket> = class_9139.method_56437(
            { buffer: class_9129, packet: GachaActionPacket ->
                buffer.method_10804(packet.action)
                buffer.method_10804(packet.value)
            },
            { buffer: class_9129 ->
                GachaActionPacket(buffer.method_10816(), buffer.method_10816())
            }
        )
    }
}
