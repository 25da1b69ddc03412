/*
 * Tells FlappyBirdClient to open the game when received; it carries no fields, so arrival alone is
 * the signal.
 */
package com.talvario.cobblemonminigames.games.flappybird.network

import com.talvario.cobblemonminigames.games.flappybird.FlappyBirdClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenFlappyBirdPacket : class_8710 {

    companion object {
        /**
         * With no payload, this identifier alone distinguishes the packet from the other Flappy
         * Bird packets.
         */
        val TYPE = class_8710.class_9154<OpenFlappyBirdPacket>(
            class_2960.method_60655("cobblemonminigames", "open_flappybird")
        )

        // The packet carries no data
        val STREAM_CODEC: class_9139<class_9129, OpenFlappyBirdPacket> = class_9139.method_56437<class_9129, OpenFlappyBirdPacket>(
            { _, _ -> Unit },
            { _ -> OpenFlappyBirdPacket() }
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * The context is unused, because open takes no player or data.
     */
    fun handle(context: NetworkManager.PacketContext) {
        FlappyBirdClient.open()
    }
}
