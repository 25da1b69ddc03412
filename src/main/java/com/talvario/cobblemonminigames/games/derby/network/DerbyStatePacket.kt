/*
 * Full derby state sent from server to client: coins, phase, cursor, bet and payout figures,
 * timers, seven lists and a message. write and read walk the fields in one fixed order, and handle
 * passes the decoded packet to DerbyClient, which applies it only to an open derby screen.
 */
package com.talvario.cobblemonminigames.games.derby.network

import com.talvario.cobblemonminigames.games.derby.DerbyClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class DerbyStatePacket(
    val coins: Long,
    val phase: Int,
    val menuPosition: Int,
    val selectedRacer: Int,
    val bet: Int,
    val potentialWin: Int,
    val lastWin: Int,
    val countdownTicks: Int,
    val tickCounter: Int,
    val species: List<Int>,
    val shiny: List<Boolean>,
    val conditions: List<Int>,
    val payoutIds: List<Int>,
    val racerX: List<Int>,
    val names: List<String>,
    val placements: List<Int>,
    val message: String,
) : class_8710 {
    companion object {
        val TYPE = class_8710.class_9154<DerbyStatePacket>(class_2960.method_60655("cobblemonminigames", "derby_state"))
        val STREAM_CODEC = class_9139.method_56437<class_9129, DerbyStatePacket>(::write, ::read)

        /**
         * Coins go out as a variable-length long and every other number as a variable-length int.
         * read must follow this order exactly, or every later field decodes as the wrong value.
         */
        private fun write(buf: class_9129, packet: DerbyStatePacket) {
            buf.method_10791(packet.coins)
            buf.method_10804(packet.phase)
            buf.method_10804(packet.menuPosition)
            buf.method_10804(packet.selectedRacer)
            buf.method_10804(packet.bet)
            buf.method_10804(packet.potentialWin)
            buf.method_10804(packet.lastWin)
            buf.method_10804(packet.countdownTicks)
            buf.method_10804(packet.tickCounter)
            // Each list is framed as its count and then its items, so species [25, 133] is written
            // as 2, 25, 133, and each list carries its own count.
            buf.method_10804(packet.species.size)
            packet.species.forEach(buf::method_10804)
            buf.method_10804(packet.shiny.size)
            packet.shiny.forEach(buf::method_52964)
            buf.method_10804(packet.conditions.size)
            packet.conditions.forEach(buf::method_10804)
            buf.method_10804(packet.payoutIds.size)
            packet.payoutIds.forEach(buf::method_10804)
            buf.method_10804(packet.racerX.size)
            packet.racerX.forEach(buf::method_10804)
            buf.method_10804(packet.names.size)
            packet.names.forEach(buf::method_10814)
            buf.method_10804(packet.placements.size)
            packet.placements.forEach(buf::method_10804)
            buf.method_10814(packet.message)
        }

        /**
         * Named arguments are evaluated in source order, so each read here consumes the buffer in
         * the same sequence that write produced it.
         */
        private fun read(buf: class_9129) = DerbyStatePacket(
            coins = buf.method_10792(),
            phase = buf.method_10816(),
            menuPosition = buf.method_10816(),
            selectedRacer = buf.method_10816(),
            bet = buf.method_10816(),
            potentialWin = buf.method_10816(),
            lastWin = buf.method_10816(),
            countdownTicks = buf.method_10816(),
            tickCounter = buf.method_10816(),
            species = List(buf.method_10816()) { buf.method_10816() },
            shiny = List(buf.method_10816()) { buf.readBoolean() },
            conditions = List(buf.method_10816()) { buf.method_10816() },
            payoutIds = List(buf.method_10816()) { buf.method_10816() },
            racerX = List(buf.method_10816()) { buf.method_10816() },
            names = List(buf.method_10816()) { buf.method_19772() },
            placements = List(buf.method_10816()) { buf.method_10816() },
            message = buf.method_19772(),
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * Decoding ends here, and DerbyClient.update moves the work to the client thread before it
     * touches any screen.
     */
    fun handle(context: NetworkManager.PacketContext) {
        DerbyClient.update(this)
    }
}
