/*
 * Runs the server side of a block-stacking arcade game as a per-player state machine held in a
 * session object. open marks the screen open and sends the open packet, handleAction routes client
 * button codes according to the current state, and tickAll advances every open session once per
 * server tick and then pushes a full state snapshot. Rows are numbered 1 to 8 and the seven
 * columns are the bits 0 to 6 of integer masks. Coins are taken when a game starts. Prizes are
 * paid on cash-out after row 6 or 7, or on a win at row 8, and the paid flag stops a second
 * payment.
 */
package com.talvario.cobblemonminigames.games.blockstacker

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.ArcadeGameRegistry
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.blockstacker.network.BlockStackerStatePacket
import com.talvario.cobblemonminigames.games.blockstacker.network.OpenBlockStackerPacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.talvario.cobblemonminigames.sound.ArcadeSounds

import dev.architectury.networking.NetworkManager

import kotlin.random.Random

import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object BlockStackerController {
    /**
     * Every lookup goes through getSession with this type, so all methods here share one session
     * object per key.
     */
    private val SESSION_TYPE = SessionType<BlockStackerSession> { BlockStackerSession() }

    /**
     * State codes are sent to the client as-is. The flow is TITLE to PLAYING to ROW_RESULT, then
     * back to PLAYING, or to KEEP_GOING, CONTINUE_DELAY and PLAYING, or to FINISHED. GAME_OVER and
     * WIN fall back to a fresh session after their timers run out.
     */
    const val STATE_TITLE = 0
    const val STATE_PLAYING = 1
    const val STATE_ROW_RESULT = 2
    const val STATE_KEEP_GOING = 3
    const val STATE_GAME_OVER = 4
    const val STATE_WIN = 5
    const val STATE_FINISHED = 6
    const val STATE_CONTINUE_DELAY = 7

    /**
     * Button codes received from the client in handleAction.
     */
    const val ACTION_START = 0
    const val ACTION_DROP = 1
    const val ACTION_LEFT = 2
    const val ACTION_RIGHT = 3
    const val ACTION_A = 4
    const val ACTION_B = 5
    const val ACTION_QUIT = 6

    const val DIRECTION_RIGHT = 0
    const val DIRECTION_LEFT = 1

    const val PROMPT_YES = 0
    const val PROMPT_NO = 1

    const val ROWS = 8
    private const val COLUMNS = 7
    private const val ROW_RESULT_TICKS = 10
    private const val CONTINUE_DELAY_TICKS = 10
    private const val GAME_OVER_TICKS = 47
    private const val WIN_TICKS = 110
    /**
     * Each server tick counts as three simulated frames. A row whose speed is 10 frames therefore
     * moves three columns every ten ticks.
     */
    private const val SIMULATED_GBA_FRAMES_PER_TICK = 3

    fun open(player: class_3222) {
        // While the game is disabled, open does nothing at all, and no session is created.
        if (!ArcadeGameRegistry.isEnabled(ArcadeGame.BLOCK_STACKER)) return

        val session = getSession(player)
        session.screenOpen = true
        // quit leaves the message as "QUIT". Reopening swaps it for the text matching the stored
        // state, which is "TITLE" if quit already reset an ended game.
        if (session.message == "QUIT") session.message = messageForState(session)
        player.method_7346()
        ArcadeSounds.play(player, ModSounds.STACKER_INTRO.get(), 1.0f, 1.0f)
        NetworkManager.sendToPlayer(player, OpenBlockStackerPacket())
        sendState(player)
    }

    /**
     * DROP and A act the same way. LEFT and RIGHT only matter at the keep-going prompt, and codes
     * that don't match the current state are ignored. QUIT closes the game in any state, even in
     * the middle of a row.
     */
    fun handleAction(player: class_3222, action: Int) {
        val session = getSession(player)
        when (action) {
            ACTION_START -> startGame(player, session)
            ACTION_DROP -> when (session.state) {
                STATE_PLAYING -> dropBlocks(player, session)
                STATE_KEEP_GOING -> confirmKeepGoing(player, session)
                STATE_FINISHED -> startGame(player, session)
            }
            ACTION_LEFT -> selectPrompt(player, session, PROMPT_YES)
            ACTION_RIGHT -> selectPrompt(player, session, PROMPT_NO)
            ACTION_A -> when (session.state) {
                STATE_PLAYING -> dropBlocks(player, session)
                STATE_KEEP_GOING -> confirmKeepGoing(player, session)
                STATE_FINISHED -> startGame(player, session)
            }
            ACTION_B -> when (session.state) {
                STATE_TITLE, STATE_PLAYING, STATE_FINISHED -> {
                    ArcadeSounds.play(player, ModSounds.STACKER_SELECT.get(), 1.0f, 1.0f)
                    quit(player, session)
                }
                STATE_KEEP_GOING -> {
                    ArcadeSounds.play(player, ModSounds.STACKER_POKENAV_OFF.get(), 1.0f, 1.0f)
                    cashOut(player, session)
                }
            }
            ACTION_QUIT -> quit(player, session)
        }
    }

    fun tickAll(server: MinecraftServer) {
        SessionManager.forEachActiveSession(server, ArcadeGame.BLOCK_STACKER, SESSION_TYPE) { player, session ->
            if (!session.screenOpen) return@forEachActiveSession
            tick(player, session)
            sendState(player)
        }
    }

    private fun startGame(player: class_3222, session: BlockStackerSession) {
        // A game can only start from TITLE, FINISHED or an unlisted state, so a running or timed
        // game can't be restarted and charged twice.
        if (session.state == STATE_PLAYING || session.state == STATE_ROW_RESULT || session.state == STATE_KEEP_GOING || session.state == STATE_CONTINUE_DELAY) return
        if (session.state == STATE_GAME_OVER || session.state == STATE_WIN) return
        // Coins are taken before reset. If too few coins are held, the state stays unchanged and
        // only the message and a sound change.
        if (!CoinEconomy.consumeArcadeCoins(player, DefaultConfig.blockStackerCoinToPlay)) {
            session.message = "NO COINS"
            ArcadeSounds.play(player, ModSounds.DISABLED_BUTTON.get(), 1.0f, 1.0f)
            sendState(player)
            return
        }

        session.reset()
        // screenOpen is set again after reset, as resetToTitle also does, so tickAll keeps
        // processing this session.
        session.screenOpen = true
        setupRow(session)
        session.state = STATE_PLAYING
        session.message = "STACK"
        ArcadeSounds.play(player, ModSounds.STACKER_POKENAV_ON.get(), 1.0f, 1.0f)
        sendState(player)
    }

    private fun quit(player: class_3222, session: BlockStackerSession) {
        // This is decided before anything is changed. The reset comes after sendState, so the
        // client still receives the final board along with "QUIT".
        val resetAfterClose = shouldResetOnClose(session)
        session.screenOpen = false
        SessionManager.deactivateGame(player, ArcadeGame.BLOCK_STACKER)
        session.message = "QUIT"
        sendState(player)
        if (resetAfterClose) {
            session.reset()
        }
    }

    private fun tick(player: class_3222, session: BlockStackerSession) {
        session.tickCounter += 1
        when (session.state) {
            STATE_PLAYING -> updateMovingBlocks(session)
            STATE_ROW_RESULT -> tickRowResult(player, session)
            STATE_GAME_OVER -> tickGameOver(session)
            STATE_WIN -> tickWin(player, session)
            STATE_CONTINUE_DELAY -> tickContinueDelay(player, session)
        }
    }

    private fun updateMovingBlocks(session: BlockStackerSession) {
        // This works as a frame accumulator, and the remainder carries over to the next tick. At
        // row 1 (10 frames), ticks 1 to 3 reach 3, 6 and 9. Tick 4 reaches 12, which moves one
        // column and leaves 2. The loop allows several moves in one tick if a configured speed is
        // below 3.
        session.speedFrameDelay += SIMULATED_GBA_FRAMES_PER_TICK
        val speedFrames = rowSpeedFrames(session.currentRow)
        while (session.speedFrameDelay >= speedFrames) {
            session.speedFrameDelay -= speedFrames
            moveOneColumn(session)
        }
    }

    /**
     * Reaching a wall spends one step turning around instead of moving, so the row pauses for one
     * step at each edge. A row of length 3 at left 4 ends at column 6, so it turns left.
     */
    private fun moveOneColumn(session: BlockStackerSession) {
        if (session.direction == DIRECTION_RIGHT) {
            if (session.currentLeft + session.currentLength - 1 >= COLUMNS - 1) {
                session.direction = DIRECTION_LEFT
            } else {
                session.currentLeft += 1
            }
        } else {
            if (session.currentLeft <= 0) {
                session.direction = DIRECTION_RIGHT
            } else {
                session.currentLeft -= 1
            }
        }
        // Bit i stands for column i. Left 2 with length 3 gives 0b0011100, which is 28.
        session.currentMask = maskFromLeftAndLength(session.currentLeft, session.currentLength)
    }

    private fun dropBlocks(player: class_3222, session: BlockStackerSession) {
        if (session.state != STATE_PLAYING) return

        val current = session.currentMask
        // Only blocks resting on the row below survive; the first row keeps everything.
        val kept = if (session.currentRow == 1) current else current and session.rowMasks[session.currentRow - 2]
        // Blocks that hang over the edge fall off. A current mask of 56 (columns 3 to 5) on a row
        // below of 28 (columns 2 to 4) keeps 24 and drops 32 (column 5).
        session.droppedMask = current and kept.inv()
        // rowMasks is 0-based, so row n is stored at index n-1.
        session.rowMasks[session.currentRow - 1] = kept
        session.blocksLeft = kept.countOneBits()
        session.currentMask = kept
        // The result is shown for 10 ticks before tickRowResult decides between game over, a prize
        // offer or the next row.
        session.rowDelay = ROW_RESULT_TICKS
        session.state = STATE_ROW_RESULT
        session.message = if (session.blocksLeft > 0) "LOCKED" else "GAME OVER"
        ArcadeSounds.play(player, ModSounds.STACKER_DROP.get(), 1.0f, 1.0f)
        sendState(player)
    }

    private fun tickRowResult(player: class_3222, session: BlockStackerSession) {
        session.rowDelay -= 1
        // The falling sound plays halfway through the delay, and only if some blocks fell off.
        if (session.rowDelay == 5 && session.droppedMask != 0) {
            ArcadeSounds.play(player, ModSounds.ROULETTE_FAIL.get(), 0.65f, 1.0f)
        }
        if (session.rowDelay > 0) return
        session.droppedMask = 0

        if (session.blocksLeft <= 0) {
            session.rowDelay = GAME_OVER_TICKS
            session.state = STATE_GAME_OVER
            session.message = "GAME OVER"
            ArcadeSounds.play(player, ModSounds.SLOT_TOO_BAD.get(), 1.0f, 1.0f)
            return
        }

        // Rows 1 to 5 go straight on to the next row. Rows 6 and 7 offer a cash-out, and row 8 is
        // the win.
        when (session.currentRow) {
            6 -> offerKeepGoing(player, session, DefaultConfig.blockStackerRow6Prize)
            7 -> offerKeepGoing(player, session, DefaultConfig.blockStackerRow7Prize)
            8 -> {
                session.payout = DefaultConfig.blockStackerRow8Prize
                session.rowDelay = WIN_TICKS
                session.state = STATE_WIN
                session.message = "WINNER"
                // Paying here sets paid, so the same check in tickWin will not pay a second time.
                if (!session.paid) {
                    session.paid = true
                    CoinEconomy.giveArcadeCoins(player, session.payout)
                    MiniGamesArcade.LOGGER.info("BlockStacker payout: player=${player.method_5477().string}, row=${session.currentRow}, payout=${session.payout}")
                }
                ArcadeSounds.play(player, ModSounds.STACKER_WIN.get(), 1.0f, 1.0f)
            }
            else -> {
                session.currentRow += 1
                setupRow(session)
                session.state = STATE_PLAYING
                session.message = "STACK"
                ArcadeSounds.play(player, ModSounds.STACKER_ADVANCE.get(), 1.0f, 1.0f)
            }
        }
    }

    private fun offerKeepGoing(player: class_3222, session: BlockStackerSession, payout: Int) {
        session.payout = payout
        // currentRow moves forward here, at the offer. After a yes, tickContinueDelay builds the
        // next row without moving it forward again. A cash-out logs the row one past the row that
        // was completed.
        session.currentRow += 1
        session.promptSelection = PROMPT_YES
        session.state = STATE_KEEP_GOING
        session.message = "KEEP GOING"
        ArcadeSounds.play(player, ModSounds.STACKER_PRIZE.get(), 1.0f, 1.0f)
    }

    private fun confirmKeepGoing(player: class_3222, session: BlockStackerSession) {
        if (session.state != STATE_KEEP_GOING) return
        if (session.promptSelection == PROMPT_NO) {
            ArcadeSounds.play(player, ModSounds.STACKER_POKENAV_OFF.get(), 1.0f, 1.0f)
            cashOut(player, session)
            return
        }

        ArcadeSounds.play(player, ModSounds.STACKER_POKENAV_ON.get(), 1.0f, 1.0f)
        // Choosing yes waits 10 ticks in CONTINUE_DELAY before the next row starts moving.
        session.rowDelay = CONTINUE_DELAY_TICKS
        session.state = STATE_CONTINUE_DELAY
        session.message = "STACK"
        sendState(player)
    }

    private fun tickContinueDelay(player: class_3222, session: BlockStackerSession) {
        session.rowDelay -= 1
        if (session.rowDelay > 0) return

        setupRow(session)
        session.state = STATE_PLAYING
        session.message = "STACK"
        ArcadeSounds.play(player, ModSounds.STACKER_ADVANCE.get(), 1.0f, 1.0f)
        sendState(player)
    }

    private fun cashOut(player: class_3222, session: BlockStackerSession) {
        // Pays the prize already stored for the completed row. FINISHED then waits for a new
        // start, which costs another coin, or for a quit.
        if (session.payout > 0 && !session.paid) {
            session.paid = true
            CoinEconomy.giveArcadeCoins(player, session.payout)
            MiniGamesArcade.LOGGER.info("BlockStacker payout: player=${player.method_5477().string}, row=${session.currentRow}, payout=${session.payout}")
        }
        session.state = STATE_FINISHED
        session.message = "PAID"
        sendState(player)
    }

    private fun tickGameOver(session: BlockStackerSession) {
        // GAME_OVER lasts 47 ticks and then returns to the title with no payout. The coins paid to
        // start stay spent.
        session.rowDelay -= 1
        if (session.rowDelay <= 0) {
            resetToTitle(session)
        }
    }

    private fun tickWin(player: class_3222, session: BlockStackerSession) {
        session.rowDelay -= 1
        if (session.rowDelay <= 0) {
            // Pays only if the payout made on entering WIN did not set paid. After that, the
            // session goes back to the title.
            if (session.payout > 0 && !session.paid) {
                session.paid = true
                CoinEconomy.giveArcadeCoins(player, session.payout)
                MiniGamesArcade.LOGGER.info("BlockStacker payout: player=${player.method_5477().string}, row=${session.currentRow}, payout=${session.payout}")
            }
            resetToTitle(session)
        }
    }

    private fun selectPrompt(player: class_3222, session: BlockStackerSession, selection: Int) {
        // Works only at the keep-going prompt. Choosing the option that is already selected does
        // nothing and plays no sound.
        if (session.state != STATE_KEEP_GOING || session.promptSelection == selection) return
        session.promptSelection = selection
        ArcadeSounds.play(player, ModSounds.STACKER_SELECT.get(), 1.0f, 1.0f)
        sendState(player)
    }

    private fun setupRow(session: BlockStackerSession) {
        // blocksLeft is cut down to the row's cap, so blocks that survive above the cap are lost.
        // Three survivors going into row 3 leave 2.
        session.currentLength = allowedBlocksForRow(session.currentRow, session.blocksLeft)
        session.blocksLeft = session.currentLength
        session.currentLeft = initialLeft(session.currentLength, Random.nextBoolean())
        // A row placed against the right edge starts moving left. Left-side positions (0, 1 or 2)
        // start moving right.
        session.direction = if (session.currentLeft >= COLUMNS - session.currentLength) DIRECTION_LEFT else DIRECTION_RIGHT
        session.speedFrameDelay = 0
        session.currentMask = maskFromLeftAndLength(session.currentLeft, session.currentLength)
        session.droppedMask = 0
    }

    /**
     * The cap is 3 for rows 1 and 2, 2 for rows 3 and 4, and 1 from row 5 on. A count below 1
     * still gives 1.
     */
    private fun allowedBlocksForRow(row: Int, blocksLeft: Int): Int {
        val maxForRow = when {
            row >= 5 -> 1
            row >= 3 -> 2
            else -> 3
        }
        return blocksLeft.coerceIn(1, maxForRow)
    }

    private fun initialLeft(length: Int, rightSide: Boolean): Int {
        // A right-side start puts the row flush against column 6, so length 3 gives left 4.
        // Left-side starts use fixed positions for each length.
        return if (rightSide) COLUMNS - length else when (length) {
            2 -> 1
            3 -> 0
            else -> 2
        }
    }

    /**
     * Rows 1 to 5 have fixed frame counts, and rows 6 to 8 read theirs from config. Fewer frames
     * per step means a faster row.
     */
    private fun rowSpeedFrames(row: Int): Int {
        return when (row) {
            1 -> 10
            2 -> 9
            3 -> 8
            4 -> 7
            5 -> 5
            6 -> DefaultConfig.blockStackerRow6SpeedFrames
            7 -> DefaultConfig.blockStackerRow7SpeedFrames
            else -> DefaultConfig.blockStackerRow8SpeedFrames
        }
    }

    private fun maskFromLeftAndLength(left: Int, length: Int): Int {
        var mask = 0
        for (column in left until left + length) {
            mask = mask or (1 shl column)
        }
        return mask
    }

    private fun getSession(player: class_3222): BlockStackerSession {
        // Looks up the session in SessionManager by the value of player.method_5667(), or creates
        // one, so open, actions and ticks all share it.
        return SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE)
    }

    private fun sendState(player: class_3222) {
        // Sends the full snapshot on every call. The coin count and the prize list are read fresh
        // each time, so config changes show up at once.
        val session = getSession(player)
        NetworkManager.sendToPlayer(
            player,
            BlockStackerStatePacket(
                CoinEconomy.countArcadeCoins(player),
                DefaultConfig.blockStackerCoinToPlay,
                listOf(
                    DefaultConfig.blockStackerRow6Prize,
                    DefaultConfig.blockStackerRow7Prize,
                    DefaultConfig.blockStackerRow8Prize,
                ),
                session.state,
                session.currentRow,
                session.blocksLeft,
                session.currentMask,
                session.droppedMask,
                session.rowMasks,
                session.payout,
                session.promptSelection,
                session.tickCounter,
                session.message,
            )
        )
    }

    /**
     * Used only to replace the "QUIT" message when the screen is reopened.
     */
    private fun messageForState(session: BlockStackerSession): String = when (session.state) {
        STATE_PLAYING -> "STACK"
        STATE_CONTINUE_DELAY -> "STACK"
        STATE_ROW_RESULT -> if (session.blocksLeft > 0) "LOCKED" else "GAME OVER"
        STATE_KEEP_GOING -> "KEEP GOING"
        STATE_GAME_OVER -> "GAME OVER"
        STATE_WIN -> "WINNER"
        STATE_FINISHED -> "FINISHED"
        else -> "TITLE"
    }

    private fun shouldResetOnClose(session: BlockStackerSession): Boolean {
        // Games that have ended, or that a drop has just lost, are reset when closed. Games still
        // in progress are left as they are.
        return session.state == STATE_FINISHED ||
            session.state == STATE_GAME_OVER ||
            session.state == STATE_WIN ||
            (session.state == STATE_ROW_RESULT && session.blocksLeft <= 0)
    }

    /**
     * The screen stays marked open, so the title shows and the session keeps ticking.
     */
    private fun resetToTitle(session: BlockStackerSession) {
        session.reset()
        session.screenOpen = true
    }
}
