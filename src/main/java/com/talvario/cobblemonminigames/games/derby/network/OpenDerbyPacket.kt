/*
 * Server-to-client signal with no payload whose only effect is to open the derby screen through
 * DerbyClient.open.
 */
package com.talvario.cobblemonminigames.games.derby.network

import com.talvario.cobblemonminigames.games.derby.DerbyClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenDerbyPacket : class_8710 {
    companion object {
        val TYPE = class_8710.class_9154<OpenDerbyPacket>(class_2960.method_60655("cobblemonminigames", "open_derby"))
        /**
         * Encoding writes nothing and decoding ignores the buffer, so each received packet is a
         * fresh empty instance identified by its TYPE alone.
         */
        val STREAM_CODEC = class_9139.method_56437<class_9129, OpenDerbyPacket>(
            { _, _ -> Unit },
            { OpenDerbyPacket() },
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        DerbyClient.open()
    }
}
