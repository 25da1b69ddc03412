/*
 * Packet with no data that calls SlotMachineClient.open() when handled. Its TYPE id identifies the
 * payload, and its codec writes nothing and builds a new empty packet on each read.
 */
package com.talvario.cobblemonminigames.games.slotmachine.network

import com.talvario.cobblemonminigames.games.slotmachine.SlotMachineClient

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenSlotMachinePacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * The context is ignored because the packet has no fields to apply.
     */
    fun handle(context: NetworkManager.PacketContext) {
        SlotMachineClient.open()
    }

    companion object {
        /**
         * The receiving side has to register under this same namespace and path for the packet to
         * be matched.
         */
        val TYPE: class_8710.class_9154<OpenSlotMachinePacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "open_slot_machine"))

        // The packet carries no data: nothing is written, and each read builds a fresh packet.
        val STREAM_CODEC: class_9139<class_9129, OpenSlotMachinePacket> =
            class_9139.method_56437(
                { _: class_9129, _: OpenSlotMachinePacket -> },
                { _: class_9129 -> OpenSlotMachinePacket() }
            )
    }
}
