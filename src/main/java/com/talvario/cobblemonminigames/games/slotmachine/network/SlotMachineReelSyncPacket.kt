/*
 * Carries one number, the server's spin tick count, to the client, where handle passes the whole
 * packet to SlotMachineClient.reelSync; TYPE and STREAM_CODEC are what the networking layer needs
 * to identify and encode it.
 */
package com.talvario.cobblemonminigames.games.slotmachine.network

import com.talvario.cobblemonminigames.games.slotmachine.SlotMachineClient

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Sent every server tick while the reels spin, so the screen draws the moving reels from the
 * server's spin clock.
 */
class SlotMachineReelSyncPacket(val spinElapsedTicks: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        SlotMachineClient.reelSync(this)
    }

    companion object {
        val TYPE: class_8710.class_9154<SlotMachineReelSyncPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "slot_machine_reel_sync"))

        /**
         * The encoder writes only spinElapsedTicks and the decoder reads one value back into a new
         * packet, so any added field needs a matching write and read in the same order.
         */
        val STREAM_CODEC: class_9139<class_9129, SlotMachineReelSyncPacket> =
            class_9139.method_56437(
                { buf: class_9129, packet: SlotMachineReelSyncPacket -> buf.method_10804(packet.spinElapsedTicks) },
                { it: class_9129 -> SlotMachineReelSyncPacket(it.method_10816()) }
            )
    }
}
