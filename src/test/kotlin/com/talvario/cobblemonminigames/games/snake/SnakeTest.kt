/*
 * Plays snake through key presses and reads the synced snake_state to check the start cost,
 * steering, berries and the payout at game over. Starting costs 5 coins: 20 falls to 15 and 5
 * falls to 0. The steering test turns the berry's offset into a direction constant and presses the
 * key found by indexing SWDA with that constant, so the constants' order must match that string.
 * With no steering, the snake runs straight down into the bottom wall and the board goes back to
 * READY.
 */
package com.talvario.cobblemonminigames.games.snake

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.games.GameTestKit
import com.talvario.cobblemonminigames.games.GameTestKit.coins
import com.talvario.cobblemonminigames.games.GameTestKit.int
import com.talvario.cobblemonminigames.games.GameTestKit.ints
import com.talvario.cobblemonminigames.games.GameTestKit.run
import com.talvario.cobblemonminigames.games.GameTestKit.state
import com.talvario.cobblemonminigames.games.GameTestKit.tickUntil
import com.talvario.cobblemonminigames.games.snake.SnakeController.DOWN
import com.talvario.cobblemonminigames.games.snake.SnakeController.LEFT
import com.talvario.cobblemonminigames.games.snake.SnakeController.RIGHT
import com.talvario.cobblemonminigames.games.snake.SnakeController.UP
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class SnakeTest {
    private val s = "snake_state"

    @BeforeEach
    fun boot() = GameTestKit.boot()

    @AfterEach
    fun close() = GameTestKit.close()

    @Test
    fun `opens by command, home and machine block and quits`() =
        GameTestKit.assertOpensAndQuits("snake", ArcadeGame.SNAKE, "snake_machine") { it is SnakeScreen }

    @Test
    fun `start is refused without coins and takes the cost with them`() {
        coins = 4
        run("/cobblemonminigames snake", "key SPACE")
        // Four coins is one short of the start cost, so the dialog appears and the game does not
        // run.
        GameTestKit.assertNoCoinsDialog("snake", 4)
        assertEquals("false", state(s)["running"])

        run("key ESCAPE")
        coins = 20
        run("/cobblemonminigames snake", "key SPACE")
        // A start with 20 coins takes 5, leaving 15.
        assertEquals(15, coins)
        assertEquals("true", state(s)["running"])
        // Heading straight down, the snake hits the bottom wall, then the board resets to ready.
        tickUntil(200) { state(s)["message"] == "READY" }
    }

    @Test
    fun `steering to a berry scores, crashing pays the score`() {
        coins = 5
        run("/cobblemonminigames snake", "key SPACE")
        // Five coins cover exactly one start, leaving 0.
        assertEquals(0, coins)
        // Steer toward the berry, turning aside where that would mean reversing.
        tickUntil(600, each = {
            val x = ints(s, "snakeX").first()
            val y = ints(s, "snakeY").first()
            val dx = int(s, "berryX") - x
            val dy = int(s, "berryY") - y
            val want = when { dx > 0 -> RIGHT; dx < 0 -> LEFT; dy > 0 -> DOWN; else -> UP }
            val reversing = setOf(want, int(s, "direction")) in listOf(setOf(DOWN, UP), setOf(LEFT, RIGHT))
            val dir = when {
                // Heading straight for the berry is chosen unless it would reverse onto the
                // snake's own body.
                !reversing -> want
                // A blocked horizontal heading, taken as any constant at or above RIGHT, turns up
                // unless the head is on row 0, where it turns down. A blocked vertical heading
                // turns left unless the head is in column 0, where it turns right.
                want >= RIGHT -> if (y > 0) UP else DOWN
                else -> if (x > 0) LEFT else RIGHT
            }
            run("key " + "SWDA"[dir])
        }) { int(s, "score") == 1 }
        // Eating one berry grows the snake to 4 segments.
        assertEquals(4, ints(s, "snakeX").size)

        tickUntil(100) { state(s)["gameOver"] == "true" }
        assertEquals("GAME OVER", state(s)["message"])
        // One point at the 0.5 multiplier rounds to 1 coin.
        assertEquals(1, int(s, "payout"))
        // The payout lands on a balance that the start had emptied.
        assertEquals(1, coins)
        run("key ESCAPE")
        // ESCAPE after game over closes the screen.
        assertTrue(GameTestKit.screen == null)
    }
}
