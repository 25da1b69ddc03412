/*
 * Carries one integer action code from a player to FlappyBirdController. The codec writes and
 * reads only that integer. handle drops the action unless the sender is a class_3222 with an
 * active Flappy Bird session.
 */
package com.talvario.cobblemonminigames.games.flappybird.network

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.games.flappybird.FlappyBirdController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class FlappyBirdActionPacket(val action: Int) : class_8710 {

    companion object {
        val TYPE = class_8710.class_9154<FlappyBirdActionPacket>(
            class_2960.method_60655("cobblemonminigames", "flappybird_action")
        )

        /**
         * Encoder and decoder each touch exactly one integer, so adding a field means adding a
         * matching write and read in the same position.
         */
        val STREAM_CODEC: class_9139<class_9129, FlappyBirdActionPacket> = class_9139.method_56437<class_9129, FlappyBirdActionPacket>(
            { buf, packet -> buf.method_10804(packet.action) },
            { buf -> FlappyBirdActionPacket(buf.method_10816()) }
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // A context player of any other type ends handling without effect.
        val player = context.player as? class_3222 ?: return
        // Checked before forwarding, so handleAction never receives input while SessionManager
        // reports Flappy Bird inactive for this player.
        if (!SessionManager.isGameActive(player, ArcadeGame.FLAPPY_BIRD)) return
        FlappyBirdController.handleAction(player, action)
    }
}
