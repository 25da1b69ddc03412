/*
 * Carries one pinball table's whole screen state from server to client as a single payload.
 * write() encodes it field by field and read() decodes it in the same order. STREAM_CODEC pairs
 * the two, TYPE names the payload, and handle() passes a decoded packet to PinballClient.
 */
package com.talvario.cobblemonminigames.games.pinball

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * One table's state for the screen; open=true makes PinballClient open a new screen. x and y are
 * board pixels with 8 fractional bits.
 */
class PinballStatePacket(
    val open: Boolean,
    val token: Long,
    val table: Int,
    val coins: Long,
    val cost: Int,
    val state: Int,
    val x: Int,
    val y: Int,
    val left: Int,
    val right: Int,
    val remaining: Int,
    val score: Int,
    val winnings: Int,
    val phase: Int,
    val frame: Int,
    val entering: Boolean,
    val won: Boolean,
    val noCoins: Boolean,
    val hitSerial: Int,
    val sprites: List<PinballSimulation.Sprite>,
) : class_8710 {
    /**
     * Every instance reports the same TYPE.
     */
    override fun method_56479(): class_8710.class_9154<PinballStatePacket> = TYPE

    companion object {
        /**
         * Namespace cobblemonminigames, path pinball_state.
         */
        val TYPE = class_8710.class_9154<PinballStatePacket>(class_2960.method_60655("cobblemonminigames", "pinball_state"))
        /**
         * Built from write and read, so adding a field means changing both, along with the
         * constructor.
         */
        val STREAM_CODEC = class_9139.method_56437<class_9129, PinballStatePacket>(::write, ::read)

        /** The field order here must match read() exactly; sprites go as a count, then kind, x, y, frame, flip each. */
        private fun write(buf: class_9129, p: PinballStatePacket) {
            buf.method_52964(p.open)
            buf.method_52974(p.token)
            buf.method_10804(p.table)
            buf.method_10791(p.coins)
            // These eleven ints go in the order that read() assigns cost through frame. Swapping
            // two of them here swaps their values on the client without any error.
            listOf(p.cost, p.state, p.x, p.y, p.left, p.right, p.remaining, p.score, p.winnings, p.phase, p.frame)
                .forEach(buf::method_10804)
            // The flags go in the order entering, won, noCoins.
            listOf(p.entering, p.won, p.noCoins).forEach(buf::method_52964)
            buf.method_10804(p.hitSerial)
            // The count goes first so read() knows how many sprites follow; an empty list sends
            // only 0.
            buf.method_10804(p.sprites.size)
            p.sprites.forEach {
                listOf(it.kind, it.x, it.y, it.frame).forEach(buf::method_10804)
                buf.method_52964(it.flip)
            }
        }

        /**
         * Kotlin evaluates named arguments in the order they are written, so the order of this
         * list is the read order and must follow write().
         */
        private fun read(buf: class_9129) = PinballStatePacket(
            open = buf.readBoolean(),
            token = buf.readLong(),
            table = buf.method_10816(),
            coins = buf.method_10792(),
            cost = buf.method_10816(),
            state = buf.method_10816(),
            x = buf.method_10816(),
            y = buf.method_10816(),
            left = buf.method_10816(),
            right = buf.method_10816(),
            remaining = buf.method_10816(),
            score = buf.method_10816(),
            winnings = buf.method_10816(),
            phase = buf.method_10816(),
            frame = buf.method_10816(),
            entering = buf.readBoolean(),
            won = buf.readBoolean(),
            noCoins = buf.readBoolean(),
            hitSerial = buf.method_10816(),
            sprites = List(buf.method_10816()) {
                // Constructor arguments are evaluated left to right, so each sprite reads kind, x,
                // y, frame and then flip.
                PinballSimulation.Sprite(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.readBoolean())
            },
        )
    }

    /**
     * Called once for each packet received.
     */
    fun handle(context: NetworkManager.PacketContext) {
        // ModNetwork already queued this onto the client thread; PinballClient.update checks the token.
        PinballClient.update(this)
    }
}
