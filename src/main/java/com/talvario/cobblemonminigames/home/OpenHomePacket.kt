/*
 * Carries the enabled-game bitmask from server to client, where handle passes it to
 * HomeClient.open. Building the packet with no argument takes the current ArcadeGameRegistry mask,
 * and STREAM_CODEC writes that value out and reads it back.
 */
package com.talvario.cobblemonminigames.home

import com.talvario.cobblemonminigames.arcade.core.ArcadeGameRegistry
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * A decoded packet gets the mask that was sent, not the receiver's own registry value, because the
 * decoder passes the value it read into this constructor.
 */
class OpenHomePacket(
    val enabledGameMask: Int = ArcadeGameRegistry.enabledGameMask(),
) : class_8710 {
    /**
     * Every instance returns the shared TYPE, which is the key ModNetwork registers this codec and
     * handler under.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        HomeClient.open(enabledGameMask)
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenHomePacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "open_home")
        )

        // The mask is sent as a single var-int
        val STREAM_CODEC: class_9139<class_9129, OpenHomePacket> =
            class_9139.method_56437<class_9129, OpenHomePacket>(
                { buf, packet -> buf.method_10804(packet.enabledGameMask) },
                { buf -> OpenHomePacket(buf.method_10816()) },
            )
    }
}
