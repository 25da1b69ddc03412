/*
 * Carries one integer action from a player to the block stacker game, registered under the
 * "cobblemonminigames:block_stacker_action" id. STREAM_CODEC moves just that int, and handle
 * forwards it to BlockStackerController only after checking the sender's player type and session.
 */
package com.talvario.cobblemonminigames.games.blockstacker.network

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.games.blockstacker.BlockStackerController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class BlockStackerActionPacket(val action: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<BlockStackerActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "block_stacker_action"))

        /**
         * The writer uses method_10804 and the reader uses method_10816, so these two calls must
         * stay paired for action to arrive unchanged.
         */
        val STREAM_CODEC: class_9139<class_9129, BlockStackerActionPacket> = class_9139.method_56437(
            { buf, packet -> buf.method_10804(packet.action) },
            { buf -> BlockStackerActionPacket(buf.method_10816()) }
        )
    }

    fun handle(context: NetworkManager.PacketContext) {
        // If the context's player is not a class_3222, the packet is dropped without any error.
        val player = (context.player as? class_3222) ?: return
        // Actions from a player with no active BLOCK_STACKER session are ignored, so stray or late
        // packets never reach the controller.
        if (!SessionManager.isGameActive(player, ArcadeGame.BLOCK_STACKER)) return
        BlockStackerController.handleAction(player, action)
    }
}
