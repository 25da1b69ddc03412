/*
 * Holds one player's derby state for DerbyController; the per-racer lists run parallel, indexed
 * 0..5, and stay empty until a round is drawn.
 */
package com.talvario.cobblemonminigames.games.derby

import com.talvario.cobblemonminigames.arcade.core.Session

/** One player's derby: the six racers of the current round, the bet and the race phase. */
class DerbySession : Session() {
    var screenOpen = false
    /**
     * Takes DerbyController's PHASE_ values, where 0 is selection.
     */
    var phase = 0
    var phaseTicks = 0
    var menuPosition = 0
    var selectedRacer = 0
    var bet = 0
    var lastWin = 0
    var tickCounter = 0
    var species: List<Int> = emptyList()
    var shiny: List<Boolean> = emptyList()
    var conditions: List<Int> = emptyList()
    var payoutIds: List<Int> = emptyList()
    var names: List<String> = emptyList()
    var speeds: List<Int> = emptyList()
    /**
     * Mutable because tickRace moves and clamps positions in place.
     */
    var racerX: MutableList<Int> = mutableListOf()
    var placements: List<Int> = emptyList()
    var message = "SELECT"

    /**
     * Returns every field to its declared value, leaving species empty so that the next open draws
     * a new field.
     */
    override fun reset() {
        screenOpen = false
        phase = 0
        phaseTicks = 0
        menuPosition = 0
        selectedRacer = 0
        bet = 0
        lastWin = 0
        tickCounter = 0
        species = emptyList()
        shiny = emptyList()
        conditions = emptyList()
        payoutIds = emptyList()
        names = emptyList()
        speeds = emptyList()
        racerX = mutableListOf()
        placements = emptyList()
        message = "SELECT"
    }
}
