/*
 * Runs a per-player Flappy Bird arcade game on the server, keeping every moving value in a
 * FlappyBirdSession fetched from SessionManager. Client actions arrive through handleAction,
 * tickAll advances each active session whose screen is open, and sendState pushes a full snapshot
 * packet after each change. A run moves through the STATE_ constants: countdown, playing, a crash
 * shake (STOP), a spinning fall (ROTATION), game over, and optionally a hi-score screen before the
 * session is reset. Coins are taken when a run starts and paid out once, at the crash.
 */
package com.talvario.cobblemonminigames.games.flappybird

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.ArcadeGameRegistry
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.flappybird.network.FlappyBirdStatePacket
import com.talvario.cobblemonminigames.games.flappybird.network.OpenFlappyBirdPacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.talvario.cobblemonminigames.sound.ArcadeSounds

import dev.architectury.networking.NetworkManager

import kotlin.random.Random

import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object FlappyBirdController {

    /**
     * One factory shared by getSession and tickAll, so both look up the same kind of session.
     */
    private val SESSION_TYPE = SessionType { FlappyBirdSession() }
    /**
     * Sent as plain Ints in the state packet; tick() dispatches on them.
     */
    const val STATE_READY = 0
    const val STATE_COUNTDOWN = 1
    const val STATE_PLAYING = 2
    const val STATE_STOP = 3
    const val STATE_ROTATION = 4
    const val STATE_GAME_OVER = 5
    const val STATE_HI_SCORE = 6

    private const val ACTION_START = 0
    private const val ACTION_FLAP = 1
    private const val ACTION_QUIT = 2

    /**
     * Screen Y grows downward, so MAX_Y_POSITION is the top limit and MIN_Y_POSITION the bottom;
     * applyGravity crashes when posY leaves maxY..minY.
     */
    private const val MAX_Y_POSITION = 10
    private const val MIN_Y_POSITION = 140
    private const val GRAVITY = 1
    /**
     * Assigned to speedY rather than added, so repeated flaps never stack; SMOOTHING_FACTOR both
     * caps falling speed and divides the trail easing.
     */
    private const val FLAP_STRENGTH = -6
    private const val INITIAL_SHOVE = 10
    private const val SMOOTHING_FACTOR = 4
    private const val COUNTDOWN_STEP_TICKS = 16

    /**
     * Does nothing if the game is disabled; screenOpen must be set or tickAll will skip this
     * session.
     */
    fun open(player: class_3222) {
        if (!ArcadeGameRegistry.isEnabled(ArcadeGame.FLAPPY_BIRD)) return
        val session = getSession(player)
        session.screenOpen = true
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenFlappyBirdPacket())
        sendState(player)
    }

    fun handleAction(player: class_3222, action: Int) {
        val session = getSession(player)
        when (action) {
            ACTION_START -> start(player, session)
            ACTION_FLAP -> flap(player, session)
            ACTION_QUIT -> {
                // Read before anything changes: quitting after a crash wipes the finished run
                // (keeping hiScore), while quitting mid-countdown or mid-play leaves it frozen,
                // because tickAll skips sessions with screenOpen false.
                val resetAfterClose = shouldResetOnClose(session)
                session.screenOpen = false
                SessionManager.deactivateGame(player, ArcadeGame.FLAPPY_BIRD)
                // "QUIT" only replaces the message in this one packet; session.message is left as
                // is.
                sendState(player, "QUIT")
                if (resetAfterClose) {
                    resetAfterTerminalClose(session)
                }
            }
        }
    }

    /**
     * READY sessions are idle, so only running sessions get a tick and a state packet every server
     * tick.
     */
    fun tickAll(server: MinecraftServer) {
        SessionManager.forEachActiveSession(server, ArcadeGame.FLAPPY_BIRD, SESSION_TYPE) { player, session ->
            if (!session.screenOpen || session.state == STATE_READY) return@forEachActiveSession
            tick(player, session)
            sendState(player)
        }
    }

    private fun start(player: class_3222, session: FlappyBirdSession) {
        // Refuses while a run is in progress or while the game-over or hi-score delay is still
        // counting down.
        if (session.state == STATE_COUNTDOWN || session.state == STATE_PLAYING || session.state == STATE_STOP ||
            session.state == STATE_ROTATION || (session.state == STATE_GAME_OVER && session.timerDelay > 0) ||
            (session.state == STATE_HI_SCORE && session.timerDelay > 0)) return
        // Coins are taken before reset, so a failed payment leaves the previous session untouched.
        if (!CoinEconomy.consumeArcadeCoins(player, DefaultConfig.flappyBirdCoinToPlay)) {
            session.message = "NO COINS"
            ArcadeSounds.play(player, ModSounds.DISABLED_BUTTON.get(), 1.0f, 1.0f)
            sendState(player)
            return
        }
        // hiScore and screenOpen are assigned again after reset(), so they keep their values
        // whatever reset() sets.
        val hiScore = session.hiScore
        session.reset()
        session.screenOpen = true
        session.hiScore = hiScore
        session.state = STATE_COUNTDOWN
        session.message = "START"
        ArcadeSounds.play(player, ModSounds.FLAPPY_BUTTERFREE_CRY.get(), 1.0f, 1.0f)
        MiniGamesArcade.LOGGER.info("Flappy Bird started: player=" + player.method_5477().string)
        sendState(player)
    }

    private fun flap(player: class_3222, session: FlappyBirdSession) {
        // Flapping on an idle or ended screen acts as a start, so start's guard and coin charge
        // still apply.
        if (session.state == STATE_READY || session.state == STATE_GAME_OVER || session.state == STATE_HI_SCORE) {
            start(player, session)
            return
        }

        if (session.state != STATE_PLAYING) return

        session.speedY = FLAP_STRENGTH
        ArcadeSounds.play(player, ModSounds.FLAPPY_FLAP.get(), 0.75f, 1.0f)
    }

    private fun tick(player: class_3222, session: FlappyBirdSession) {
        // Counts every processed tick in every state, not only physics steps.
        session.tickCounter++
        when (session.state) {
            STATE_COUNTDOWN -> tickCountdown(player, session)
            STATE_PLAYING -> {
                // Speed is fixed-point in hundredths of a step per tick. At 150: the accumulator
                // reaches 150, giving 1 step with 50 left over; the next tick reaches 200, giving
                // 2 steps with 0 left over.
                session.speedAccumulator += speedHundredths(session)
                val steps = session.speedAccumulator / 100
                session.speedAccumulator %= 100
                repeat(steps) {
                    // A crash in an earlier step of the same tick stops the remaining steps.
                    if (session.state == STATE_PLAYING) {
                        tickPlaying(player, session)
                    }
                }
            }
            STATE_STOP -> tickStop(player, session)
            STATE_ROTATION -> tickRotation(player, session)
            STATE_GAME_OVER -> tickGameOver(player, session)
            STATE_HI_SCORE -> tickHiScore(session)
        }
    }

    private fun tickCountdown(player: class_3222, session: FlappyBirdSession) {
        // Starting from timer 4 with no delay left: the countdown sound plays at 3 and 2 and the
        // start sound at 1, each 16 ticks apart. Timer then drops to 0, and PLAYING begins on the
        // following tick.
        when {
            session.timer > 0 && session.timerDelay > 0 -> session.timerDelay--
            session.timer > 1 && session.timerDelay == 0 -> {
                session.timer--
                session.timerDelay = COUNTDOWN_STEP_TICKS
                when (session.timer) {
                    1 -> ArcadeSounds.play(player, ModSounds.FLAPPY_START.get(), 1.0f, 1.0f)
                    2, 3, 4 -> ArcadeSounds.play(player, ModSounds.FLAPPY_COUNTDOWN.get(), 1.0f, 1.0f)
                }
            }
            session.timer == 1 && session.timerDelay == 0 -> session.timer--
            session.timer == 0 && session.timerDelay == 0 -> {
                session.state = STATE_PLAYING
                session.message = "PLAYING"
            }
        }
    }

    private fun speedHundredths(session: FlappyBirdSession): Int {
        // Computed as Long because score can reach 999,999,999 before the cap is applied.
        val speed = DefaultConfig.flappyBirdSpeedBaseHundredths.toLong() +
            session.score.toLong() * DefaultConfig.flappyBirdSpeedStepHundredths
        return speed.coerceAtMost(DefaultConfig.flappyBirdSpeedMaxHundredths.toLong()).toInt()
    }

    private fun tickPlaying(player: class_3222, session: FlappyBirdSession) {
        scroll(session)
        updateObstacles(session)
        updateCollisionWindow(session)
        scoreIfPassed(player, session)
        updateTrail(session)

        // gravityDelay flips between 0 and 1, so gravity runs on every other physics step while
        // scrolling runs on every step.
        if (session.gravityDelay == 0) {
            applyGravity(player, session)
            session.gravityDelay = 1
        } else {
            session.gravityDelay--
        }
    }

    private fun scroll(session: FlappyBirdSession) {
        // The foreground moves 1 per step, wrapping at 256. The background gains 16/256 per step,
        // so it moves 1 every 16 steps.
        session.scrollFg = (session.scrollFg + 1) % 256
        session.scrollBgFrac += 16
        if (session.scrollBgFrac >= 256) {
            session.scrollBgFrac -= 256
            session.scrollBg = (session.scrollBg + 1) % 256
        }
    }

    private fun updateObstacles(session: FlappyBirdSession) {
        // Each pipe gets a new height (1..5) while it is outside its collision window, so the
        // change only takes effect on its next pass.
        if (session.scrollFg == 126) session.obstacle1 = Random.nextInt(1, 6)
        if (session.scrollFg == 252) session.obstacle2 = Random.nextInt(1, 6)
    }

    private fun updateCollisionWindow(session: FlappyBirdSession) {
        // The pipe whose window covers scrollFg decides the gap; an obstacle value of 0 means no
        // pipe.
        val activeObstacle = when {
            session.scrollFg in 49 until 97 -> session.obstacle1
            session.scrollFg in 177 until 224 -> session.obstacle2
            else -> 0
        }

        if (activeObstacle in 1 until 6) {
            // Obstacle 3 gives a gap from maxY 42 to minY 84, which is always 42 tall.
            session.maxY = 18 + activeObstacle * 8
            session.minY = session.maxY + 42
        } else {
            session.maxY = MAX_Y_POSITION
            session.minY = MIN_Y_POSITION
        }
    }

    private fun scoreIfPassed(player: class_3222, session: FlappyBirdSession) {
        // Scores one position past each window; at 98 only if obstacle1 is a real pipe, and at 225
        // always.
        val passedOpenPipe = session.scrollFg == 225 || (session.scrollFg == 98 && session.obstacle1 != 0)
        if (passedOpenPipe) {
            // The note is chosen from the score before the increment.
            playScoreNote(player, session.score)
            session.score = (session.score + 1).coerceAtMost(999_999_999)
        }
    }

    private fun applyGravity(player: class_3222, session: FlappyBirdSession) {
        session.speedY += GRAVITY
        // The crash check runs before the speed cap, so a fall moves 5 per gravity step: speed 4
        // becomes 5, moves 5, then is capped back to 4.
        session.posY += session.speedY
        if (session.posY > session.minY || session.posY < session.maxY) {
            crash(player, session)
            return
        }
        if (session.speedY > SMOOTHING_FACTOR) {
            session.speedY = SMOOTHING_FACTOR
        }
    }

    private fun crash(player: class_3222, session: FlappyBirdSession) {
        session.speedY = 0
        // damageY positions the crash sprite; yUpdate 4 starts the shake sequence in tickStop.
        session.damageY = session.posY - 6
        session.timerDelay = 15
        session.yUpdate = 4
        session.rotateToggle = false
        session.state = STATE_STOP
        session.message = "CRASH"
        // Remembered here so the game over can switch to the hi-score screen
        session.newHiScorePending = session.score > session.hiScore
        // Must follow the hi-score check above, because finishAndPay raises hiScore to score and
        // the comparison would then be false.
        finishAndPay(player, session)
        ArcadeSounds.play(player, ModSounds.FLAPPY_HIT.get(), 1.0f, 1.0f)
    }

    private fun tickStop(player: class_3222, session: FlappyBirdSession) {
        if (session.timerDelay > 0) {
            // Over the 15 delay ticks the sprite shifts -1, then alternates +2 and -2, a small
            // bob.
            when (session.yUpdate) {
                4 -> {
                    session.damageY--
                    session.yUpdate = 2
                }
                2 -> {
                    session.damageY += session.yUpdate
                    session.yUpdate = 12
                }
                12 -> {
                    session.damageY -= 2
                    session.yUpdate = 2
                }
            }
            session.timerDelay--
            return
        }

        // Waits one extra tick after the shake before the spin starts.
        if (!session.rotateToggle) {
            session.rotateToggle = true
            return
        }

        session.jumping = false
        session.jumpHeight = 0
        session.velocity = 0
        session.fallSpeed = 0
        session.originalY = session.damageY
        session.state = STATE_ROTATION
        ArcadeSounds.play(player, ModSounds.FLAPPY_FAINT.get(), 1.0f, 1.0f)
    }

    private fun tickRotation(player: class_3222, session: FlappyBirdSession) {
        // Spins 8 degrees per tick for as long as this state lasts.
        session.damageRotation = (session.damageRotation + 8) % 360

        // Only the first tick starts the 20-pixel hop, because jumpHeight stays 20 after the hop
        // ends.
        if (!session.jumping && session.jumpHeight == 0) {
            session.jumping = true
            session.jumpHeight = 20
            session.velocity = 0
            session.fallSpeed = 0
            session.originalY = session.damageY
        }

        if (session.jumping) {
            // Velocity is in 1/256 pixel units, so the first three ticks move 0 (64, 128 and 192
            // divide to 0), and the rise speeds up from 1 pixel at 256.
            session.velocity += 64
            session.damageY -= session.velocity / 256
            if (session.damageY < 0) {
                session.damageY = 0
                session.jumping = false
                session.velocity = 0
            }

            // The hop ends once the sprite has risen 20 above originalY, or earlier if it reaches
            // the top edge.
            if (session.damageY <= session.originalY - session.jumpHeight && session.damageY > 0) {
                session.jumping = false
                session.velocity = 0
            }
        } else {
            // The fall accelerates twice as fast as the hop; moving below 175 pins the sprite at
            // 176 and holds game over for 140 ticks.
            session.fallSpeed += 128
            session.damageY += session.fallSpeed / 256
            if (session.damageY > 175) {
                session.damageY = 176
                session.timerDelay = 140
                session.state = STATE_GAME_OVER
                ArcadeSounds.play(player, ModSounds.FLAPPY_GAME_OVER.get(), 1.0f, 1.0f)
            }
        }
    }

    private fun tickGameOver(player: class_3222, session: FlappyBirdSession) {
        if (session.timerDelay > 0) {
            session.timerDelay--
            return
        }

        // finishAndPay has already raised hiScore; this branch only decides whether the 100-tick
        // hi-score screen is shown.
        if (session.newHiScorePending) {
            session.hiScore = session.score
            session.newHiScorePending = false
            session.timerDelay = 100
            session.state = STATE_HI_SCORE
            session.message = "HI SCORE"
            ArcadeSounds.play(player, ModSounds.FLAPPY_HI_SCORE.get(), 1.0f, 1.0f)
            MiniGamesArcade.LOGGER.info(
                "Flappy Bird hi-score: player=" + player.method_5477().string + ", score=" + session.score
            )
            return
        }

        resetAfterTerminalAnimation(session)
    }

    private fun playScoreNote(player: class_3222, score: Int) {
        // The notes climb a scale and repeat every 8 points; score 13 gives 13 % 8 = 5, which is A
        // at volume 0.65.
        val note = when (score % 8) {
            0 -> ModSounds.FLAPPY_SCORE_C
            1 -> ModSounds.FLAPPY_SCORE_D
            2 -> ModSounds.FLAPPY_SCORE_E
            3 -> ModSounds.FLAPPY_SCORE_F
            4 -> ModSounds.FLAPPY_SCORE_G
            5 -> ModSounds.FLAPPY_SCORE_A
            6 -> ModSounds.FLAPPY_SCORE_B
            else -> ModSounds.FLAPPY_SCORE_C_HIGH
        }
        val volume = if (score % 8 == 5) 0.65f else 1.0f
        ArcadeSounds.play(player, note.get(), volume, 1.0f)
    }

    private fun tickHiScore(session: FlappyBirdSession) {
        // After 100 ticks the run is cleared but the screen stays open.
        if (session.timerDelay > 0) {
            session.timerDelay--
            return
        }

        resetAfterTerminalAnimation(session)
    }

    private fun updateTrail(session: FlappyBirdSession) {
        val butterfreeY = session.posY

        // Moving upward snaps the trail below the sprite once per flap; isFlapping stays latched
        // until speedY turns positive.
        if (session.speedY < 0 && !session.isFlapping) {
            session.trailY = butterfreeY + 10
            session.isFlapping = true
        }

        // The trail eases a quarter of the way toward posY - 8, using integer division. At posY 50
        // and trail 60: (42 - 60) / 4 = -4, so the trail becomes 56.
        session.trailY += (butterfreeY - 8 - session.trailY) / SMOOTHING_FACTOR
        if (session.speedY > 0) {
            session.isFlapping = false
        }

    }

    private fun finishAndPay(player: class_3222, session: FlappyBirdSession) {
        // The paid flag limits the payout to one per run, even if finishAndPay is reached again.
        if (!session.paid) {
            session.paid = true
            session.payout = CoinEconomy.scorePayout(session.score, DefaultConfig.flappyBirdMultiplier)
            CoinEconomy.giveArcadeCoins(player, session.payout)
            MiniGamesArcade.LOGGER.info(
                "Flappy Bird payout: player=" + player.method_5477().string +
                    ", score=" + session.score +
                    ", payout=" + session.payout
            )
        }
        if (session.score > session.hiScore) {
            session.hiScore = session.score
        }
    }

    /**
     * These are the post-crash states, in which the run is already paid and only animation is
     * left.
     */
    private fun shouldResetOnClose(session: FlappyBirdSession): Boolean {
        return session.state == STATE_STOP ||
            session.state == STATE_ROTATION ||
            session.state == STATE_GAME_OVER ||
            session.state == STATE_HI_SCORE
    }

    private fun resetAfterTerminalClose(session: FlappyBirdSession) {
        val hiScore = session.hiScore
        session.reset()
        session.hiScore = hiScore
    }

    /**
     * Unlike a quit, ending by itself keeps the screen open, so the player can start again
     * straight away.
     */
    private fun resetAfterTerminalAnimation(session: FlappyBirdSession) {
        resetAfterTerminalClose(session)
        session.screenOpen = true
    }

    /**
     * Sessions are keyed by method_5667() and created on first use through SESSION_TYPE.
     */
    private fun getSession(player: class_3222): FlappyBirdSession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE)

    /**
     * Every packet is a full snapshot, with the coin count read live rather than from the session.
     */
    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        NetworkManager.sendToPlayer(
            player,
            FlappyBirdStatePacket(
                coins = CoinEconomy.countArcadeCoins(player),
                cost = DefaultConfig.flappyBirdCoinToPlay,
                score = session.score,
                payout = session.payout,
                hiScore = session.hiScore,
                state = session.state,
                posY = session.posY,
                speedY = session.speedY,
                scrollFg = session.scrollFg,
                scrollBg = session.scrollBg,
                obstacle1 = session.obstacle1,
                obstacle2 = session.obstacle2,
                timer = session.timer,
                timerDelay = session.timerDelay,
                tickCounter = session.tickCounter,
                trailY = session.trailY,
                damageY = session.damageY,
                damageRotation = session.damageRotation,
                message = messageOverride ?: session.message
            )
        )
    }
}
