/*
 * Holds one flag that STUCK sets and reset() clears.
 */
package com.talvario.cobblemonminigames.games.roulette.debug

/** Debug requests held for the next spin. */
class RouletteDebugState {
    var forceStuck = false

    fun reset() {
        forceStuck = false
    }
}
