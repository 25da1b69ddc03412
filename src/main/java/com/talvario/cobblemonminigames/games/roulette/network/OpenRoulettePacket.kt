/*
 * Defines a payload with no fields whose only job is to make the client open the roulette screen
 * through RouletteClient.open().
 */
package com.talvario.cobblemonminigames.games.roulette.network

import com.talvario.cobblemonminigames.games.roulette.RouletteClient

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenRoulettePacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE
    /**
     * The context is not used, so every received instance triggers the open call.
     */
    fun handle(context: NetworkManager.PacketContext) { RouletteClient.open() }
    companion object {
        val TYPE = class_8710.class_9154<OpenRoulettePacket>(class_2960.method_60655("cobblemonminigames", "open_roulette"))
        /**
         * The encoder ignores both arguments and the decoder reads nothing, so the payload has no
         * body bytes.
         */
        val STREAM_CODEC: class_9139<class_9129, OpenRoulettePacket> = class_9139.method_56437(
            { _: class_9129, _: OpenRoulettePacket -> },
            { _: class_9129 -> OpenRoulettePacket() }
        )
    }
}
