/*
 * Covers the derby menu, betting and race results through derby_state packets and key presses. The
 * race tests reach into the server's DerbySession through GameTestKit.session and overwrite racer
 * speeds or positions. This makes the chosen racer win or lose for certain instead of by chance.
 * Payouts are checked as the stake times DerbyController.odds for that racer's payout id.
 */
package com.talvario.cobblemonminigames.games.derby

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.games.GameTestKit
import com.talvario.cobblemonminigames.games.GameTestKit.coins
import com.talvario.cobblemonminigames.games.GameTestKit.int
import com.talvario.cobblemonminigames.games.GameTestKit.run
import com.talvario.cobblemonminigames.games.GameTestKit.state
import com.talvario.cobblemonminigames.games.GameTestKit.tickUntil
import net.minecraft.class_2561
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.HostOutput
import standin.Launcher

class DerbyTest {
    private val s = "derby_state"

    @BeforeEach
    fun boot() = GameTestKit.boot()

    @AfterEach
    fun close() = GameTestKit.close()

    @Test
    fun `opens by command, home and machine block and quits`() =
        GameTestKit.assertOpensAndQuits("derby", ArcadeGame.DERBY, "derby_machine") { it is DerbyScreen }

    @Test
    fun `browsing wraps around the six racers`() {
        // menuPosition wraps both ways over six racers: RIGHT from 0 gives 1, and two LEFTs then
        // go 1 → 0 → 5.
        run("/cobblemonminigames derby", "key RIGHT")
        assertEquals(1, int(s, "menuPosition"))
        run("key LEFT", "key LEFT")
        assertEquals(5, int(s, "menuPosition"))
        assertTrue(HostOutput.lines().any { it.startsWith("[sound] cobblemonminigames:derby_select") })
    }

    @Test
    fun `a bet needs a stake and the coins for it`() {
        coins = 15
        // Confirming with no stake raised is refused with NO BET, and its dialog is drawn.
        run("/cobblemonminigames derby", "key ENTER", "key ENTER")
        assertEquals("NO BET", state(s)["message"])
        val noBet = class_2561.method_43471("text.cobblemonminigames.derby.no_bet.1").string
        assertTrue(Launcher.client.standinDrawnText().any { noBet in it }, "no-bet dialog")
        run("key UP", "key UP")
        assertEquals("NO COINS", state(s)["message"])
        assertEquals(10, int(s, "bet"))
        GameTestKit.assertNoCoinsDialog("derby", 15)
        // With 5 coins, confirming is refused again; the phase stays PHASE_BET and nothing is
        // taken.
        coins = 5
        run("key ENTER")
        assertEquals("NO COINS", state(s)["message"])
        assertEquals(DerbyController.PHASE_BET, int(s, "phase"))
        assertEquals(5, coins)
        // DOWN then BACKSPACE leaves the bet step, back to phase 0.
        run("key DOWN", "key BACKSPACE")
        assertEquals(0, int(s, "phase"))
    }

    @Test
    fun `a confirmed bet is taken, a win pays bet times odds and a loss nothing`() {
        coins = 100
        run("/cobblemonminigames derby")
        // Two rounds on one balance: the first is set up to win, the second to lose.
        for (wins in listOf(true, false)) {
            val before = coins
            run("key ENTER", "key UP", "key UP")
            val racer = int(s, "selectedRacer")
            // potentialWin must already show the 20 stake times the racer's odds before the bet is
            // confirmed.
            val pay = 20 * DerbyController.odds(GameTestKit.ints(s, "payoutIds")[racer])
            assertEquals(pay, int(s, "potentialWin"))
            run("key ENTER")
            assertEquals(DerbyController.PHASE_PLACED, int(s, "phase"))
            assertEquals(before - 20, coins)

            // The chosen racer is made far faster, or far slower, than the field.
            val session = GameTestKit.session<DerbySession>(DerbyController)
            // When wins is true, the chosen racer gets speed 2000 and the rest 100; when false it
            // is the other way round, so the racer places 1st or 6th.
            session.speeds = List(6) { if ((it == racer) == wins) 2_000 else 100 }
            tickUntil(300) { int(s, "phase") == DerbyController.PHASE_RESULT }
            assertEquals(if (wins) 1 else 6, GameTestKit.ints(s, "placements")[racer])
            assertEquals(if (wins) pay else 0, int(s, "lastWin"))
            // The balance ends at before - 20 + lastWin; the stake is not refunded separately on a
            // win.
            assertEquals(before - 20 + int(s, "lastWin"), coins)
            // Waiting for PHASE_SELECT lets the next round start from the menu.
            tickUntil(200) { int(s, "phase") == DerbyController.PHASE_SELECT }
        }
        assertTrue(HostOutput.lines().any { it.startsWith("[sound] cobblemonminigames:derby_end") })
    }

    @Test
    fun `racers crossing the line on one tick are placed by how far they got`() {
        coins = 10
        run("/cobblemonminigames derby", "key RIGHT", "key RIGHT", "key ENTER", "key UP", "key ENTER")
        val racer = int(s, "selectedRacer")
        val session = GameTestKit.session<DerbySession>(DerbyController)
        // Every racer starts one past FINISH_X, so all of them cross on the first tick. Only the
        // speeds then decide how far past the line each gets, and the fast racer must be placed
        // 1st.
        session.racerX.replaceAll { DerbyController.FINISH_X + 1 }
        session.speeds = List(6) { if (it == racer) 2_000 else 100 }
        tickUntil(300) { int(s, "phase") == DerbyController.PHASE_RESULT }
        assertEquals(1, GameTestKit.ints(s, "placements")[racer])
        assertEquals(10 * DerbyController.odds(GameTestKit.ints(s, "payoutIds")[racer]), int(s, "lastWin"))
    }
}
