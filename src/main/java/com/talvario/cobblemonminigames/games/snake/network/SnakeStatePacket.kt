/*
 * Carries a full snapshot of a Snake game: coins, cost, score, payout, flags, directions, movement
 * progress, the berry, the segment lists, a tick counter and a message. handle passes the whole
 * packet to SnakeClient.update. STREAM_CODEC writes every field in a fixed sequence. It decodes by
 * calling the constructor positionally, relying on Kotlin's left-to-right argument evaluation.
 * Adding, removing or reordering a field therefore means changing the constructor, the encoder and
 * the decoder together.
 */
package com.talvario.cobblemonminigames.games.snake.network

import com.talvario.cobblemonminigames.games.snake.SnakeClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class SnakeStatePacket(
    val coins: Long,
    val cost: Int,
    val score: Int,
    val payout: Int,
    val running: Boolean,
    val gameOver: Boolean,
    val direction: Int,
    val pendingDirection: Int,
    val moveProgress: Int,
    val berryX: Int,
    val berryY: Int,
    val berryVariant: Int,
    val snakeX: List<Int>,
    val snakeY: List<Int>,
    val segmentDirections: List<Int>,
    val bodyVariants: List<Int>,
    val tickCounter: Int,
    val message: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        SnakeClient.update(this)
    }

    companion object {
        val TYPE: class_8710.class_9154<SnakeStatePacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "snake_state")
        )

        /**
         * The decoder's arguments are evaluated left to right, so each read lines up with the
         * write at the same position below. For example, the fourth read fills payout because
         * payout is the fourth value written.
         */
        val STREAM_CODEC: class_9139<class_9129, SnakeStatePacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10791(packet.coins)
                buf.method_10804(packet.cost)
                buf.method_10804(packet.score)
                buf.method_10804(packet.payout)
                buf.method_52964(packet.running)
                buf.method_52964(packet.gameOver)
                buf.method_10804(packet.direction)
                buf.method_10804(packet.pendingDirection)
                buf.method_10804(packet.moveProgress)
                buf.method_10804(packet.berryX)
                buf.method_10804(packet.berryY)
                buf.method_10804(packet.berryVariant)
                // The four lists are written as separate length-prefixed blocks. Nothing here
                // checks that their sizes match.
                writeList(buf, packet.snakeX)
                writeList(buf, packet.snakeY)
                writeList(buf, packet.segmentDirections)
                writeList(buf, packet.bodyVariants)
                buf.method_10804(packet.tickCounter)
                // message is written last and read by the last constructor argument, after
                // tickCounter.
                buf.method_10814(packet.message)
            },
            { buf ->
                SnakeStatePacket(
                    buf.method_10792(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    readList(buf),
                    readList(buf),
                    readList(buf),
                    readList(buf),
                    buf.method_10816(),
                    buf.method_19772()
                )
            }
        )

        /**
         * Writes the element count, then each element. For example, [3, 4] becomes 2, 3, 4, and an
         * empty list writes only a 0.
         */
        private fun writeList(buf: class_9129, values: List<Int>) {
            buf.method_10804(values.size)
            for (value in values) {
                buf.method_10804(value)
            }
        }

        /**
         * Reverses writeList: it reads the count, presizes the ArrayList to it, then reads that
         * many ints. A count of 0 yields an empty list.
         */
        private fun readList(buf: class_9129): List<Int> {
            val size = buf.method_10816()
            val list = ArrayList<Int>(size)
            repeat(size) {
                list.add(buf.method_10816())
            }
            return list
        }
    }
}
