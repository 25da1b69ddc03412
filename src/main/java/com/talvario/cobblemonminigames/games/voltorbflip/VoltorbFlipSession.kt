/*
 * Stores one player's Voltorb Flip board and progress; values, shown and notes are parallel
 * per-card lists that start empty, and reset puts every field back to its initial value, which
 * also drops any dealt board.
 */
package com.talvario.cobblemonminigames.games.voltorbflip

import com.talvario.cobblemonminigames.arcade.core.Session

/**
 * An empty [values] list means no board is dealt. Card value 0 is a Voltorb; note bits 1, 2, 4
 * and 8 mark 1, 2, 3 and Voltorb.
 */
class VoltorbFlipSession : Session() {
    var screenOpen = false
    var values = mutableListOf<Int>()
    var shown = mutableListOf<Boolean>()
    /**
     * Each card's note is a bitmask, so several marks can be set on one card at once, such as 1
     * and 8 together giving 9.
     */
    var notes = mutableListOf<Int>()
    var phase = VoltorbFlipController.PHASE_READY
    var level = 1
    var bankedWinnings = 0
    var boardWinnings = 0
    var winnings = 0
    var resultTicks = 0
    var tickCounter = 0
    var cursorX = 2
    var cursorY = 2
    var writeValue = 0
    var message = "READY"

    override fun reset() {
        screenOpen = false
        values = mutableListOf()
        shown = mutableListOf()
        notes = mutableListOf()
        phase = VoltorbFlipController.PHASE_READY
        level = 1
        bankedWinnings = 0
        boardWinnings = 0
        winnings = 0
        resultTicks = 0
        tickCounter = 0
        cursorX = 2
        cursorY = 2
        writeValue = 0
        message = "READY"
    }
}
