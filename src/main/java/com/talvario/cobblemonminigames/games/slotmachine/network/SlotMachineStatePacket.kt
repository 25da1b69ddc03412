/*
 * Snapshot of a slot machine session's visible state, handed on receipt to
 * SlotMachineClient.update. The codec writes the scalar fields in declaration order. It then
 * writes each of the three lists as a count followed by its elements, and writes the message last.
 * The reader mirrors that exact sequence, so adding, removing or reordering a field means changing
 * the writer, the reader and the constructor call together.
 */
package com.talvario.cobblemonminigames.games.slotmachine.network

import com.talvario.cobblemonminigames.games.slotmachine.SlotMachineClient

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class SlotMachineStatePacket(
    val coins: Long,
    val cost: Int,
    val bet: Int,
    val score: Int,
    val spinning: Boolean,
    val infoOpen: Boolean,
    val stoppedMask: Int,
    val lineMask: Int,
    val pikaPowerBolts: Int,
    val reelTimeActive: Boolean,
    val reelTimeDraw: Int,
    val reelTimeSpinsLeft: Int,
    val reelTimeSceneTicks: Int,
    val reelSpeedPixels: Int,
    val spinElapsedTicks: Int,
    val reels: List<Int>,
    val reelPositions: List<Int>,
    val reelExtraTurns: List<Int>,
    val message: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        SlotMachineClient.update(this)
    }

    companion object {
        val TYPE: class_8710.class_9154<SlotMachineStatePacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "slot_machine_state"))

        val STREAM_CODEC: class_9139<class_9129, SlotMachineStatePacket> =
            class_9139.method_56437(
                { buf: class_9129, packet: SlotMachineStatePacket ->
                    buf.method_10791(packet.coins)
                    // coins, written just above, is the only Long and has its own writer, paired
                    // with method_10792 in the reader. Every Int field uses method_10804, paired
                    // with method_10816.
                    buf.method_10804(packet.cost)
                    buf.method_10804(packet.bet)
                    buf.method_10804(packet.score)
                    // Booleans are written with method_52964 and read back with readBoolean at the
                    // same position.
                    buf.method_52964(packet.spinning)
                    buf.method_52964(packet.infoOpen)
                    // The masks travel as plain ints, and this packet does not interpret their
                    // bits.
                    buf.method_10804(packet.stoppedMask)
                    buf.method_10804(packet.lineMask)
                    buf.method_10804(packet.pikaPowerBolts)
                    buf.method_52964(packet.reelTimeActive)
                    buf.method_10804(packet.reelTimeDraw)
                    buf.method_10804(packet.reelTimeSpinsLeft)
                    buf.method_10804(packet.reelTimeSceneTicks)
                    buf.method_10804(packet.reelSpeedPixels)
                    buf.method_10804(packet.spinElapsedTicks)
                    // Each list is prefixed by its own size, so the three lists may differ in
                    // length. For example, reels [3, 1, 4] writes 3 and then 3, 1, 4.
                    buf.method_10804(packet.reels.size)
                    packet.reels.forEach(buf::method_10804)
                    buf.method_10804(packet.reelPositions.size)
                    packet.reelPositions.forEach(buf::method_10804)
                    buf.method_10804(packet.reelExtraTurns.size)
                    packet.reelExtraTurns.forEach(buf::method_10804)
                    // The message comes after all the lists and is read back with method_19772.
                    buf.method_10814(packet.message)
                },
                { it: class_9129 ->
                    val coins = it.method_10792()
                    // Each read consumes the next value in the buffer, so these statements must
                    // stay in the writer's order.
                    val cost = it.method_10816()
                    val bet = it.method_10816()
                    val score = it.method_10816()
                    val spinning = it.readBoolean()
                    val infoOpen = it.readBoolean()
                    val stoppedMask = it.method_10816()
                    val lineMask = it.method_10816()
                    val pikaPowerBolts = it.method_10816()
                    val reelTimeActive = it.readBoolean()
                    val reelTimeDraw = it.method_10816()
                    val reelTimeSpinsLeft = it.method_10816()
                    val reelTimeSceneTicks = it.method_10816()
                    val reelSpeedPixels = it.method_10816()
                    val spinElapsedTicks = it.method_10816()
                    // The count is read just before its list. List(n) calls its lambda n times in
                    // index order, so the elements come back in the order they were written. A
                    // count of 0 gives an empty list and reads nothing more.
                    val reelCount = it.method_10816()
                    val reels = List(reelCount) { _ -> it.method_10816() }
                    val positionCount = it.method_10816()
                    val reelPositions = List(positionCount) { _ -> it.method_10816() }
                    val extraTurnsCount = it.method_10816()
                    val reelExtraTurns = List(extraTurnsCount) { _ -> it.method_10816() }
                    val message = it.method_19772()
                    // The arguments are positional, so they must follow the constructor's
                    // parameter order, which here matches the read order.
                    SlotMachineStatePacket(
                        coins,
                        cost,
                        bet,
                        score,
                        spinning,
                        infoOpen,
                        stoppedMask,
                        lineMask,
                        pikaPowerBolts,
                        reelTimeActive,
                        reelTimeDraw,
                        reelTimeSpinsLeft,
                        reelTimeSceneTicks,
                        reelSpeedPixels,
                        spinElapsedTicks,
                        reels,
                        reelPositions,
                        reelExtraTurns,
                        message
                    )
                }
            )
    }
}
