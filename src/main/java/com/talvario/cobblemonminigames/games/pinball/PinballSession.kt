/*
 * Keeps one player's PinballSimulation between screen opens and server ticks. open() takes the
 * screen token and unpauses, start() charges through the pay callback before beginning a game,
 * tick() runs three frames per tick with the held and tapped flipper bits, and claimPayout() hands
 * out a won game's prize once. pause() and reset() both stop ticking, and reset() also replaces
 * the simulation.
 */
package com.talvario.cobblemonminigames.games.pinball

import com.talvario.cobblemonminigames.arcade.core.Session

class PinballSession(val table: PinballTable) : Session() {
    /** The token of the screen opened last; 0 accepts nothing. */
    var token: Long = 0
    /** Held flippers: bit 1 left, bit 2 right. A press let go before the next tick still flips once. */
    var input: Int = 0
        set(value) {
            field = value
            // A press and release between two ticks, input 1 then 0, leaves tapped at 1, so the
            // next tick steps all three frames with the left flipper held.
            tapped = tapped or value
        }
    private var tapped = 0
    var noCoins: Boolean = false
        private set
    var simulation = PinballSimulation(table)
        private set
    private var paused = true
    private var claimed = true

    fun accepts(token: Long): Boolean = token != 0L && token == this.token

    /** A game still running goes on; one that ended goes back to ready. */
    fun open(token: Long, cfg: PinballTableConfig) {
        this.token = token
        paused = false
        noCoins = false
        // Any state other than 1, playing, goes back to ready with the config's time.
        if (simulation.state != 1) simulation.ready(cfg)
    }

    fun pause() {
        paused = true
        input = 0
        tapped = 0
    }

    fun start(cfg: PinballTableConfig, pay: (Int) -> Boolean) {
        noCoins = !pay(cfg.coinToPlay)
        // A refused payment leaves the simulation untouched, and the flag reports the refusal to
        // the screen.
        if (noCoins) return
        simulation.start(cfg)
        // Opens one claim for this game.
        claimed = false
    }

    /** Three 60 Hz frames per server tick; true when the client should be synced. */
    fun tick(): Boolean {
        if (paused) return false
        var changed = false
        repeat(3) { changed = simulation.step(input or tapped) or changed }
        // Taps count for one tick only.
        tapped = 0
        return changed
    }

    /** The winnings of a game that ended, once. */
    fun claimPayout(): Int? {
        // Returns null while the game is still playing or when it ended with no winnings, and
        // claimed makes a second call return null as well.
        if (claimed || simulation.state == 1 || simulation.winnings <= 0) return null
        claimed = true
        return simulation.winnings
    }

    override fun reset() {
        token = 0
        input = 0
        tapped = 0
        noCoins = false
        // A new simulation drops the old game's score, clock and targets.
        simulation = PinballSimulation(table)
        paused = true
        claimed = true
    }
}
