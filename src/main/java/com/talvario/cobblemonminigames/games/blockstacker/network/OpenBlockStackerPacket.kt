/*
 * Signals the receiving side to call BlockStackerClient.open, under the
 * "cobblemonminigames:open_block_stacker" id.
 */
package com.talvario.cobblemonminigames.games.blockstacker.network

import com.talvario.cobblemonminigames.games.blockstacker.BlockStackerClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenBlockStackerPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<OpenBlockStackerPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "open_block_stacker"))

        /**
         * Both codec sides ignore the buffer. Nothing is written, and reading just builds a new
         * instance, so the packet type alone carries the meaning.
         */
        val STREAM_CODEC: class_9139<class_9129, OpenBlockStackerPacket> = class_9139.method_56437(
            { _, _ -> },
            { OpenBlockStackerPacket() }
        )
    }

    /**
     * context is ignored, and every received packet triggers an open call.
     */
    fun handle(context: NetworkManager.PacketContext) {
        BlockStackerClient.open()
    }
}
