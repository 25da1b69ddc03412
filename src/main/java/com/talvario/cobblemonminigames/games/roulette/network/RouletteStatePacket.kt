/*
 * Carries a full roulette state snapshot to the client and hands each decoded packet to
 * RouletteClient.update. The snapshot covers coins, bets, mode flags, selection, hit squares, ball
 * and wheel values, result fields, timers, stuck-ball data and a message. Nothing on the wire
 * names a field, so the writer and reader lambdas must list fields in the same order and with the
 * same widths. Adding, removing or reordering a constructor parameter means editing both lambdas
 * together.
 */
package com.talvario.cobblemonminigames.games.roulette.network

import com.talvario.cobblemonminigames.games.roulette.RouletteClient

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * hitSquares is the only variable-length field; every other field is a single scalar.
 */
class RouletteStatePacket(
    val coins: Long, val bet: Int, val leftBet: Int, val rightBet: Int,
    val specialMode: Boolean, val serviceDay: Boolean,
    val state: Int, val selectionId: Int, val hitSquares: List<Int>,
    val ballNum: Int, val wheelAngle: Int, val ballAngle: Int,
    val ballDistance: Int, val targetSlot: Int, val winningSquare: Int,
    val wonBet: Boolean, val multiplier: Int, val score: Int,
    val spinTicks: Int, val resultTicks: Int, val ballStuck: Boolean, val useTaillow: Boolean, val stuckSlot: Int, val unstickTicks: Int,
    val message: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE
    fun handle(context: NetworkManager.PacketContext) { RouletteClient.update(this) }
    companion object {
        val TYPE = class_8710.class_9154<RouletteStatePacket>(class_2960.method_60655("cobblemonminigames", "roulette_state"))
        val STREAM_CODEC: class_9139<class_9129, RouletteStatePacket> = class_9139.method_56437(
            { buf: class_9129, packet: RouletteStatePacket ->
                buf.method_10791(packet.coins)
                // coins, just above, is the only long and uses method_10791. The reader must
                // therefore take it with method_10792 before the first int.
                buf.method_10804(packet.bet); buf.method_10804(packet.leftBet); buf.method_10804(packet.rightBet)
                // Booleans are written with method_52964 and read back with readBoolean. A
                // mismatch in their position would shift every later field.
                buf.method_52964(packet.specialMode); buf.method_52964(packet.serviceDay)
                buf.method_10804(packet.state); buf.method_10804(packet.selectionId)
                // The list is length-prefixed. For example, [3, 17] is written as 2, 3, 17.
                buf.method_10804(packet.hitSquares.size)
                packet.hitSquares.forEach(buf::method_10804)
                buf.method_10804(packet.ballNum); buf.method_10804(packet.wheelAngle); buf.method_10804(packet.ballAngle)
                buf.method_10804(packet.ballDistance); buf.method_10804(packet.targetSlot); buf.method_10804(packet.winningSquare)
                buf.method_52964(packet.wonBet); buf.method_10804(packet.multiplier); buf.method_10804(packet.score)
                buf.method_10804(packet.spinTicks); buf.method_10804(packet.resultTicks); buf.method_52964(packet.ballStuck); buf.method_52964(packet.useTaillow); buf.method_10804(packet.stuckSlot); buf.method_10804(packet.unstickTicks)
                buf.method_10814(packet.message)
            },
            { buf: class_9129 ->
                val coins = buf.method_10792(); val bet = buf.method_10816(); val leftBet = buf.method_10816(); val rightBet = buf.method_10816()
                val specialMode = buf.readBoolean(); val serviceDay = buf.readBoolean()
                val state = buf.method_10816(); val selectionId = buf.method_10816()
                // List(n) runs its initializer n times in index order, which consumes exactly the
                // count that was written. A negative count from a malformed buffer makes List
                // throw.
                val hitSquares = List(buf.method_10816()) { buf.method_10816() }
                val ballNum = buf.method_10816(); val wheelAngle = buf.method_10816(); val ballAngle = buf.method_10816()
                val ballDistance = buf.method_10816(); val targetSlot = buf.method_10816(); val winningSquare = buf.method_10816()
                val wonBet = buf.readBoolean(); val multiplier = buf.method_10816(); val score = buf.method_10816()
                val spinTicks = buf.method_10816(); val resultTicks = buf.method_10816(); val ballStuck = buf.readBoolean(); val useTaillow = buf.readBoolean(); val stuckSlot = buf.method_10816(); val unstickTicks = buf.method_10816()
                // The message is read inline as the last argument. This works because it was
                // written last and every earlier field has already been read into a local.
                RouletteStatePacket(coins, bet, leftBet, rightBet, specialMode, serviceDay, state, selectionId, hitSquares, ballNum, wheelAngle, ballAngle, ballDistance, targetSlot, winningSquare, wonBet, multiplier, score, spinTicks, resultTicks, ballStuck, useTaillow, stuckSlot, unstickTicks, buf.method_19772())
            }
        )
    }
}
