/*
 * Tells the client to open the gacha screen for a machine, given by its index in
 * GachaMachine.entries; the codec carries only that index.
 */
package com.talvario.cobblemonminigames.games.gacha.network

import com.talvario.cobblemonminigames.games.gacha.GachaClient
import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenGachaPacket(val machine: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // An index outside the entries, such as -1 or entries.size, falls back to BASIC through
        // getOrElse instead of failing.
        GachaClient.open(GachaMachine.entries.getOrElse(machine) { GachaMachine.BASIC })
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenGachaPacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "open_gacha")
        )
        val STREAM_CODEC: class_9139<class_9129, OpenGachaPacket> = class_9139.method_56437(
            { buffer: class_9129, packet: OpenGachaPacket -> buffer.method_10804(packet.machine) },
            { buffer: class_9129 -> OpenGachaPacket(buffer.method_10816()) }
        )
    }
}
