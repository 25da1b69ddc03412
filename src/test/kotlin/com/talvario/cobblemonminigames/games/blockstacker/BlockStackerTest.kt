/*
 * Plays the block stacker by reading block_stacker_state on every tick and pressing SPACE when the
 * moving row sits where the test wants it. stackUntil drives this loop. By default a row drops
 * only when every block in it lies over a block of the row below. startWith sets the balance,
 * starts a game, and checks the 10-coin cost and the 3 blocks a game begins with.
 */
package com.talvario.cobblemonminigames.games.blockstacker

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.games.GameTestKit
import com.talvario.cobblemonminigames.games.GameTestKit.coins
import com.talvario.cobblemonminigames.games.GameTestKit.int
import com.talvario.cobblemonminigames.games.GameTestKit.ints
import com.talvario.cobblemonminigames.games.GameTestKit.run
import com.talvario.cobblemonminigames.games.GameTestKit.tickUntil
import com.talvario.cobblemonminigames.games.blockstacker.BlockStackerController.STATE_FINISHED
import com.talvario.cobblemonminigames.games.blockstacker.BlockStackerController.STATE_GAME_OVER
import com.talvario.cobblemonminigames.games.blockstacker.BlockStackerController.STATE_KEEP_GOING
import com.talvario.cobblemonminigames.games.blockstacker.BlockStackerController.STATE_PLAYING
import com.talvario.cobblemonminigames.games.blockstacker.BlockStackerController.STATE_WIN
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BlockStackerTest {
    private val b = "block_stacker_state"

    @BeforeEach
    fun boot() = GameTestKit.boot()

    @AfterEach
    fun close() = GameTestKit.close()

    /** Drops every row where [fits] says, until [done]. */
    private fun stackUntil(fits: (row: Int, mask: Int) -> Boolean = ::restsOnRowBelow, done: () -> Boolean) =
        tickUntil(1000, each = {
            if (int(b, "state") == STATE_PLAYING && fits(int(b, "currentRow"), int(b, "currentMask"))) run("key SPACE")
        }, done = done)

    /**
     * Rows count from 1 while rowMasks is indexed from 0, so row r rests on rowMasks[r - 2], and
     * row 1 always fits. Example: mask 0b0111000 over 0b0011100 gives 0b0011000, which is not the
     * mask, so SPACE waits.
     */
    private fun restsOnRowBelow(row: Int, mask: Int) = row == 1 || mask and ints(b, "rowMasks")[row - 2] == mask

    private fun startWith(coinCount: Long) {
        coins = coinCount
        run("/cobblemonminigames blockstacker", "key SPACE")
        assertEquals(coinCount - 10, coins)
        assertEquals(3, int(b, "blocksLeft"))
    }

    @Test
    fun `opens by command, home and machine block and quits`() =
        GameTestKit.assertOpensAndQuits("blockstacker", ArcadeGame.BLOCK_STACKER, "block_stacker_machine") { it is BlockStackerScreen }

    @Test
    fun `start is refused without coins, takes the cost with them, and a missed row ends the game`() {
        coins = 9
        run("/cobblemonminigames blockstacker", "key SPACE")
        // 9 coins is one short of the 10-coin cost, so starting shows the dialog and all 9 coins
        // stay.
        GameTestKit.assertNoCoinsDialog("block_stacker", 9)

        // Escape quits, so startWith opens the game afresh.
        run("key ESCAPE")
        startWith(10)
        // Row 1 at the left wall, row 2 at the right wall: nothing rests, so the game is over.
        stackUntil({ row, mask -> mask == if (row == 1) 0b0000111 else 0b1110000 }) { int(b, "state") == STATE_GAME_OVER }
        // The whole 10 was spent on the start, and a lost game pays nothing.
        assertEquals(0, coins)
    }

    @Test
    fun `cashing out at the keep-going prompt pays the row 6 prize`() {
        startWith(10)
        stackUntil { int(b, "state") == STATE_KEEP_GOING }
        // The prompt appears with the moving row at 7, and 20 coins on offer for the rows placed
        // so far.
        assertEquals(7, int(b, "currentRow"))
        assertEquals(20, int(b, "payout"))
        // D then SPACE cashes out; the 20 is the whole balance, because the start cost took all 10
        // coins.
        run("key D", "key SPACE")
        assertEquals(STATE_FINISHED, int(b, "state"))
        assertEquals(20, coins)
    }

    @Test
    fun `keeping going to row 8 wins its prize`() {
        startWith(10)
        stackUntil { int(b, "state") == STATE_KEEP_GOING }
        // SPACE at the first prompt keeps going. The second prompt comes with row 8 moving, and
        // going on from there must reach STATE_WIN with 200 coins.
        run("key SPACE")
        stackUntil { int(b, "state") == STATE_KEEP_GOING && int(b, "currentRow") == 8 }
        run("key SPACE")
        stackUntil { int(b, "state") == STATE_WIN }
        assertEquals(200, coins)
    }
}
