/*
 * Request to buy one shop entry, named by category id, subcategory name and entry key. The codec
 * writes the three strings in order and reads them back in that same order into the constructor,
 * so the argument order must match the write order. When handled, the request is dropped unless
 * the sender is a class_3222 with the shop game active, and is then passed to ShopController.
 */
package com.talvario.cobblemonminigames.shop.network

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.shop.ShopController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class ShopBuyPacket(
    val categoryId: String,
    val subcategoryName: String,
    val entryKey: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        // Buys are ignored unless SessionManager reports the SHOP game as active for this player.
        if (!SessionManager.isGameActive(player, ArcadeGame.SHOP)) return
        ShopController.handleBuy(player, categoryId, subcategoryName, entryKey)
    }

    companion object {
        val TYPE = class_8710.class_9154<ShopBuyPacket>(
            class_2960.method_60655("cobblemonminigames", "shop_buy")
        )

        val STREAM_CODEC: class_9139<class_9129, ShopBuyPacket> = class_9139.method_56437<class_9129, ShopBuyPacket>(
            { buf, packet ->
                buf.method_10814(packet.categoryId)
                buf.method_10814(packet.subcategoryName)
                buf.method_10814(packet.entryKey)
            },
            { buf ->
                ShopBuyPacket(buf.method_19772(), buf.method_19772(), buf.method_19772())
            }
        )
    }
}
