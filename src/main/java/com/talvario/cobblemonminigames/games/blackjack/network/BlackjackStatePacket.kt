/*
 * A snapshot of a whole blackjack table sent from server to client: balance, wager, phase, option
 * state, both hands, totals, insurance, result and a short message. The codec writes the fields in
 * a fixed order, and the decoder must read them in exactly the same order because nothing in the
 * stream labels them. Hands travel as a count followed by card values, capped at nine on write and
 * checked and clamped on read. handle() passes the decoded snapshot to BlackjackClient.update.
 */
package com.talvario.cobblemonminigames.games.blackjack.network

import com.talvario.cobblemonminigames.games.blackjack.BlackjackClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class BlackjackStatePacket(
    val balance: Long,
    val wager: Int,
    val phase: Int,
    val optionMode: Int,
    val selectedOption: Int,
    val playerCards: List<Int>,
    val dealerCards: List<Int>,
    val dealerHoleHidden: Boolean,
    val playerTotal: Int,
    val dealerTotal: Int,
    val insurance: Boolean,
    val result: Int,
    val payout: Int,
    val resultTicks: Int,
    val message: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        BlackjackClient.update(this)
    }

    companion object {
        val TYPE = class_8710.class_9154<BlackjackStatePacket>(class_2960.method_60655("cobblemonminigames", "blackjack_state"))

        val STREAM_CODEC: class_9139<class_9129, BlackjackStatePacket> =
            class_9139.method_56437(
                { buf, packet ->
                    buf.method_10791(packet.balance)
                    buf.method_10804(packet.wager)
                    buf.method_10804(packet.phase)
                    buf.method_10804(packet.optionMode)
                    buf.method_10804(packet.selectedOption)
                    writeCards(buf, packet.playerCards)
                    writeCards(buf, packet.dealerCards)
                    buf.method_52964(packet.dealerHoleHidden)
                    buf.method_10804(packet.playerTotal)
                    buf.method_10804(packet.dealerTotal)
                    buf.method_52964(packet.insurance)
                    buf.method_10804(packet.result)
                    buf.method_10804(packet.payout)
                    buf.method_10804(packet.resultTicks)
                    // Both sides use 32 here and in method_10800, so they agree on the message
                    // limit.
                    buf.method_10788(packet.message, 32)
                },
                { buf ->
                    BlackjackStatePacket(
                        balance = buf.method_10792(),
                        wager = buf.method_10816(),
                        phase = buf.method_10816(),
                        optionMode = buf.method_10816(),
                        selectedOption = buf.method_10816(),
                        playerCards = readCards(buf),
                        dealerCards = readCards(buf),
                        dealerHoleHidden = buf.readBoolean(),
                        playerTotal = buf.method_10816(),
                        dealerTotal = buf.method_10816(),
                        insurance = buf.readBoolean(),
                        result = buf.method_10816(),
                        payout = buf.method_10816(),
                        resultTicks = buf.method_10816(),
                        message = buf.method_10800(32)
                    )
                }
            )

        private fun writeCards(buf: class_9129, cards: List<Int>) {
            // The count and the cards are capped together. An 11-card hand goes out as count 9
            // followed by its first 9 cards, so the reader's 0..9 check passes.
            buf.method_10804(cards.size.coerceAtMost(9))
            cards.take(9).forEach { buf.method_10804(it) }
        }

        // Rejects oversized hands and clamps each card to a valid deck index
        private fun readCards(buf: class_9129): List<Int> {
            val size = buf.method_10816()
            // A negative count or one above 9 throws from require, which fails the decode of the
            // whole packet before any list is built.
            require(size in 0..9) { "Blackjack hand size out of bounds: $size" }
            // Out-of-range values are pulled to the nearest end. For example, 60 becomes 51 and -3
            // becomes 0.
            return List(size) { buf.method_10816().coerceIn(0, 51) }
        }
    }
}
