/*
 * Carries a full snapshot of one player's block stacker game, from balance and prize table to row
 * masks, payout and a message, registered as "cobblemonminigames:block_stacker_state".
 * STREAM_CODEC encodes every field by hand in a fixed order. writeList and readList handle the two
 * list fields. On receipt, handle passes the decoded packet as a whole to
 * BlockStackerClient.update, so the client always works from a complete snapshot rather than from
 * separate updates.
 */
package com.talvario.cobblemonminigames.games.blockstacker.network

import com.talvario.cobblemonminigames.games.blockstacker.BlockStackerClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class BlockStackerStatePacket(
    val coins: Long,
    val cost: Int,
    val prizes: List<Int>,
    val state: Int,
    val currentRow: Int,
    val blocksLeft: Int,
    val currentMask: Int,
    val droppedMask: Int,
    val rowMasks: List<Int>,
    val payout: Int,
    val promptSelection: Int,
    val tickCounter: Int,
    val message: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<BlockStackerStatePacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "block_stacker_state"))

        /**
         * Each list is length-prefixed: the size goes first, then each element, so [3, 5] is
         * written as 2, 3, 5.
         */
        private fun writeList(buf: class_9129, values: List<Int>) {
            buf.method_10804(values.size)
            for (v in values) buf.method_10804(v)
        }

        /**
         * Reads the size prefix, then exactly that many ints. A negative size makes the ArrayList
         * constructor throw.
         */
        private fun readList(buf: class_9129): List<Int> {
            val size = buf.method_10816()
            val out = ArrayList<Int>(size)
            repeat(size) { out += buf.method_10816() }
            return out
        }

        /**
         * The reader must consume fields in exactly the order the writer emits them. Adding,
         * removing or reordering a field on only one side shifts every later read. coins is the
         * only Long and uses its own pair of calls, method_10791 and method_10792.
         */
        val STREAM_CODEC: class_9139<class_9129, BlockStackerStatePacket> = class_9139.method_56437(
            { buf, p ->
                buf.method_10791(p.coins)
                buf.method_10804(p.cost)
                writeList(buf, p.prizes)
                buf.method_10804(p.state)
                buf.method_10804(p.currentRow)
                buf.method_10804(p.blocksLeft)
                buf.method_10804(p.currentMask)
                buf.method_10804(p.droppedMask)
                // rowMasks gets its own length prefix, so its size does not depend on the size of
                // prizes.
                writeList(buf, p.rowMasks)
                buf.method_10804(p.payout)
                buf.method_10804(p.promptSelection)
                buf.method_10804(p.tickCounter)
                // message is written last with method_10814 and read back last with method_19772.
                buf.method_10814(p.message)
            },
            { buf ->
                BlockStackerStatePacket(
                    coins = buf.method_10792(),
                    cost = buf.method_10816(),
                    prizes = readList(buf),
                    state = buf.method_10816(),
                    currentRow = buf.method_10816(),
                    blocksLeft = buf.method_10816(),
                    currentMask = buf.method_10816(),
                    droppedMask = buf.method_10816(),
                    rowMasks = readList(buf),
                    payout = buf.method_10816(),
                    promptSelection = buf.method_10816(),
                    tickCounter = buf.method_10816(),
                    message = buf.method_19772()
                )
            }
        )
    }

    /**
     * context is not used, and no check is made before the client state is replaced.
     */
    fun handle(context: NetworkManager.PacketContext) {
        BlockStackerClient.update(this)
    }
}
