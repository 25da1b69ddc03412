/*
 * Handles three debug action ids for a roulette session. FILL puts every ball but one on the
 * board, STUCK asks for a stuck ball, and CLEAR empties the board and the debug requests. Board
 * changes are refused while a ball is in play, and FILL and CLEAR move the round cursor through
 * the caller's resetRoundCursor, passing it a message.
 */
package com.talvario.cobblemonminigames.games.roulette.debug

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.debug.ArcadeDebug
import com.talvario.cobblemonminigames.games.roulette.RouletteController
import com.talvario.cobblemonminigames.games.roulette.RouletteSession

object RouletteDebugActions {
    const val FILL = 10001
    const val STUCK = 10002
    const val CLEAR = 10003

    /**
     * Returns true for the three debug ids even when nothing changes, so the caller treats the
     * action as handled. Returns false for any other id.
     */
    fun handle(action: Int, session: RouletteSession, rouletteSlots: IntArray, resetRoundCursor: (String) -> Unit): Boolean {
        if (action != FILL && action != STUCK && action != CLEAR) return false
        // With roulette debug off, the id is still consumed and has no effect.
        if (!ArcadeDebug.isEnabled(ArcadeGame.ROULETTE)) return true
        // The board stays fixed while a ball is rolling, stuck or showing its result.
        if (session.spinning || session.state == RouletteController.STATE_SPINNING ||
            session.state == RouletteController.STATE_UNSTICK || session.state == RouletteController.STATE_RESULT) return true
        when (action) {
            FILL -> {
                // One ball short of a full board, since landBall writes hitSquares[ballNum]. The
                // hits sit on neighbouring wheel slots, so a forced stick finds a hit pair.
                val balls = RouletteController.BALLS_PER_ROUND - 1
                // rouletteSlots needs at least BALLS_PER_ROUND - 1 entries; with 8 balls a round,
                // entries 0..6 are copied and ballNum becomes 7.
                for (i in 0 until balls) session.hitSquares[i] = rouletteSlots[i]
                session.ballNum = balls
                resetRoundCursor("DEBUG FILL")
            }
            STUCK -> {
                // Stays set until RouletteDebugState.reset() runs, as CLEAR and a session reset
                // both do.
                session.debug.forceStuck = true
                session.message = "DEBUG STUCK"
            }
            CLEAR -> {
                // A new list replaces the old one, so every slot is SELECTION_NONE again.
                session.hitSquares = MutableList(RouletteController.BALLS_PER_ROUND) { RouletteController.SELECTION_NONE }
                session.ballNum = 0
                session.debug.reset()
                resetRoundCursor("DEBUG CLEAR")
            }
        }
        return true
    }
}
