/*
 * Reply carrying the outcome of a purchase: a success flag, the coin balance and the rarity name
 * of the reward. Handling passes all three to ShopClient.applyBuyResult, which stores the balance
 * and resolves the rarity name.
 */
package com.talvario.cobblemonminigames.shop.network

import com.talvario.cobblemonminigames.shop.client.ShopClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class ShopBuyResultPacket(
    val success: Boolean,
    val coins: Long,
    val rarity: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        ShopClient.applyBuyResult(success, coins, rarity)
    }

    companion object {
        val TYPE = class_8710.class_9154<ShopBuyResultPacket>(
            class_2960.method_60655("cobblemonminigames", "shop_buy_result")
        )

        val STREAM_CODEC: class_9139<class_9129, ShopBuyResultPacket> = class_9139.method_56437<class_9129, ShopBuyResultPacket>(
            { buf, packet ->
                buf.method_52964(packet.success)
                // Fields go out as boolean, long, string, and the decoder reads them in that same
                // order; reordering either side breaks the stream.
                buf.method_10791(packet.coins)
                buf.method_10814(packet.rarity)
            },
            { buf ->
                ShopBuyResultPacket(buf.readBoolean(), buf.method_10792(), buf.method_19772())
            }
        )
    }
}
