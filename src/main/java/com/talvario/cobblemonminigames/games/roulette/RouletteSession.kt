/*
 * Holds one player's roulette state as plain mutable fields with no logic of their own. reset()
 * puts every field back to its declared value and clears the debug requests.
 */
package com.talvario.cobblemonminigames.games.roulette

import com.talvario.cobblemonminigames.arcade.core.Session
import com.talvario.cobblemonminigames.games.roulette.debug.RouletteDebugState

/**
 * The bet starts at 0; open() replaces it with the left table's bet before the table select.
 */
class RouletteSession : Session() {
    var screenOpen = false
    var bet = 0
    var state = RouletteController.STATE_TABLE_SELECT
    var spinning = false
    var serviceDay = false
    var specialMode = false
    var selectionId = RouletteController.SQU_ORANGE_WYNAUT
    var lastSelectionId = RouletteController.SQU_ORANGE_WYNAUT
    var multiplier = 0
    var score = 0
    var targetSlot = 0
    var stuckSlot = 0
    var stuckRight = false
    var ballStuck = false
    var useTaillow = false
    var winningSquare = RouletteController.SELECTION_NONE
    var wonBet = false
    var spinTicks = 0
    var resultTicks = 0
    var unstickTicks = 0
    var ballDistance = 68
    var ballAngle = 0
    var ballNum = 0
    var totalBallNum = 0
    var wheelAngle = 0
    var wheelDelayTimer = 0
    /**
     * Has one slot per ball of a round, holding SELECTION_NONE where no ball has landed;
     * RouletteDebugActions fills and clears it by index.
     */
    var hitSquares = MutableList(RouletteController.BALLS_PER_ROUND) { RouletteController.SELECTION_NONE }
    var message = "SELECT TABLE"
    /**
     * A val that is reset in place, so the same object stays for the session's life.
     */
    val debug = RouletteDebugState()

    /**
     * Must set every field to the same value it is declared with; a field added above but missed
     * here carries over into the next session.
     */
    override fun reset() {
        screenOpen = false
        bet = 0
        state = RouletteController.STATE_TABLE_SELECT
        spinning = false
        serviceDay = false
        specialMode = false
        selectionId = RouletteController.SQU_ORANGE_WYNAUT
        lastSelectionId = RouletteController.SQU_ORANGE_WYNAUT
        multiplier = 0
        score = 0
        targetSlot = 0
        stuckSlot = 0
        stuckRight = false
        ballStuck = false
        useTaillow = false
        winningSquare = RouletteController.SELECTION_NONE
        wonBet = false
        spinTicks = 0
        resultTicks = 0
        unstickTicks = 0
        ballDistance = 68
        ballAngle = 0
        ballNum = 0
        totalBallNum = 0
        wheelAngle = 0
        wheelDelayTimer = 0
        // A new list of BALLS_PER_ROUND entries replaces the old one rather than clearing it.
        hitSquares = MutableList(RouletteController.BALLS_PER_ROUND) { RouletteController.SELECTION_NONE }
        message = "SELECT TABLE"
        debug.reset()
    }
}
