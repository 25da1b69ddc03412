/*
 * Payload with no fields that tells the client to open the shop; its codec writes nothing and
 * decodes to a fresh instance, and handle passes straight to ShopClient.open.
 */
package com.talvario.cobblemonminigames.shop.network

import com.talvario.cobblemonminigames.shop.client.ShopClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenShopPacket() : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        ShopClient.open()
    }

    companion object {
        val TYPE = class_8710.class_9154<OpenShopPacket>(
            class_2960.method_60655("cobblemonminigames", "open_shop")
        )

        /**
         * Nothing is encoded because the packet's type alone carries its meaning.
         */
        val STREAM_CODEC: class_9139<class_9129, OpenShopPacket> = class_9139.method_56437<class_9129, OpenShopPacket>(
            { _, _ -> },
            { OpenShopPacket() }
        )
    }
}
