/*
 * Plays flappy bird from flappybird_state packets. A start costs 5 coins and moves from
 * STATE_READY through STATE_COUNTDOWN to STATE_PLAYING. Any state from STATE_STOP on ends the run,
 * and the final score is paid out in coins.
 */
package com.talvario.cobblemonminigames.games.flappybird

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.games.GameTestKit
import com.talvario.cobblemonminigames.games.GameTestKit.coins
import com.talvario.cobblemonminigames.games.GameTestKit.int
import com.talvario.cobblemonminigames.games.GameTestKit.run
import com.talvario.cobblemonminigames.games.GameTestKit.tickUntil
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class FlappyBirdTest {
    private val f = "flappybird_state"

    @BeforeEach
    fun boot() = GameTestKit.boot()

    @AfterEach
    fun close() = GameTestKit.close()

    @Test
    fun `opens by command, home and machine block and quits`() =
        GameTestKit.assertOpensAndQuits("flappybird", ArcadeGame.FLAPPY_BIRD, "flappy_bird_machine") { it is FlappyBirdScreen }

    @Test
    fun `start is refused without coins and takes the cost with them`() {
        coins = 4
        run("/cobblemonminigames flappybird", "key SPACE")
        GameTestKit.assertNoCoinsDialog("flappybird", 4)
        // With 4 coins, the start is refused and the game stays in STATE_READY.
        assertEquals(FlappyBirdController.STATE_READY, int(f, "state"))

        run("key ESCAPE")
        coins = 9
        run("/cobblemonminigames flappybird", "key SPACE")
        // 9 coins less the 5-coin cost leaves 4.
        assertEquals(4, coins)
        assertEquals(FlappyBirdController.STATE_COUNTDOWN, int(f, "state"))
        // Without a flap the bird falls out of the screen.
        tickUntil(200) { int(f, "state") >= FlappyBirdController.STATE_STOP }
    }

    @Test
    fun `flapping through a pipe scores, the crash pays the score`() {
        coins = 5
        run("/cobblemonminigames flappybird", "key SPACE")
        tickUntil(200) { int(f, "state") == FlappyBirdController.STATE_PLAYING }
        // Flap whenever the bird sinks below the middle of the next pipe's gap.
        tickUntil(600, each = {
            val scroll = int(f, "scrollFg")
            val pipe = int(f, if (scroll in 97 until 224) "obstacle2" else "obstacle1")
            val middle = if (pipe == 0) 75 else 39 + pipe * 8
            if (int(f, "posY") > middle && int(f, "speedY") >= 0) run("key SPACE")
        }) { int(f, "score") >= 1 }

        tickUntil(200) { int(f, "state") >= FlappyBirdController.STATE_STOP }
        val score = int(f, "score")
        assertEquals(score, int(f, "payout"))
        // The run started with exactly the 5-coin cost, so the balance afterwards is the payout
        // alone, which equals the score.
        assertEquals(score.toLong(), coins)
        run("key ESCAPE")
        assertTrue(GameTestKit.screen == null)
    }
}
