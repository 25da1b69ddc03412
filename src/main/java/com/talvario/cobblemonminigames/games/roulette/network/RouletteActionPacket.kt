/*
 * Carries one roulette action as two integers, an action code and a value that defaults to 0. The
 * handler resolves the sending player and drops the packet unless that player has an active
 * roulette session. It then passes both numbers to RouletteController.handleAction.
 */
package com.talvario.cobblemonminigames.games.roulette.network

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.games.roulette.RouletteController

import dev.architectury.networking.NetworkManager

import net.minecraft.class_3222
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class RouletteActionPacket(val action: Int, val value: Int = 0) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE
    fun handle(context: NetworkManager.PacketContext) {
        // If the context's player is not a class_3222, the packet is ignored without any reply.
        val player = context.player as? class_3222 ?: return
        // This session check runs before the controller is reached, so actions sent outside a
        // roulette session have no effect.
        if (!SessionManager.isGameActive(player, ArcadeGame.ROULETTE)) return
        RouletteController.handleAction(player, action, value)
    }
    companion object {
        val TYPE = class_8710.class_9154<RouletteActionPacket>(class_2960.method_60655("cobblemonminigames", "roulette_action"))
        /**
         * Kotlin evaluates constructor arguments left to right, so the first int read becomes
         * action and the second becomes value. This matches the write order, action then value.
         */
        val STREAM_CODEC: class_9139<class_9129, RouletteActionPacket> = class_9139.method_56437(
            { buf: class_9129, packet: RouletteActionPacket -> buf.method_10804(packet.action); buf.method_10804(packet.value) },
            { buf: class_9129 -> RouletteActionPacket(buf.method_10816(), buf.method_10816()) }
        )
    }
}
