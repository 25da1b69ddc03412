/*
 * Server-to-client balance refresh, sent after every coin case action. The three counts are
 * written as longs in stored, inventory, total order. The decoder reads them back in that same
 * order because constructor arguments are evaluated left to right. handle passes them to
 * CoinCaseClient.update.
 */
package com.talvario.cobblemonminigames.arcade.economy

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class CoinCaseUpdatePacket(
    val storedCoins: Long,
    val inventoryCoins: Long,
    val totalCoins: Long
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<CoinCaseUpdatePacket>(
            class_2960.method_60655("cobblemonminigames", "coin_case_update")
        )

        val STREAM_CODEC: class_9139<class_9129, CoinCaseUpdatePacket> = class_9139.method_56437<class_9129, CoinCaseUpdatePacket>(
            { buf, packet ->
                buf.method_10791(packet.storedCoins)
                buf.method_10791(packet.inventoryCoins)
                buf.method_10791(packet.totalCoins)
            },
            { buf -> CoinCaseUpdatePacket(buf.method_10792(), buf.method_10792(), buf.method_10792()) }
        )
    }

    fun handle(context: NetworkManager.PacketContext) {
        // Has no effect unless the coin case screen is currently open.
        CoinCaseClient.update(storedCoins, inventoryCoins, totalCoins)
    }
}
