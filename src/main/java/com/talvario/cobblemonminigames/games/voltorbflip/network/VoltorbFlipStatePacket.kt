/*
 * Carries a whole Voltorb Flip game snapshot to the client, where handle passes it to
 * VoltorbFlipClient.update for the open screen. The codec writes eleven scalar fields, with
 * balance as the one long, then six int lists and a closing message string. The decoder reads them
 * back in exactly that order.
 */
package com.talvario.cobblemonminigames.games.voltorbflip.network

import com.talvario.cobblemonminigames.games.voltorbflip.VoltorbFlipClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class VoltorbFlipStatePacket(
    val coins: Int,
    val balance: Long,
    val cost: Int,
    val level: Int,
    val phase: Int,
    val cursorX: Int,
    val cursorY: Int,
    val writeValue: Int,
    val winnings: Int,
    val tickCounter: Int,
    val resultTicks: Int,
    val values: List<Int>,
    val notes: List<Int>,
    val rowValues: List<Int>,
    val rowVoltorbs: List<Int>,
    val columnValues: List<Int>,
    val columnVoltorbs: List<Int>,
    val message: String
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        VoltorbFlipClient.update(this)
    }

    companion object {
        val TYPE = class_8710.class_9154<VoltorbFlipStatePacket>(
            class_2960.method_60655("cobblemonminigames", "voltorb_flip_state")
        )

        /**
         * The reads are passed straight in as constructor arguments, relying on Kotlin's
         * left-to-right argument evaluation. Each read's position must match both the write order
         * and the constructor's parameter order, or fields silently shift.
         */
        val STREAM_CODEC: class_9139<class_9129, VoltorbFlipStatePacket> = class_9139.method_56437(
            { buf: class_9129, packet: VoltorbFlipStatePacket ->
                buf.method_10804(packet.coins)
                // balance is the only Long and uses its own write and read pair, so using the int
                // methods here would misalign everything after it.
                buf.method_10791(packet.balance)
                buf.method_10804(packet.cost)
                buf.method_10804(packet.level)
                buf.method_10804(packet.phase)
                buf.method_10804(packet.cursorX)
                buf.method_10804(packet.cursorY)
                buf.method_10804(packet.writeValue)
                buf.method_10804(packet.winnings)
                buf.method_10804(packet.tickCounter)
                buf.method_10804(packet.resultTicks)
                writeList(buf, packet.values)
                writeList(buf, packet.notes)
                writeList(buf, packet.rowValues)
                writeList(buf, packet.rowVoltorbs)
                writeList(buf, packet.columnValues)
                writeList(buf, packet.columnVoltorbs)
                buf.method_10814(packet.message)
            },
            { buf: class_9129 ->
                VoltorbFlipStatePacket(
                    buf.method_10816(), buf.method_10792(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), readList(buf), readList(buf), readList(buf), readList(buf),
                    readList(buf), readList(buf), buf.method_19772()
                )
            }
        )

        /**
         * A list is written as its size followed by each element, so [3, 0, 1] becomes 3, 3, 0, 1.
         */
        private fun writeList(buf: class_9129, values: List<Int>) {
            buf.method_10804(values.size)
            values.forEach { buf.method_10804(it) }
        }

        private fun readList(buf: class_9129): List<Int> {
            val size = buf.method_10816()
            // MutableList calls the initializer once per index in order, so exactly size elements
            // are consumed, and an empty list reads only its zero size.
            return MutableList(size) { buf.method_10816() }
        }
    }
}
