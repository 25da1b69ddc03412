/*
 * A network payload that carries a player's stored, loose and total coin counts. On receipt,
 * handle passes the three values unchanged to CoinCaseClient.open. TYPE names the channel, and
 * STREAM_CODEC serializes the three values.
 */
package com.talvario.cobblemonminigames.arcade.economy

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenCoinCasePacket(
    val storedCoins: Long,
    val inventoryCoins: Long,
    val totalCoins: Long,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        CoinCaseClient.open(storedCoins, inventoryCoins, totalCoins)
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenCoinCasePacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "open_coin_case"),
        )
        /**
         * The decoder reads the three longs in the same order the encoder writes them. Kotlin
         * evaluates named arguments in source order, so reordering either side would swap the
         * fields.
         */
        val STREAM_CODEC: class_9139<class_9129, OpenCoinCasePacket> = class_9139.method_56437(
            { buf: class_9129, packet: OpenCoinCasePacket ->
                buf.method_10791(packet.storedCoins)
                buf.method_10791(packet.inventoryCoins)
                buf.method_10791(packet.totalCoins)
            },
            { buf: class_9129 ->
                OpenCoinCasePacket(
                    storedCoins = buf.method_10792(),
                    inventoryCoins = buf.method_10792(),
                    totalCoins = buf.method_10792(),
                )
            },
        )
    }
}
