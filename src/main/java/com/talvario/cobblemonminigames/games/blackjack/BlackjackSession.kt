/*
 * Mutable per-player blackjack state that BlackjackController drives. resetRound clears a finished
 * round but keeps the screen open, and reset also marks the screen closed. The card lists are
 * replaced rather than cleared, so any list handed out earlier still holds its old cards. Phase,
 * mode and result codes are constants owned by BlackjackController, so a new field added here must
 * also be set back in resetRound to keep rounds independent.
 */
package com.talvario.cobblemonminigames.games.blackjack

import com.talvario.cobblemonminigames.arcade.core.Session

class BlackjackSession : Session() {
    var screenOpen = false
    var phase = BlackjackController.PHASE_BETTING
    var phaseTicks = 0
    var optionMode = BlackjackController.MODE_BET
    var selectedOption = 0
    var wager = 0
    var payout = 0
    var result = BlackjackController.RESULT_NONE
    var payoutSoundPlayed = false
    var dealerHoleHidden = false
    var insurance = false
    var playerBlackjack = false
    var playerDraw = mutableListOf<Int>()
    var dealerDraw = mutableListOf<Int>()
    var nextPlayerCard = 0
    var nextDealerCard = 0
    var playerCards = mutableListOf<Int>()
    var dealerCards = mutableListOf<Int>()
    /**
     * The same text resetRound puts back.
     */
    var message = "PLACE BET"

    /**
     * Back to betting with the screen left open. The wager goes back to 0 too: its coins were
     * taken when bet and any return came inside the payout.
     */
    fun resetRound() {
        phase = BlackjackController.PHASE_BETTING
        phaseTicks = 0
        optionMode = BlackjackController.MODE_BET
        selectedOption = 0
        wager = 0
        payout = 0
        result = BlackjackController.RESULT_NONE
        payoutSoundPlayed = false
        dealerHoleHidden = false
        insurance = false
        playerBlackjack = false
        playerDraw = mutableListOf()
        dealerDraw = mutableListOf()
        nextPlayerCard = 0
        nextDealerCard = 0
        playerCards = mutableListOf()
        dealerCards = mutableListOf()
        message = "PLACE BET"
    }

    override fun reset() {
        resetRound()
        // Only the full reset marks the screen closed; a new round leaves it open.
        screenOpen = false
    }
}
