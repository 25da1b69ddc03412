/*
 * Runs Snake on the server, with one SnakeSession per player taken from SessionManager. open shows
 * the game, handleAction takes start, direction and quit codes from the client, and tickAll
 * advances each active session once per call and sends the whole state back. A tile step is
 * decided when moveProgress is 0: the turn is applied, collisions are checked and
 * segmentDirections shifts. Positions change only MOVE_FRAMES ticks later. A crash pays out once
 * and starts an 80-tick countdown that ends in resetToReady.
 */
package com.talvario.cobblemonminigames.games.snake

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.ArcadeGameRegistry
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.snake.network.OpenSnakePacket
import com.talvario.cobblemonminigames.games.snake.network.SnakeStatePacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.talvario.cobblemonminigames.sound.ArcadeSounds
import dev.architectury.networking.NetworkManager
import kotlin.random.Random
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object SnakeController {
    /**
     * The same SessionType is used by getSession and tickAll, so both reach the same SnakeSession.
     */
    private val SESSION_TYPE = SessionType(::SnakeSession)
    /**
     * The codes must stay 0..3 in a row, because setDirection accepts only DOWN..LEFT.
     */
    const val DOWN = 0
    const val UP = 1
    const val RIGHT = 2
    const val LEFT = 3

    /**
     * An action code with no branch here, such as 2, falls through the when and does nothing.
     */
    private const val ACTION_START = 0
    private const val ACTION_DIRECTION = 1
    private const val ACTION_QUIT = 3

    private const val WIDTH = 9
    private const val HEIGHT = 8
    private const val MAX_LENGTH = 40
    /**
     * A snake needs MOVE_FRAMES ticks to cross one tile.
     */
    private const val MOVE_FRAMES = 8
    /**
     * After a crash the fanfare plays once 12 decrements have passed (80 down to 68), and the
     * reset comes after all 80.
     */
    private const val GAME_OVER_SOUND_TICKS = 80
    private const val GAME_OVER_FANFARE_TICK = 68

    fun open(player: class_3222) {
        if (!ArcadeGameRegistry.isEnabled(ArcadeGame.SNAKE)) return
        val session = getSession(player)
        session.screenOpen = true
        player.method_7346()
        ArcadeSounds.play(player, ModSounds.SNAKE_ONIX_CRY.get(), 0.85f, 1f)
        NetworkManager.sendToPlayer(player, OpenSnakePacket())
        // SnakeClient.update ignores state while no SnakeScreen is showing, so the state follows
        // the open packet.
        sendState(player)
    }

    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        when (action) {
            ACTION_START -> start(player, session)
            ACTION_DIRECTION -> setDirection(session, value)
            ACTION_QUIT -> {
                // Captured first: only a finished game is cleared on quit. A running game keeps
                // its state, but with screenOpen false tickAll skips it.
                val resetAfterClose = session.gameOver
                session.screenOpen = false
                SessionManager.deactivateGame(player, ArcadeGame.SNAKE)
                // "QUIT" goes only into the packet, and session.message is left unchanged.
                sendState(player, "QUIT")
                if (resetAfterClose) {
                    session.reset()
                }
            }
        }
    }

    private fun start(player: class_3222, session: SnakeSession) {
        // Start is refused during play and during the game-over countdown, so no coins are taken
        // then.
        if (session.running || session.gameOverSoundTicks > 0) return
        if (!CoinEconomy.consumeArcadeCoins(player, DefaultConfig.snakeCoinToPlay)) {
            session.message = "NO COINS"
            ArcadeSounds.play(player, ModSounds.DISABLED_BUTTON.get(), 1f, 1f)
            sendState(player)
            return
        }
        session.reset()
        session.screenOpen = true
        session.running = true
        session.message = "START"
        // The berry is placed after reset, so it avoids the fresh snake's cells.
        createBerry(session)
        ArcadeSounds.play(player, ModSounds.SNAKE_START.get(), 1f, 1f)
        MiniGamesArcade.LOGGER.info("Snake started: player=${player.method_5477().string}")
        sendState(player)
    }

    fun tickAll(server: MinecraftServer) {
        SessionManager.forEachActiveSession(server, ArcadeGame.SNAKE, SESSION_TYPE) { player, session ->
            if (!session.screenOpen || (!session.running || session.gameOver) && session.gameOverSoundTicks <= 0) return@forEachActiveSession
            tick(player, session)
            sendState(player)
        }
    }

    private fun setDirection(session: SnakeSession, direction: Int) {
        // The turn is only buffered and is checked against the current direction, not the pending
        // one. Moving RIGHT, pressing UP then LEFT in one step keeps UP, because LEFT is opposite
        // to RIGHT.
        if (!session.running || session.gameOver || direction !in DOWN..LEFT) return
        if (isOpposite(direction, session.direction)) return
        session.pendingDirection = direction
    }

    private fun tick(player: class_3222, session: SnakeSession) {
        // tickCounter also advances during the countdown.
        session.tickCounter++
        if (session.gameOverSoundTicks > 0) {
            session.gameOverSoundTicks--
            if (session.gameOverSoundTicks == GAME_OVER_FANFARE_TICK) {
                ArcadeSounds.play(player, ModSounds.SNAKE_GAME_OVER.get(), 1f, 1f)
            }
            if (session.gameOverSoundTicks <= 0) {
                resetToReady(session)
            }
            return
        }
        if (!session.running || session.gameOver) return

        // This is the decision tick. Its checks use the head before it moves, so a fatal step
        // never starts.
        if (session.moveProgress == 0) {
            // This checks again, because pendingDirection may have been set while direction was
            // different.
            if (!isOpposite(session.pendingDirection, session.direction)) {
                session.direction = session.pendingDirection
            }
            val nextX = session.snakeX.first() + dx(session.direction)
            val nextY = session.snakeY.first() + dy(session.direction)
            if (nextX !in 0 until WIDTH || nextY !in 0 until HEIGHT || hitsBody(session, nextX, nextY)) {
                gameOver(player, session)
                return
            }
            beginMovement(session)
        }

        // moveProgress goes 1..8, steps at 8 and returns to 0, so the next tick decides again:
        // exactly 8 ticks per tile.
        session.moveProgress++
        if (session.moveProgress >= MOVE_FRAMES) {
            stepToNextTile(player, session)
        }
    }

    private fun stepToNextTile(player: class_3222, session: SnakeSession) {
        // Snapshots are needed because each segment takes its predecessor's old cell, and updating
        // in place would copy the head down the whole body.
        val previousX = session.snakeX.toList()
        val previousY = session.snakeY.toList()
        val previousDirections = session.segmentDirections.toList()
        // direction changes only when moveProgress is 0, so this matches the cell checked on the
        // decision tick.
        val nextHeadX = previousX.first() + dx(session.direction)
        val nextHeadY = previousY.first() + dy(session.direction)
        session.snakeX[0] = nextHeadX
        session.snakeY[0] = nextHeadY
        for (index in 1 until session.snakeX.size) {
            session.snakeX[index] = previousX[index - 1]
            session.snakeY[index] = previousY[index - 1]
        }
        session.moveProgress = 0

        if (nextHeadX == session.berryX && nextHeadY == session.berryY) {
            // The score is capped at 99. Past MAX_LENGTH, berries still score but the snake stops
            // growing.
            session.score = (session.score + 1).coerceAtMost(99)
            if (session.snakeX.size < MAX_LENGTH) {
                // The new segment takes the old tail cell, so length grows by one with no gap.
                session.snakeX.add(previousX.last())
                session.snakeY.add(previousY.last())
                session.segmentDirections.add(previousDirections.last())
                session.bodyVariants.add(Random.nextInt(4))
            }
            ArcadeSounds.play(player, ModSounds.SNAKE_BERRY.get(), 0.65f, 1f)
            createBerry(session)
        }
    }

    private fun beginMovement(session: SnakeSession) {
        // Directions shift when a step starts, while positions shift when it ends.
        val previousDirections = session.segmentDirections.toList()
        session.segmentDirections[0] = session.direction
        for (index in 1 until session.segmentDirections.size) {
            session.segmentDirections[index] = previousDirections[index - 1]
        }
    }

    private fun gameOver(player: class_3222, session: SnakeSession) {
        session.running = false
        session.gameOver = true
        session.message = "GAME OVER"
        session.gameOverSoundTicks = GAME_OVER_SOUND_TICKS
        // finishAndPay runs before the sound and the log, so the logged payout is the one just
        // set.
        finishAndPay(player, session)
        ArcadeSounds.play(player, ModSounds.SNAKE_WALL_HIT.get(), 0.65f, 1f)
        MiniGamesArcade.LOGGER.info("Snake game over: player=${player.method_5477().string}, score=${session.score}, payout=${session.payout}")
    }

    private fun finishAndPay(player: class_3222, session: SnakeSession) {
        // The paid flag stops a second payout for the same session.
        if (!session.paid) {
            session.paid = true
            session.payout = CoinEconomy.scorePayout(session.score, DefaultConfig.snakeMultiplier)
            CoinEconomy.giveArcadeCoins(player, session.payout)
        }
        session.running = false
    }

    private fun resetToReady(session: SnakeSession) {
        session.reset()
        // After the countdown the session is kept with its screen open, ready for a new start.
        session.screenOpen = true
    }

    private fun createBerry(session: SnakeSession) {
        // Occupied cells are collected into a set, so duplicate segment positions count once.
        val occupied = session.snakeX.indices.map { session.snakeX[it] to session.snakeY[it] }.toSet()
        val available = buildList {
            for (y in 0 until HEIGHT) {
                for (x in 0 until WIDTH) {
                    // These three cells in the top-left corner are never offered for a berry.
                    if ((x == 0 && y == 0) || (x == 1 && y == 0) || (x == 0 && y == 1)) continue
                    if ((x to y) !in occupied) add(x to y)
                }
            }
        }
        val selected = available.randomOrNull()
        if (selected != null) {
            session.berryX = selected.first
            session.berryY = selected.second
        } else {
            session.berryX = 0
            session.berryY = 0
        }
        session.berryVariant = Random.nextInt(3)
    }

    private fun hitsBody(session: SnakeSession, x: Int, y: Int): Boolean {
        // The last segment is not checked, since the tail moves on in the same step
        val bodyEndExclusive = (session.snakeX.size - 1).coerceAtLeast(1)
        return (1 until bodyEndExclusive).any { session.snakeX[it] == x && session.snakeY[it] == y }
    }

    private fun isOpposite(first: Int, second: Int): Boolean =
        first == DOWN && second == UP ||
            first == UP && second == DOWN ||
            first == LEFT && second == RIGHT ||
            first == RIGHT && second == LEFT

    /**
     * Any code outside 0..3 gives 0 here. setDirection filters such codes before they reach the
     * session.
     */
    private fun dx(direction: Int): Int = when (direction) {
        RIGHT -> 1
        LEFT -> -1
        else -> 0
    }

    /**
     * y grows downward, so DOWN adds 1.
     */
    private fun dy(direction: Int): Int = when (direction) {
        DOWN -> 1
        UP -> -1
        else -> 0
    }

    private fun getSession(player: class_3222): SnakeSession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE)

    /**
     * The lists are sent as toList copies, and messageOverride replaces only the message in this
     * packet.
     */
    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        NetworkManager.sendToPlayer(player, SnakeStatePacket(
            CoinEconomy.countArcadeCoins(player),
            DefaultConfig.snakeCoinToPlay,
            session.score,
            session.payout,
            session.running,
            session.gameOver,
            session.direction,
            session.pendingDirection,
            session.moveProgress,
            session.berryX,
            session.berryY,
            session.berryVariant,
            session.snakeX.toList(),
            session.snakeY.toList(),
            session.segmentDirections.toList(),
            session.bodyVariants.toList(),
            session.tickCounter,
            messageOverride ?: session.message
        ))
    }
}
