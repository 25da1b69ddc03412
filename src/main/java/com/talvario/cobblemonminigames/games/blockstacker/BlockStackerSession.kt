/*
 * Per-player block-stacker state, driven by BlockStackerController. reset restores every field to
 * the same starting values as the initializers, so any field added above must also be reset below.
 * rowMasks holds one entry per row, ROWS in all, and is cleared in place, so the same list object
 * is kept.
 */
package com.talvario.cobblemonminigames.games.blockstacker

import com.talvario.cobblemonminigames.arcade.core.Session

class BlockStackerSession : Session() {
    var screenOpen = false
    var paid = false
    var state = BlockStackerController.STATE_TITLE
    var currentRow = 1
    var currentLeft = 0
    var currentLength = 0
    var currentMask = 0
    var droppedMask = 0
    // Three blocks to start with, the most rows 1 and 2 allow.
    var blocksLeft = 3
    var direction = BlockStackerController.DIRECTION_RIGHT
    var speedFrameDelay = 0
    var rowDelay = 0
    var payout = 0
    var promptSelection = BlockStackerController.PROMPT_YES
    var tickCounter = 0
    var message = "TITLE"
    val rowMasks = MutableList(BlockStackerController.ROWS) { 0 }

    override fun reset() {
        screenOpen = false
        paid = false
        state = BlockStackerController.STATE_TITLE
        currentRow = 1
        currentLeft = 0
        currentLength = 0
        currentMask = 0
        droppedMask = 0
        // Must match the starting value of the initializer above.
        blocksLeft = 3
        direction = BlockStackerController.DIRECTION_RIGHT
        speedFrameDelay = 0
        rowDelay = 0
        payout = 0
        promptSelection = BlockStackerController.PROMPT_YES
        tickCounter = 0
        message = "TITLE"
        // fill zeroes every row in place and keeps the list's size at ROWS.
        rowMasks.fill(0)
    }
}
