/*
 * Carries an empty signal telling the client to open the Voltorb Flip screen, and handling it
 * simply calls the client opener.
 */
package com.talvario.cobblemonminigames.games.voltorbflip.network

import com.talvario.cobblemonminigames.games.voltorbflip.VoltorbFlipClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenVoltorbFlipPacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * The context is not used, so the screen opens whatever the sender.
     */
    fun handle(context: NetworkManager.PacketContext) {
        VoltorbFlipClient.open()
    }

    companion object {
        val TYPE = class_8710.class_9154<OpenVoltorbFlipPacket>(
            class_2960.method_60655("cobblemonminigames", "open_voltorb_flip")
        )

        /**
         * Nothing is written or read, so each decode builds a fresh empty packet.
         */
        val STREAM_CODEC: class_9139<class_9129, OpenVoltorbFlipPacket> = class_9139.method_56437(
            { _: class_9129, _: OpenVoltorbFlipPacket -> },
            { _: class_9129 -> OpenVoltorbFlipPacket() }
        )
    }
}
