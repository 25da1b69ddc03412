/*
 * Holds one player's slot machine state as plain mutable fields with no logic of its own; the
 * controller and screen read and write them, and reset gives every field the same value its
 * initializer does, so a reused session starts like a new one.
 */
package com.talvario.cobblemonminigames.games.slotmachine

import com.talvario.cobblemonminigames.arcade.core.Session

/**
 * One player's slot machine. bet counts units already paid for; reelPositions hold the spin-start
 * positions until each reel is stopped.
 */
class SlotMachineSession : Session() {
    var screenOpen = false
    var bet = 0
    var score = 0
    var spinning = false
    var infoOpen = false
    var stoppedMask = 0
    var lineMask = 0
    var pikaPowerBolts = 0
    var reelTimeActive = false
    var reelTimeDraw = 0
    var reelTimeSpinsLeft = 0
    var reelTimeSceneTicks = 0
    var reelSpeedPixels = SlotMachineController.NORMAL_SPEED_PIXELS
    var spinElapsedTicks = 0
    var reelPositions = IntArray(3)
    var reelExtraTurns = IntArray(3)
    var message = SlotMachineController.DEFAULT_MESSAGE

    override fun reset() {
        screenOpen = false
        bet = 0
        score = 0
        spinning = false
        infoOpen = false
        stoppedMask = 0
        lineMask = 0
        pikaPowerBolts = 0
        reelTimeActive = false
        reelTimeDraw = 0
        reelTimeSpinsLeft = 0
        reelTimeSceneTicks = 0
        reelSpeedPixels = SlotMachineController.NORMAL_SPEED_PIXELS
        spinElapsedTicks = 0
        // Fresh arrays replace the old ones instead of being cleared, so any reference taken to
        // the old arrays keeps its values after reset.
        reelPositions = IntArray(3)
        reelExtraTurns = IntArray(3)
        message = SlotMachineController.DEFAULT_MESSAGE
    }
}
