/*
 * Runs the server side of a per-player Voltorb Flip minigame: a 5x5 board of hidden 1, 2, 3 and
 * voltorb cards whose revealed multipliers build up winnings. Client actions come in through
 * handleAction, which dispatches on the session's board and phase to start, play, continue or end
 * a run. tickAll runs every server tick for open screens; it counts down the loss delay and pushes
 * a fresh state packet. sendState only sends values for revealed cells, along with row and column
 * sums and voltorb counts. All mutable state lives in the VoltorbFlipSession that SESSION_TYPE
 * provides.
 */
package com.talvario.cobblemonminigames.games.voltorbflip

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.ArcadeGameRegistry
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.voltorbflip.network.OpenVoltorbFlipPacket
import com.talvario.cobblemonminigames.games.voltorbflip.network.VoltorbFlipStatePacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.talvario.cobblemonminigames.sound.ArcadeSounds

import dev.architectury.networking.NetworkManager

import kotlin.random.Random

import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object VoltorbFlipController {
    /**
     * Shared by getSession and tickAll, so both look up the same per-player session instance.
     */
    private val SESSION_TYPE = SessionType(::VoltorbFlipSession)

    /**
     * Phase codes are sent to the client as they are. READY is only set when an entry payment
     * fails; a newly dealt board is always PLAYING.
     */
    const val PHASE_READY = -1
    const val PHASE_PLAYING = 0
    const val PHASE_WIN = 1
    const val PHASE_LOSE = 2

    /**
     * Action codes arrive from the client in handleAction; an unknown code falls through every
     * when without effect, though handleAction may still send state.
     */
    private const val ACTION_A = 0
    private const val ACTION_B = 1
    private const val ACTION_LEFT = 2
    private const val ACTION_RIGHT = 3
    private const val ACTION_UP = 4
    private const val ACTION_DOWN = 5
    private const val ACTION_NOTE_PREV = 6
    private const val ACTION_NOTE_NEXT = 7
    private const val ACTION_QUIT = 8

    /**
     * LOSS_RESULT_TICKS is how many screen-open ticks tickAll waits after a voltorb before ending
     * the run with no payout; the win value is only set and sent to the client.
     */
    private const val WIN_RESULT_TICKS = 50
    private const val LOSS_RESULT_TICKS = 14
    /**
     * A voltorb is stored as 0, so countValue adds nothing for it and countVoltorbs can match it
     * exactly.
     */
    private const val DUD = 0
    /**
     * Upper limit on displayed winnings and on the coins paid out by endRun.
     */
    private const val MAX_WINNINGS = 9999

    /** Per level, the possible boards as (twos, threes, voltorbs). */
    private val spawnCounts = arrayOf(
        arrayOf(Triple(3, 1, 6), Triple(0, 3, 6), Triple(5, 0, 6), Triple(2, 2, 6), Triple(4, 1, 6)),
        arrayOf(Triple(1, 3, 7), Triple(6, 0, 7), Triple(3, 2, 7), Triple(0, 4, 7), Triple(5, 1, 7)),
        arrayOf(Triple(2, 3, 8), Triple(7, 0, 8), Triple(4, 2, 8), Triple(1, 4, 8), Triple(6, 1, 8)),
        arrayOf(Triple(3, 3, 8), Triple(0, 5, 8), Triple(8, 0, 10), Triple(5, 2, 10), Triple(2, 4, 10)),
        arrayOf(Triple(7, 1, 10), Triple(4, 3, 10), Triple(1, 5, 10), Triple(9, 0, 10), Triple(6, 2, 10)),
        arrayOf(Triple(3, 4, 10), Triple(0, 6, 10), Triple(8, 1, 10), Triple(5, 3, 10), Triple(2, 5, 10)),
        arrayOf(Triple(7, 2, 10), Triple(4, 4, 10), Triple(1, 6, 10), Triple(9, 1, 10), Triple(6, 3, 10)),
        arrayOf(Triple(0, 7, 10), Triple(8, 2, 10), Triple(5, 4, 10), Triple(2, 6, 10), Triple(7, 3, 10)),
    )

    /**
     * Does nothing when the game is disabled in the registry. A board of any size other than 25
     * counts as no board, so the session is reset first; an existing board is kept, so a closed
     * game resumes.
     */
    fun open(player: class_3222) {
        if (!ArcadeGameRegistry.isEnabled(ArcadeGame.VOLTORB_FLIP)) return
        val session = getSession(player)
        if (session.values.size != 5 * 5) session.reset()
        session.screenOpen = true
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenVoltorbFlipPacket())
        sendState(player)
    }

    /**
     * Input is handled in three states: no board (start or close), a won board (continue or cash
     * out), and a board being played or just lost. The win and no-board branches only send state
     * while the screen is still open, because closing already sent a QUIT state.
     */
    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        if (session.values.size != 5 * 5) {
            when (action) {
                ACTION_A -> startRun(player, session)
                ACTION_B, ACTION_QUIT -> closeScreen(player, session)
            }
            if (session.screenOpen) {
                sendState(player)
            }
            return
        }
        if (session.phase == PHASE_WIN) {
            when (action) {
                ACTION_A -> continueRun(session)
                ACTION_B, ACTION_QUIT -> endRun(player, session, payOut = true)
            }
            if (session.screenOpen) {
                sendState(player)
            }
            return
        }
        when (action) {
            ACTION_B, ACTION_QUIT -> {
                // Quitting after a loss ends the run and clears the session. Quitting mid-board
                // only closes the screen, so the board and winnings survive for a later open.
                if (session.phase == PHASE_LOSE) endRun(player, session, payOut = false) else closeScreen(player, session)
                return
            }
        }
        // During the loss delay, only quit actions from the branch above have any effect.
        if (session.phase != PHASE_PLAYING) {
            return
        }
        when (action) {
            ACTION_A -> activate(player, session, value)
            ACTION_LEFT -> move(player, session, -1, 0)
            ACTION_RIGHT -> move(player, session, 1, 0)
            ACTION_UP -> move(player, session, 0, -1)
            ACTION_DOWN -> move(player, session, 0, 1)
            ACTION_NOTE_PREV -> changeWriteValue(player, session, -1)
            ACTION_NOTE_NEXT -> changeWriteValue(player, session, 1)
        }
        sendState(player)
    }

    /**
     * A failed charge leaves level and winnings untouched and reports NO COINS. A successful one
     * starts a new run from level 1 with nothing banked.
     */
    private fun startRun(player: class_3222, session: VoltorbFlipSession) {
        val cost = entryCost()
        if (!CoinEconomy.consumeArcadeCoins(player, cost)) {
            session.phase = PHASE_READY
            sendState(player, "NO COINS")
            return
        }

        session.level = 1
        session.bankedWinnings = 0
        session.boardWinnings = 0
        session.winnings = 0
        newBoard(session)
    }

    fun tickAll(server: MinecraftServer) {
        SessionManager.forEachActiveSession(server, ArcadeGame.VOLTORB_FLIP, SESSION_TYPE) { player, session ->
            if (!session.screenOpen) return@forEachActiveSession
            session.tickCounter += 1
            // The pre-decrement means the run ends on the 14th open-screen tick after the loss,
            // and the last state sent before that shows resultTicks at 1.
            if (session.phase == PHASE_LOSE && --session.resultTicks <= 0) {
                endRun(player, session, payOut = false)
                return@forEachActiveSession
            }
            sendState(player)
        }
    }

    private fun move(player: class_3222, session: VoltorbFlipSession, dx: Int, dy: Int) {
        // Both axes are clamped to 0..4. A move into the edge changes nothing, and returning early
        // skips the scroll sound.
        val x = (session.cursorX + dx).coerceIn(0, 4)
        val y = (session.cursorY + dy).coerceIn(0, 4)
        if (x == session.cursorX && y == session.cursorY) return
        session.cursorX = x
        session.cursorY = y
        ArcadeSounds.play(player, ModSounds.VOLTORB_FLIP_SCROLL.get(), 0.7f, 1.0f)
    }

    private fun changeWriteValue(player: class_3222, session: VoltorbFlipSession, delta: Int) {
        // writeValue 0 means reveal mode; 1 to 4 pick which note mark the A action toggles.
        val next = (session.writeValue + delta).coerceIn(0, 4)
        if (next == session.writeValue) return
        session.writeValue = next
        ArcadeSounds.play(player, ModSounds.VOLTORB_FLIP_SELECT.get(), 0.7f, 1.0f)
    }

    private fun activate(player: class_3222, session: VoltorbFlipSession, requestedIndex: Int) {
        // A client index outside 0..24 falls back to the cursor. Either way the cursor moves to
        // the chosen cell, for example index 13 gives x 3, y 2.
        val index = if (requestedIndex in 0 until 5 * 5) {
            requestedIndex
        } else {
            session.cursorY * 5 + session.cursorX
        }
        session.cursorX = index % 5
        session.cursorY = index / 5

        // Revealed cells ignore both reveals and notes.
        if (session.shown[index]) return

        if (session.writeValue > 0) {
            // Each note value owns one bit, so writeValue 3 toggles bit value 4. Pressing again on
            // the same cell clears it.
            val bit = 1 shl (session.writeValue - 1)
            session.notes[index] = session.notes[index] xor bit
            ArcadeSounds.play(player, ModSounds.VOLTORB_FLIP_NOTE.get(), 0.7f, 1.0f)
            return
        }

        session.shown[index] = true
        val card = session.values[index]
        // A voltorb wipes this board's winnings and all banked winnings. The run stays in LOSE
        // until a quit or the tickAll countdown ends it.
        if (card == DUD) {
            session.bankedWinnings = 0
            session.boardWinnings = 0
            session.winnings = 0
            session.phase = PHASE_LOSE
            session.resultTicks = LOSS_RESULT_TICKS
            session.message = "LOSE"
            ArcadeSounds.play(player, ModSounds.VOLTORB_FLIP_EXPLOSION.get(), 0.8f, 1.0f)
            return
        }

        // The first revealed card sets the board total to its value, and later 2s and 3s multiply
        // it. Revealing 1, then 3, then 2 gives 1, 3, 6.
        session.boardWinnings = when {
            session.boardWinnings == 0 -> card
            card > 1 -> session.boardWinnings * card
            else -> session.boardWinnings
        }
        updateWinnings(session)
        ArcadeSounds.play(player, ModSounds.VOLTORB_FLIP_REVEAL.get(), 0.7f, 1.0f)

        // The board is won once every 2 and 3 is revealed; hidden 1s and voltorbs do not need to
        // be flipped.
        val hasHiddenDoubleOrTriple = session.values.indices.any { i ->
            !session.shown[i] && session.values[i] > 1
        }
        if (!hasHiddenDoubleOrTriple) {
            session.shown.replaceAll { true }
            // winnings already holds banked plus board, capped at MAX_WINNINGS, so banking it
            // carries the total into the next level.
            session.bankedWinnings = session.winnings
            session.boardWinnings = 0
            session.phase = PHASE_WIN
            session.resultTicks = WIN_RESULT_TICKS
            session.message = "WIN"
            MiniGamesArcade.LOGGER.info(
                "Voltorb Flip level win: player={}, level={}, winnings={}",
                player.method_5477().string,
                session.level,
                session.bankedWinnings,
            )
            ArcadeSounds.play(player, ModSounds.VOLTORB_FLIP_WIN.get(), 0.8f, 1.0f)
        }
    }

    private fun continueRun(session: VoltorbFlipSession) {
        // Levels stop at 8, the last row of spawnCounts; beyond that each board reuses the level 8
        // layouts.
        session.level = (session.level + 1).coerceAtMost(8)
        session.boardWinnings = 0
        session.winnings = session.bankedWinnings
        newBoard(session)
    }

    private fun endRun(player: class_3222, session: VoltorbFlipSession, payOut: Boolean) {
        // Only a cash-out after a win pays, clamped to 0..MAX_WINNINGS. A loss has already zeroed
        // bankedWinnings anyway.
        val payout = if (payOut) session.bankedWinnings.coerceIn(0, MAX_WINNINGS) else 0
        if (payout > 0) {
            CoinEconomy.giveArcadeCoins(player, payout)
            MiniGamesArcade.LOGGER.info(
                "Voltorb Flip payout: player={}, level={}, payout={}",
                player.method_5477().string,
                session.level,
                payout,
            )
        }
        session.screenOpen = false
        SessionManager.deactivateGame(player, ArcadeGame.VOLTORB_FLIP)
        // The QUIT state is sent before reset, so the client receives the final level and phase
        // rather than a cleared session.
        sendState(player, "QUIT")
        session.reset()
    }

    /**
     * Unlike endRun, this leaves the session untouched, so open later finds a full board and
     * resumes it.
     */
    private fun closeScreen(player: class_3222, session: VoltorbFlipSession) {
        session.screenOpen = false
        SessionManager.deactivateGame(player, ArcadeGame.VOLTORB_FLIP)
        sendState(player, "QUIT")
    }

    private fun updateWinnings(session: VoltorbFlipSession) {
        session.winnings = (session.bankedWinnings + session.boardWinnings).coerceAtMost(MAX_WINNINGS)
    }

    private fun newBoard(session: VoltorbFlipSession) {
        // All 25 cells start as 1. The layout only says how many voltorbs, 2s and 3s replace them.
        session.values = MutableList(5 * 5) { 1 }
        session.shown = MutableList(5 * 5) { false }
        session.notes = MutableList(5 * 5) { 0 }
        // One of the five layouts for the level is picked at random, with the level clamped to
        // 1..8 when indexing.
        val counts = spawnCounts[(session.level - 1).coerceIn(0, 7)].random(Random)
        // Voltorbs go down first, then 2s, then 3s; place only overwrites cells still holding 1,
        // so no two kinds overlap.
        place(session.values, DUD, counts.third)
        place(session.values, 2, counts.first)
        place(session.values, 3, counts.second)
        session.phase = PHASE_PLAYING
        session.resultTicks = 0
        session.message = "PLAY"
        session.cursorX = 2
        session.cursorY = 2
        session.writeValue = 0
        updateWinnings(session)
    }

    /**
     * The loop retries random cells until it finds a 1. It ends because the largest layout, level
     * 8's 0/7/10, uses 17 of the 25 cells.
     */
    private fun place(values: MutableList<Int>, value: Int, count: Int) {
        repeat(count) {
            var index: Int
            do {
                index = Random.nextInt(25)
            } while (values[index] != 1)
            values[index] = value
        }
    }

    private fun getSession(player: class_3222): VoltorbFlipSession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE)

    /**
     * A messageOverride replaces session.message only in this packet and is not stored. Without a
     * board, the values and line lists are sent empty.
     */
    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        val hasBoard = session.values.size == 5 * 5
        val publicValues = if (hasBoard) {
            // Hidden cells are sent as -1, so the client never sees an unrevealed card value.
            session.values.indices.map { i -> if (session.shown[i]) session.values[i] else -1 }
        } else emptyList()
        NetworkManager.sendToPlayer(
            player,
            VoltorbFlipStatePacket(
                session.winnings,
                CoinEconomy.countArcadeCoins(player),
                entryCost(),
                session.level,
                session.phase,
                session.cursorX,
                session.cursorY,
                session.writeValue,
                session.winnings,
                session.tickCounter,
                session.resultTicks,
                publicValues,
                session.notes,
                if (hasBoard) (0 until 5).map { countValue(session.values, it, true) } else emptyList(),
                if (hasBoard) (0 until 5).map { countVoltorbs(session.values, it, true) } else emptyList(),
                if (hasBoard) (0 until 5).map { countValue(session.values, it, false) } else emptyList(),
                if (hasBoard) (0 until 5).map { countVoltorbs(session.values, it, false) } else emptyList(),
                messageOverride ?: session.message,
            ),
        )
    }

    private fun countValue(values: List<Int>, line: Int, row: Boolean): Int =
        (0 until 5).sumOf { offset ->
            values[if (row) line * 5 + offset else offset * 5 + line].coerceAtLeast(0)
        }

    private fun countVoltorbs(values: List<Int>, line: Int, row: Boolean): Int =
        (0 until 5).count { offset ->
            values[if (row) line * 5 + offset else offset * 5 + line] == DUD
        }

    /**
     * The entry cost is read from config on every call, so both the charge and the cost shown in
     * state follow the current setting.
     */
    private fun entryCost(): Int = DefaultConfig.voltorbFlipCoinToPlay
}
