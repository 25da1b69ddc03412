/*
 * Exercises roulette through key presses and RouletteActionPacket sends, reading the synced
 * roulette_state values through the kit's int, ints and state helpers. Debug actions such as Fill,
 * Clear and Stuck only work while the cobblemonminigames.debug property is set, even to an empty
 * string. That property is cleared after every test so that later tests run without it. A full
 * round is checked from table choice to spin, result, payout and the board clearing back to table
 * select.
 */
package com.talvario.cobblemonminigames.games.roulette

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.games.GameTestKit
import com.talvario.cobblemonminigames.games.GameTestKit.coins
import com.talvario.cobblemonminigames.games.GameTestKit.int
import com.talvario.cobblemonminigames.games.GameTestKit.ints
import com.talvario.cobblemonminigames.games.GameTestKit.run
import com.talvario.cobblemonminigames.games.GameTestKit.state
import com.talvario.cobblemonminigames.games.GameTestKit.tickUntil
import com.talvario.cobblemonminigames.games.roulette.RouletteController.STATE_RESULT
import com.talvario.cobblemonminigames.games.roulette.RouletteController.STATE_SELECTING
import com.talvario.cobblemonminigames.games.roulette.RouletteController.STATE_TABLE_SELECT
import com.talvario.cobblemonminigames.games.roulette.RouletteController.STATE_UNSTICK
import com.talvario.cobblemonminigames.games.roulette.debug.RouletteDebugActions
import com.talvario.cobblemonminigames.games.roulette.network.RouletteActionPacket
import dev.architectury.networking.NetworkManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class RouletteTest {
    /**
     * This is the name of the synced state that every int, ints and state call in this class reads
     * from.
     */
    private val r = "roulette_state"

    @BeforeEach
    fun boot() = GameTestKit.boot()

    @AfterEach
    fun close() {
        // The debug property is cleared before the kit closes, so a test that turned it on cannot
        // leave debug actions enabled for the next one.
        System.clearProperty("cobblemonminigames.debug")
        GameTestKit.close()
    }

    /** Sends what the table cards and the debug overlay's buttons send. */
    private fun send(action: Int, value: Int = 0) {
        // A zero-length tick runs so the server has handled the action before the caller asserts
        // on it.
        NetworkManager.sendToServer(RouletteActionPacket(action, value))
        run("tick 0")
    }

    @Test
    fun `opens by command, home and table block and quits`() =
        GameTestKit.assertOpensAndQuits("roulette", ArcadeGame.ROULETTE, "roulette_table") { it is RouletteScreen }

    @Test
    fun `a table is refused without coins and chosen with them`() {
        coins = 0
        run("/cobblemonminigames roulette", "key SPACE")
        GameTestKit.assertNoCoinsDialog("roulette", 0)
        // With zero coins, SPACE only shows the no-coins dialog, and the game stays on table
        // select.
        assertEquals(STATE_TABLE_SELECT, int(r, "state"))

        run("key ESCAPE")
        coins = 10
        run("/cobblemonminigames roulette")
        // Whichever of bets 1 and 3 is preselected, D must move to the other one.
        val other = if (int(r, "bet") == 1) 3 else 1
        run("key D")
        assertEquals(other, int(r, "bet"))
        run("key SPACE")
        assertEquals(STATE_SELECTING, int(r, "state"))
        // Choosing a table takes no coins; the bet is only charged when the spin starts.
        assertEquals(10, coins)
    }

    @Test
    fun `every seventh day the right table takes the service-day bet`() {
        // Time 150000 is day 7; the time is set back before anything is checked.
        run("/time set 150000", "/cobblemonminigames roulette", "/time set 0")
        assertEquals("true", state(r)["serviceDay"])
        // On a service day the right table's bet is 2.
        assertEquals(2, int(r, "rightBet"))
    }

    @Test
    fun `a column bet spins, sticks, pays and clears the board`() {
        // An empty value is enough to turn debug on for the Fill, Clear and Stuck actions below.
        System.setProperty("cobblemonminigames.debug", "")
        coins = 100
        run("/cobblemonminigames roulette")
        // Table 0 is the one whose bet is 1.
        send(RouletteController.ACTION_SELECT_TABLE, 0)
        assertEquals(1, int(r, "bet"))
        // Fill marks five neighbouring wheel slots and never a sixth ball; Clear empties the board.
        send(RouletteDebugActions.FILL)
        send(RouletteDebugActions.FILL)
        // Even after a second Fill the board holds five balls.
        assertEquals(5, int(r, "ballNum"))
        send(RouletteDebugActions.CLEAR)
        assertEquals(0, int(r, "ballNum"))
        send(RouletteDebugActions.FILL)
        send(RouletteDebugActions.STUCK)

        // From square 7 up to its column, Azurill, which has square 12 hit: x6.
        assertEquals(7, int(r, "selectionId"))
        run("key W")
        assertEquals(RouletteController.COL_AZURILL, int(r, "selectionId"))
        assertEquals(6, int(r, "multiplier"))
        run("key SPACE")
        // The spin charges the one-coin bet: 100 → 99.
        assertEquals(99, coins)
        tickUntil(200) { int(r, "state") == STATE_UNSTICK }
        tickUntil(200) { int(r, "state") == STATE_RESULT }
        val square = int(r, "winningSquare")
        // A square counts as being in Azurill's column when square % 5 equals COL_AZURILL. A win
        // pays 6 × 1 on top of the 99 left, giving 105.
        val won = square % 5 == RouletteController.COL_AZURILL
        assertEquals(won.toString(), state(r)["wonBet"])
        assertEquals(if (won) 6 else 0, int(r, "score"))
        assertEquals(if (won) 105 else 99, coins)
        // Five balls were already on the board, so the new ball is recorded at index 5.
        assertEquals(square, ints(r, "hitSquares")[5])

        tickUntil(100) { int(r, "state") == STATE_TABLE_SELECT }
        // After the result, the round returns to table select and reports that the board was
        // emptied.
        assertEquals("BOARD CLEARED", state(r)["message"])
        assertEquals(0, int(r, "ballNum"))
    }
}
