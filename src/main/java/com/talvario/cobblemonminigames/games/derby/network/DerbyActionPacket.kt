/*
 * Carries one derby input from client to server as an action code plus an optional value. handle
 * passes both unchanged to DerbyController, but only for a server-side player whose active arcade
 * game is the derby.
 */
package com.talvario.cobblemonminigames.games.derby.network

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.games.derby.DerbyController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class DerbyActionPacket(val action: Int, val value: Int = 0) : class_8710 {
    companion object {
        val TYPE = class_8710.class_9154<DerbyActionPacket>(class_2960.method_60655("cobblemonminigames", "derby_action"))
        /**
         * Both ints are written and read in the same order, and DerbyActionPacket(3) arrives with
         * value 0.
         */
        val STREAM_CODEC = class_9139.method_56437<class_9129, DerbyActionPacket>(
            { buf, packet -> buf.method_10804(packet.action); buf.method_10804(packet.value) },
            { buf -> DerbyActionPacket(buf.method_10816(), buf.method_10816()) },
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        // Actions from players who are not in a derby session are ignored without a reply.
        if (!SessionManager.isGameActive(player, ArcadeGame.DERBY)) return
        DerbyController.handleAction(player, action, value)
    }
}
