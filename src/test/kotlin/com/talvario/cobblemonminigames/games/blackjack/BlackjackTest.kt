/*
 * Plays blackjack through key presses and checks every coin movement against the blackjack_state
 * packets. deal waits for the betting phase, bets 10 and deals. settle waits for the result,
 * recomputes the expected payout and balance from the cards and result in the packet, and waits
 * for betting to return. Each test sets its own balance through GameTestKit.coins before opening
 * the table.
 */
package com.talvario.cobblemonminigames.games.blackjack

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.games.GameTestKit
import com.talvario.cobblemonminigames.games.GameTestKit.coins
import com.talvario.cobblemonminigames.games.GameTestKit.int
import com.talvario.cobblemonminigames.games.GameTestKit.ints
import com.talvario.cobblemonminigames.games.GameTestKit.run
import com.talvario.cobblemonminigames.games.GameTestKit.state
import com.talvario.cobblemonminigames.games.GameTestKit.tickUntil
import com.talvario.cobblemonminigames.games.blackjack.BlackjackController.MODE_DOUBLE
import com.talvario.cobblemonminigames.games.blackjack.BlackjackController.MODE_INSURANCE
import com.talvario.cobblemonminigames.games.blackjack.BlackjackController.PHASE_BETTING
import com.talvario.cobblemonminigames.games.blackjack.BlackjackController.PHASE_PLAYER
import com.talvario.cobblemonminigames.games.blackjack.BlackjackController.PHASE_RESULT
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BlackjackTest {
    private val j = "blackjack_state"

    @BeforeEach
    fun boot() = GameTestKit.boot()

    @AfterEach
    fun close() = GameTestKit.close()

    private fun phase() = int(j, "phase")

    /** Bets 10 and deals; returns the coins held before the bet. */
    private fun deal(): Long {
        // A round can start only in the betting phase; waiting here lets deal follow either a
        // fresh open or a settle.
        tickUntil(200) { phase() == PHASE_BETTING }
        val before = coins
        run("key SPACE", "key S", "key S", "key SPACE")
        return before
    }

    /**
     * Waits for the dealer and the result, and checks the payout (stake included) reached the
     * coins; an insurance of half the wager pays the wager back on a dealer blackjack.
     */
    private fun settle(before: Long, insured: Boolean = false) {
        tickUntil(400) { phase() == PHASE_RESULT }
        val wager = int(j, "wager")
        val player = ints(j, "playerCards")
        val dealer = ints(j, "dealerCards")
        val result = int(j, "result")
        if (result != BlackjackController.RESULT_BUST && !BlackjackRules.isBlackjack(player)) {
            // Unless the player bust or holds a blackjack, the dealer must end on 17 or more, or
            // be holding 9 cards.
            assertTrue(BlackjackRules.value(dealer).total >= 17 || dealer.size == 9, "dealer stood on $dealer")
        }
        // Payouts include the stake. For a wager of 10: a win pays 20, a push 10, a blackjack 25
        // (10 * 5 / 2), and anything else 0.
        val payout = when (result) {
            BlackjackController.RESULT_WIN -> wager * 2
            BlackjackController.RESULT_PUSH -> wager
            BlackjackController.RESULT_BLACKJACK -> wager * 5 / 2
            else -> 0
        }
        assertEquals(payout, int(j, "payout"))
        // Insurance costs half the wager and returns the full wager on a dealer blackjack. For a
        // wager of 10: -5 + 10 = +5 with a dealer blackjack, and -5 otherwise.
        val insurance = if (!insured) 0 else -wager / 2 + if (BlackjackRules.isBlackjack(dealer)) wager else 0
        assertEquals(before - wager + payout + insurance, coins)
        tickUntil(200) { phase() == PHASE_BETTING }
        // Once the round is over, the wager must be back at 0.
        assertEquals(0, int(j, "wager"))
    }

    @Test
    fun `opens by command, home and machine block and quits`() =
        GameTestKit.assertOpensAndQuits("blackjack", ArcadeGame.BLACKJACK, "blackjack_table") { it is BlackjackScreen }

    @Test
    fun `a bet is refused without coins, taken with them and removed again`() {
        coins = 0
        run("/cobblemonminigames blackjack", "key SPACE")
        // With no coins, the first SPACE brings up the no-coins dialog and no wager is placed.
        GameTestKit.assertNoCoinsDialog("blackjack", 0)
        assertEquals(0, int(j, "wager"))

        coins = 30
        run("tick 1", "key SPACE", "key SPACE")
        // Each SPACE moves 10 from the coins to the wager: 30 becomes 20 wagered with 10 left.
        // After S, SPACE takes 10 back off the wager, and the last SPACE refunds the rest.
        assertEquals(20, int(j, "wager"))
        assertEquals(10, coins)
        run("key S", "key SPACE")
        assertEquals(10, int(j, "wager"))
        assertEquals(20, coins)
        run("key SPACE")
        assertEquals(0, int(j, "wager"))
        assertEquals(30, coins)
    }

    @Test
    fun `hit and stand, then the dealer plays and the result pays`() {
        coins = 100
        run("/cobblemonminigames blackjack")
        val before = deal()
        // A round may skip the player phase, so the hit is tried only while the round waits for
        // the player.
        if (phase() == PHASE_PLAYER) {
            run("key SPACE")
            // The hit adds one card to the two dealt. If the player phase still holds, S then
            // SPACE stands.
            assertEquals(3, ints(j, "playerCards").size)
            if (phase() == PHASE_PLAYER) run("key S", "key SPACE")
        }
        settle(before)
    }

    @Test
    fun `double down and insurance when offered`() {
        coins = 1000
        run("/cobblemonminigames blackjack")
        var doubled = false
        var insured = false
        // Double and insurance are offered only on some deals, so up to 200 rounds are played
        // until both have been seen. 1000 coins cover the bets and extra stakes.
        for (round in 1..200) {
            if (doubled && insured) break
            val before = deal()
            // -1 marks a round that left the player phase at once, so no option is pressed.
            val mode = if (phase() == PHASE_PLAYER) int(j, "optionMode") else -1
            when {
                mode == MODE_DOUBLE && !doubled -> {
                    run("key S", "key S", "key SPACE")
                    // Doubling raises the 10 wager to 20 and draws exactly one card, giving 3.
                    assertEquals(20, int(j, "wager"))
                    assertEquals(3, ints(j, "playerCards").size)
                    doubled = true
                    settle(before)
                }
                mode == MODE_INSURANCE && !insured -> {
                    run("key S", "key S", "key SPACE")
                    assertEquals("true", state(j)["insurance"])
                    // Half of the 10-coin wager is taken for insurance, so the balance is 15 below
                    // its value before the bet.
                    assertEquals(before - 15, coins)
                    run("key S", "key SPACE")
                    insured = true
                    settle(before, insured = true)
                }
                else -> {
                    // An offered option that is not being tested is passed over with S, SPACE
                    // before settling.
                    if (mode >= 0) run("key S", "key SPACE")
                    settle(before)
                }
            }
        }
        assertTrue(doubled && insured)
    }
}
