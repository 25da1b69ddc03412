/*
 * Drives Voltorb Flip through commands and key presses, then checks the synced
 * "voltorb_flip_state" fields and the coin balance. board() reads the hidden values from the
 * server session, so a test can flip a Voltorb (a 0) or every 2 and 3 on purpose. start() supplies
 * exactly the 10-coin fee, so later balances count only what the game pays back.
 */
package com.talvario.cobblemonminigames.games.voltorbflip

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.games.GameTestKit
import com.talvario.cobblemonminigames.games.GameTestKit.coins
import com.talvario.cobblemonminigames.games.GameTestKit.int
import com.talvario.cobblemonminigames.games.GameTestKit.ints
import com.talvario.cobblemonminigames.games.GameTestKit.run
import com.talvario.cobblemonminigames.games.GameTestKit.tickUntil
import com.talvario.cobblemonminigames.games.voltorbflip.VoltorbFlipController.PHASE_LOSE
import com.talvario.cobblemonminigames.games.voltorbflip.VoltorbFlipController.PHASE_PLAYING
import com.talvario.cobblemonminigames.games.voltorbflip.VoltorbFlipController.PHASE_WIN
import kotlin.math.abs
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class VoltorbFlipTest {
    private val v = "voltorb_flip_state"

    @BeforeEach
    fun boot() = GameTestKit.boot()

    @AfterEach
    fun close() = GameTestKit.close()

    /** The hidden board, read from the server for the test's eyes only. */
    private fun board() = GameTestKit.session<VoltorbFlipSession>(VoltorbFlipController).values.toList()

    private fun start() {
        coins = 10
        run("/cobblemonminigames voltorbflip", "key SPACE")
        assertEquals(0, coins)
        assertEquals(PHASE_PLAYING, int(v, "phase"))
    }

    /** Moves the cursor with the arrow keys and presses confirm. */
    private fun flip(index: Int) {
        // Board indices are row-major, five per row: index 12 from (0, 0) gives dx = 2 and dy = 2,
        // so two RIGHT and two DOWN presses.
        val dx = index % 5 - int(v, "cursorX")
        val dy = index / 5 - int(v, "cursorY")
        repeat(abs(dx)) { run(if (dx > 0) "key RIGHT" else "key LEFT") }
        repeat(abs(dy)) { run(if (dy > 0) "key DOWN" else "key UP") }
        run("key SPACE")
    }

    /** Flips every 2 and 3; returns the board's total, their product. */
    private fun winBoard(): Int {
        // Values above 1 are the 2s and 3s; flipping just these must win, since 1s leave the
        // product unchanged.
        val twosAndThrees = board().withIndex().filter { it.value > 1 }
        twosAndThrees.forEach { flip(it.index) }
        assertEquals(PHASE_WIN, int(v, "phase"))
        // For example, cards 2, 3 and 3 give 1 x 2 x 3 x 3 = 18.
        return twosAndThrees.fold(1) { total, card -> total * card.value }
    }

    @Test
    fun `opens by command, home and machine block and quits`() =
        GameTestKit.assertOpensAndQuits("voltorbflip", ArcadeGame.VOLTORB_FLIP, "voltorb_flip_machine") { it is VoltorbFlipScreen }

    @Test
    fun `start is refused without coins, and a Voltorb loses the paid run`() {
        // One coin short of the fee, so SPACE must show the no-coins dialog instead of starting.
        coins = 9
        run("/cobblemonminigames voltorbflip", "key SPACE")
        GameTestKit.assertNoCoinsDialog("voltorb_flip", 9)

        run("key ESCAPE")
        start()
        flip(board().indexOf(0))
        assertEquals(PHASE_LOSE, int(v, "phase"))
        assertEquals(0, int(v, "winnings"))
        // The game closes its own screen after a loss; up to 20 ticks are allowed for that.
        tickUntil(20) { GameTestKit.screen == null }
        assertEquals(0, coins)
    }

    @Test
    fun `notes toggle and a flip reveals its card`() {
        start()
        run("key C", "key SPACE")
        assertEquals(1, ints(v, "notes")[12])
        run("key C", "key C", "key C", "key SPACE")
        // The second note adds to the first, giving 1 + 8, rather than replacing it.
        assertEquals(1 + 8, ints(v, "notes")[12])
        run("key Z", "key Z", "key Z", "key Z")
        assertEquals(0, int(v, "writeValue"))

        val card = board().indexOfFirst { it > 0 }
        flip(card)
        // The revealed value must match the hidden board, and the first card's value becomes the
        // winnings.
        assertEquals(board()[card], ints(v, "values")[card])
        assertEquals(board()[card], int(v, "winnings"))
        flip(board().indexOf(0))
        tickUntil(20) { GameTestKit.screen == null }
    }

    @Test
    fun `a won level continues with its winnings banked, and cashing out pays them`() {
        start()
        val first = winBoard()
        assertEquals(first, int(v, "winnings"))
        run("key SPACE")
        assertEquals(2, int(v, "level"))
        assertEquals(first, int(v, "winnings"))

        // Winnings add across levels, e.g. 18 then 12 make 30, and X cashes out all of it, since
        // the fee left the balance at 0.
        val total = first + winBoard()
        assertEquals(total, int(v, "winnings"))
        run("key X")
        assertNull(GameTestKit.screen)
        assertEquals(total.toLong(), coins)
    }
}
