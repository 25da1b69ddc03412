/*
 * Runs a server-side roulette game for each player as a state machine with two entry points.
 * handleAction applies the client's button presses. tickAll advances the wheel, ball and result
 * timers each server tick for sessions whose screen is open, and pushes a full RouletteStatePacket
 * every tick. A round moves from table choice to selection to a spin, which may stick and be
 * carried free before the result shows, and repeats until a board of six balls ends. The outcome
 * is drawn and the stake charged when the spin starts. The ball animation is then steered to
 * finish on that chosen slot, and winnings are paid only when it lands, while squares hit earlier
 * on the board shape both the landing draw and the multipliers.
 */
package com.talvario.cobblemonminigames.games.roulette

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.ArcadeGameRegistry
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.roulette.debug.RouletteDebugActions
import com.talvario.cobblemonminigames.games.roulette.network.OpenRoulettePacket
import com.talvario.cobblemonminigames.games.roulette.network.RouletteStatePacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.talvario.cobblemonminigames.sound.ArcadeSounds
import dev.architectury.networking.NetworkManager
import kotlin.math.roundToInt
import kotlin.random.Random
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

/**
 * Roulette controller: the player first picks a table (bet size), then bets on
 * a Pokemon column, a color row or a single square. Vertical arrows move between
 * color rows and horizontal arrows move between columns. A column or row pays less
 * the more of its squares have already been hit, and nothing once all are hit.
 */
object RouletteController {

    /**
     * Passed both to getOrCreate in getSession and to forEachActiveSession in tickAll, with
     * RouletteSession's constructor as the factory.
     */
    private val SESSION_TYPE = SessionType(::RouletteSession)

    /**
     * Round states run TABLE_SELECT, SELECTING, SPINNING, then UNSTICK when the ball sticks, then
     * RESULT. After that the session returns to SELECTING, or to TABLE_SELECT once the board is
     * cleared. The value goes to the client in every state packet.
     */
    const val STATE_TABLE_SELECT = -1
    const val STATE_SELECTING = 0
    const val STATE_SPINNING = 1
    const val STATE_RESULT = 2
    const val STATE_UNSTICK = 3

    /**
     * Action codes arrive from the client through handleAction, and RouletteDebugActions gets the
     * first look at each code before these are dispatched.
     */
    const val ACTION_A = 0
    const val ACTION_QUIT = 1
    const val ACTION_UP = 2
    const val ACTION_DOWN = 3
    const val ACTION_LEFT = 4
    const val ACTION_RIGHT = 5
    const val ACTION_BET_UP = 6
    const val ACTION_BET_DOWN = 7
    const val ACTION_SELECT_TABLE = 8

    /**
     * A board takes six balls. hitSquares has one entry per ball, and the board goes back to table
     * select once ballNum reaches this count.
     */
    const val BALLS_PER_ROUND = 6
    /**
     * Selection ids 1–4 are Pokemon columns and 5, 10 and 15 are color rows. A square is row plus
     * column, so rows are spaced five apart to keep every id distinct: ROW_GREEN 10 + COL_SKITTY 3
     * = 13. Zero marks an empty hitSquares entry or no winning square.
     */
    const val SELECTION_NONE = 0
    const val COL_WYNAUT = 1
    const val COL_AZURILL = 2
    const val COL_SKITTY = 3
    const val COL_MAKUHITA = 4
    const val ROW_ORANGE = 5
    const val SQU_ORANGE_WYNAUT = ROW_ORANGE + COL_WYNAUT
    const val SQU_ORANGE_AZURILL = ROW_ORANGE + COL_AZURILL
    const val SQU_ORANGE_SKITTY = ROW_ORANGE + COL_SKITTY
    const val SQU_ORANGE_MAKUHITA = ROW_ORANGE + COL_MAKUHITA
    const val ROW_GREEN = 10
    const val SQU_GREEN_WYNAUT = ROW_GREEN + COL_WYNAUT
    const val SQU_GREEN_AZURILL = ROW_GREEN + COL_AZURILL
    const val SQU_GREEN_SKITTY = ROW_GREEN + COL_SKITTY
    const val SQU_GREEN_MAKUHITA = ROW_GREEN + COL_MAKUHITA
    const val ROW_PURPLE = 15
    const val SQU_PURPLE_WYNAUT = ROW_PURPLE + COL_WYNAUT
    const val SQU_PURPLE_AZURILL = ROW_PURPLE + COL_AZURILL
    const val SQU_PURPLE_SKITTY = ROW_PURPLE + COL_SKITTY
    const val SQU_PURPLE_MAKUHITA = ROW_PURPLE + COL_MAKUHITA

    /**
     * Twelve slots of 30 degrees cover the whole wheel. A slot's ball position is slot * 30 +
     * SLOT_MIDPOINT in wheel-relative degrees, so slot 3 sits at 104.
     */
    private const val NUM_SLOTS = 12
    private const val DEGREES_PER_SLOT = 30
    /**
     * isServiceDay treats every day number divisible by this as a service day, which swaps the
     * right table's bet for the service-day bet.
     */
    private const val SERVICE_DAY_PERIOD_DAYS = 7L
    const val SLOT_MIDPOINT = 14

    private const val WHEEL_SPEED = 1 // degrees per wheel step
    /**
     * A spin lasts 150 ticks, the result shows for 80 ticks and an unstick lasts 110 ticks. During
     * an unstick the ball is carried from the wedge to its target only between ticks 60 and 90.
     */
    private const val SPIN_DURATION_TICKS = 150
    private const val RESULT_TICKS = 80
    private const val UNSTICK_DURATION_TICKS = 110
    private const val UNSTICK_CARRY_START = 60
    private const val UNSTICK_CARRY_END = 90
    /**
     * The ball starts at radius 68 and closes to 30 when it lands, or to 35 when it stops stuck on
     * a wedge. During an unstick it shrinks from 35 to 30.
     */
    private const val LANDED_BALL_DISTANCE = 30
    private const val STUCK_BALL_DISTANCE = 35

    // Square id held by each wheel slot, indexed by slot.
    private val rouletteSlots = intArrayOf(6, 12, 18, 9, 11, 17, 8, 14, 16, 7, 13, 19)
    /**
     * These bets are read from DefaultConfig on every access rather than captured once, so a
     * config change applies at the next read. MIN_BET is the left table's bet.
     */
    private val LEFT_TABLE_BET get() = DefaultConfig.rouletteLeftTableBet
    private val RIGHT_TABLE_BET get() = DefaultConfig.rouletteRightTableBet
    private val SERVICE_DAY_RIGHT_TABLE_BET get() = DefaultConfig.rouletteServiceDayBet
    private val MIN_BET get() = LEFT_TABLE_BET

    /**
     * A new board is prepared only when hasActiveRound is false, so reopening mid-board resumes
     * the same hits, ball count and state. The service-day flag is refreshed only at that point. A
     * stored bet that is no longer a table option falls back to the left table's bet.
     */
    fun open(player: class_3222) {
        if (!ArcadeGameRegistry.isEnabled(ArcadeGame.ROULETTE)) return
        val session = getSession(player)
        if (!hasActiveRound(session)) {
            session.serviceDay = isServiceDay(player)
            if (session.bet !in betOptions(session)) session.bet = LEFT_TABLE_BET
            enterTableSelect(session)
        }
        session.screenOpen = true
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenRoulettePacket())
        sendState(player)
    }

    /**
     * Debug actions are checked first and, when handled, skip the normal dispatch after a state
     * push. Up/left and right/down both go to moveSelection, which tells them apart by the action
     * code. value is used only as the table index for ACTION_SELECT_TABLE.
     */
    fun handleAction(player: class_3222, action: Int, value: Int = 0) {
        val session = getSession(player)
        if (RouletteDebugActions.handle(action, session, rouletteSlots, { resetRoundCursor(session, it) })) {
            sendState(player)
            return
        }
        when (action) {
            ACTION_A -> handleA(player, session)
            ACTION_QUIT -> {
                // The reset condition is captured before deactivation, so only a screen showing
                // the final result of a cleared board is reset. The reset runs after the QUIT
                // packet, so that packet still carries the board as it was.
                val resetAfterClose = session.state == STATE_RESULT && isBoardCleared(session)
                session.screenOpen = false
                SessionManager.deactivateGame(player, ArcadeGame.ROULETTE)
                sendState(player, "QUIT")
                if (resetAfterClose) {
                    session.serviceDay = isServiceDay(player)
                    if (session.bet !in betOptions(session)) {
                        session.bet = LEFT_TABLE_BET
                    }
                    enterTableSelect(session)
                }
            }
            ACTION_LEFT, ACTION_UP -> moveSelection(player, session, action)
            ACTION_RIGHT, ACTION_DOWN -> moveSelection(player, session, action)
            ACTION_BET_UP -> adjustBet(player, session, 1)
            ACTION_BET_DOWN -> adjustBet(player, session, -1)
            ACTION_SELECT_TABLE -> selectTable(player, session, value)
        }
    }

    /**
     * Cycles through the table bets the player can afford. available is floored at MIN_BET, so the
     * left table stays listed even when the player is short; confirmTable rejects it later. With
     * options [left, right] and the bet at left, delta +1 gives index 1 and delta -1 gives
     * floorMod(-1, 2) = 1, so either direction toggles. When only one option remains the bet
     * cannot change, and the disabled sound plays.
     */
    private fun adjustBet(player: class_3222, session: RouletteSession, delta: Int) {
        if (session.state != STATE_TABLE_SELECT || session.spinning) return
        val available = CoinEconomy.countArcadeCoins(player).coerceAtLeast(MIN_BET.toLong())
        val options = betOptions(session).filter { it <= available }.ifEmpty { listOf(MIN_BET) }
        // A bet that is not among the affordable options is treated as sitting at index 0.
        val index = options.indexOf(session.bet).takeIf { it >= 0 } ?: 0
        val newBet = options[floorMod(index + delta, options.size)]
        if (newBet == session.bet) {
            ArcadeSounds.play(player, ModSounds.DISABLED_BUTTON.get(), 0.8f, 0.9f)
            sendState(player)
            return
        }
        session.bet = newBet
        session.specialMode = session.bet != LEFT_TABLE_BET
        session.message = "BET ${session.bet}"
        ArcadeSounds.play(player, ModSounds.ROULETTE_SELECT.get(), 1f, 1f)
        sendState(player)
    }

    /**
     * Table index 0 picks the left table. Any other index picks the second option, or the only
     * option when both bets clamp to the same value and betOptions holds a single entry.
     * Confirmation then runs the same coin check as pressing A.
     */
    private fun selectTable(player: class_3222, session: RouletteSession, tableIndex: Int) {
        if (session.state != STATE_TABLE_SELECT || session.spinning) return
        val options = betOptions(session)
        session.bet = if (tableIndex == 0) options.first() else options.getOrNull(1) ?: options.last()
        session.specialMode = session.bet != LEFT_TABLE_BET
        confirmTable(player, session)
    }

    /**
     * Given to RouletteDebugActions as a callback. It returns the session to SELECTING with the
     * result fields cleared, and leaves hitSquares and ballNum untouched.
     */
    private fun resetRoundCursor(session: RouletteSession, message: String) {
        session.state = STATE_SELECTING
        session.spinning = false
        session.winningSquare = SELECTION_NONE
        session.wonBet = false
        session.score = 0
        session.selectionId = preferredAvailableSelection(session)
        session.lastSelectionId = session.selectionId
        session.multiplier = multiplierFor(session, session.selectionId)
        session.message = message
    }

    /**
     * Sessions whose screen is closed are skipped, so their wheel and any spin in progress stay
     * frozen until open sets screenOpen again. Every ticked session gets a full state packet on
     * every tick.
     */
    fun tickAll(server: MinecraftServer) {
        SessionManager.forEachActiveSession(server, ArcadeGame.ROULETTE, SESSION_TYPE) { player, session ->
            if (!session.screenOpen) return@forEachActiveSession
            tick(player, session)
            sendState(player)
        }
    }

    /**
     * A acts only in the two idle states. Presses during spinning, unstick or result are ignored.
     */
    private fun handleA(player: class_3222, session: RouletteSession) {
        when (session.state) {
            STATE_TABLE_SELECT -> confirmTable(player, session)
            STATE_SELECTING -> startSpin(player, session)
        }
    }

    /**
     * Checks the balance without charging it, since coins are taken only when a spin starts. On
     * success the cursor returns to the last selection if it still pays, otherwise to the first
     * unhit square.
     */
    private fun confirmTable(player: class_3222, session: RouletteSession) {
        if (CoinEconomy.countArcadeCoins(player) < session.bet) {
            session.message = "NO COINS"
            ArcadeSounds.play(player, ModSounds.DISABLED_BUTTON.get(), 1f, 1f)
            sendState(player)
            return
        }
        session.state = STATE_SELECTING
        session.selectionId = preferredAvailableSelection(session)
        session.lastSelectionId = session.selectionId
        session.multiplier = multiplierFor(session, session.selectionId)
        session.message = "SELECT BET"
        ArcadeSounds.play(player, ModSounds.ROULETTE_SELECT.get(), 1f, 1f)
        sendState(player)
    }

    /**
     * Refuses a spin while one is running, or when the selection can no longer pay: a fully hit
     * column, row or square. The outcome is fixed here, before any animation. resolveLanding picks
     * the slot, that slot's square decides win or loss, and the payout is worked out now, though
     * coins are paid only in landBall.
     */
    private fun startSpin(player: class_3222, session: RouletteSession) {
        if (session.spinning || isSelectionHit(session, session.selectionId)) {
            ArcadeSounds.play(player, ModSounds.ROULETTE_BOO.get(), 1f, 1f)
            return
        }
        // The charge is clamped to 1..999,999,999. If consumption fails, nothing else in the
        // session changes.
        val cost = session.bet.coerceIn(1, 999_999_999)
        if (!CoinEconomy.consumeArcadeCoins(player, cost)) {
            session.message = "NO COINS"
            ArcadeSounds.play(player, ModSounds.DISABLED_BUTTON.get(), 1f, 1f)
            sendState(player)
            return
        }

        // Recomputed from the current hits so the payout matches the board at the moment of the
        // bet.
        session.multiplier = multiplierFor(session, session.selectionId)
        val landing = resolveLanding(session)
        session.targetSlot = landing.targetSlot
        session.stuckSlot = landing.stuckSlot
        session.stuckRight = landing.stuckRight
        session.ballStuck = landing.ballStuck
        session.useTaillow = landing.useTaillow
        session.winningSquare = rouletteSlots[session.targetSlot]
        session.wonBet = isHitInSelection(session.winningSquare, session.selectionId)
        // The payout is stake times multiplier in Long arithmetic, capped to fit an Int. For
        // example, a bet of 100 on a square pays 100 * 12 = 1,200.
        session.score = if (session.wonBet) {
            (cost.toLong() * session.multiplier).coerceAtMost(999_999_999L).toInt()
        } else {
            0
        }
        session.spinTicks = 0
        session.resultTicks = 0
        session.unstickTicks = 0
        // Every spin starts the ball at radius 68, at one of four start angles picked by the
        // running ball count.
        session.ballDistance = 68
        session.ballAngle = startingBallAngle(session.totalBallNum)
        session.state = STATE_SPINNING
        session.spinning = true
        session.message = "ROLLING"
        ArcadeSounds.play(player, ModSounds.SLOT_BET.get(), 1f, 1f)
        MiniGamesArcade.LOGGER.info(
            "Roulette bet: player=${player.method_5477().string}, selection=${session.selectionId}, cost=$cost, multiplier=${session.multiplier}, target=${session.winningSquare}, won=${session.wonBet}, score=${session.score}, special=${session.specialMode}, stuck=${session.ballStuck}",
        )
        sendState(player)
    }

    /**
     * The wheel turns first, so the spin and unstick steps below read this tick's wheelAngle.
     */
    private fun tick(player: class_3222, session: RouletteSession) {
        tickWheel(session)
        when (session.state) {
            STATE_SPINNING -> tickSpin(player, session)
            STATE_UNSTICK -> tickUnstick(player, session)
            STATE_RESULT -> tickResult(player, session)
        }
    }

    /**
     * The post-increment comparison makes the wheel step once every delay + 1 ticks. That is every
     * 3 ticks while idle, every 2 during a left-table round and every tick otherwise. Each step
     * lowers the angle by WHEEL_SPEED, wrapped into 0..359.
     */
    private fun tickWheel(session: RouletteSession) {
        val delay = if (session.state == STATE_TABLE_SELECT || session.state == STATE_SELECTING) {
            2
        } else if (session.bet == LEFT_TABLE_BET) {
            1
        } else {
            0
        }
        if (session.wheelDelayTimer++ >= delay) {
            session.wheelDelayTimer = 0
            session.wheelAngle = floorMod(session.wheelAngle - WHEEL_SPEED, 360)
        }
    }

    /**
     * Eases the ball from its start angle onto the target with a cubic ease-out. The landing point
     * is the target's wheel-relative angle plus the wheel angle projected for the spin's last
     * tick, so ball and slot meet at the end. At tick 75, progress is 0.5 and eased is 1 - 0.5³ =
     * 0.875. A landing ball's radius is then 68 - 38 * 0.875 = 34.75, which rounds to 35.
     */
    private fun tickSpin(player: class_3222, session: RouletteSession) {
        session.spinTicks++
        val progress = (session.spinTicks.toFloat() / SPIN_DURATION_TICKS).coerceIn(0f, 1f)
        val eased = 1f - (1f - progress) * (1f - progress) * (1f - progress)
        val startAngle = startingBallAngle(session.totalBallNum)
        val targetWheelAngle = if (session.ballStuck) stuckWedgeAngle(session) else session.targetSlot * DEGREES_PER_SLOT + SLOT_MIDPOINT
        val targetScreenAngle = floorMod(finalWheelAngleForSpin(session) + targetWheelAngle, 360)
        // Two full turns plus the forward distance to the target, so the ball travels 720 to 1,079
        // degrees and reaches targetScreenAngle exactly when eased hits 1.
        val travel = 720 + floorMod(targetScreenAngle - startAngle, 360)
        session.ballAngle = floorMod(startAngle + (travel * eased).roundToInt(), 360)
        val endRadius = if (session.ballStuck) STUCK_BALL_DISTANCE else LANDED_BALL_DISTANCE
        session.ballDistance = (68 - (68 - endRadius) * eased).roundToInt()

        // At the end a stuck ball hands over to STATE_UNSTICK with spinning still true; otherwise
        // it lands at once.
        if (session.spinTicks >= SPIN_DURATION_TICKS) {
            if (session.ballStuck) {
                session.state = STATE_UNSTICK
                session.unstickTicks = 0
                ArcadeSounds.play(player, ModSounds.ROULETTE_STUCK.get(), 1f, 1f)
            } else {
                landBall(player, session)
            }
        }
    }

    /**
     * The ball rides the wheel. Its screen angle is wheelAngle plus a wheel-relative angle that
     * moves from the stuck wedge to the target's centre along the shorter way round. Stuck on slot
     * 3's right edge gives 104 + 15 = 119, and target slot 6 gives 194, so delta is 75. At unstick
     * tick 72, carry is 12 / 30 = 0.4, putting the ball 30 degrees past the wedge at radius 33.
     */
    private fun tickUnstick(player: class_3222, session: RouletteSession) {
        session.unstickTicks++
        val startAngle = stuckWedgeAngle(session)
        val endAngle = session.targetSlot * DEGREES_PER_SLOT + SLOT_MIDPOINT
        // A signed shortest turn: a forward difference over 180 is taken backwards, so 300 becomes
        // -60.
        val delta = floorMod(endAngle - startAngle, 360).let { if (it > 180) it - 360 else it }
        val carry = when {
            session.unstickTicks <= UNSTICK_CARRY_START -> 0f
            session.unstickTicks >= UNSTICK_CARRY_END -> 1f
            else -> (session.unstickTicks - UNSTICK_CARRY_START).toFloat() / (UNSTICK_CARRY_END - UNSTICK_CARRY_START)
        }
        session.ballAngle = floorMod(session.wheelAngle + startAngle + (delta * carry).roundToInt(), 360)
        session.ballDistance = (STUCK_BALL_DISTANCE + -5 * carry).roundToInt()

        if (session.unstickTicks >= UNSTICK_DURATION_TICKS) {
            landBall(player, session)
        }
    }

    /**
     * Returns the wheel-relative angle of the stuck slot's edge, which is its centre plus or minus
     * half a slot. It is the right edge when stuckRight is true.
     */
    private fun stuckWedgeAngle(session: RouletteSession): Int {
        val center = session.stuckSlot * DEGREES_PER_SLOT + SLOT_MIDPOINT
        return center + if (session.stuckRight) DEGREES_PER_SLOT / 2 else -(DEGREES_PER_SLOT / 2)
    }

    /**
     * Projects the WHEEL_SPEED steps tickWheel takes in the remaining ticks: one per tick, or one
     * every second tick on the left table. Example: wheelAngle 10 with 100 steps left gives 270.
     */
    private fun finalWheelAngleForSpin(session: RouletteSession): Int {
        val remainingTicks = (SPIN_DURATION_TICKS - session.spinTicks).coerceAtLeast(0)
        val ticksPerStep = if (session.bet == LEFT_TABLE_BET) 2 else 1
        // The pending wheelDelayTimer is counted with the remaining ticks, so a left-table step
        // already under way is included in the projection.
        return floorMod(session.wheelAngle - WHEEL_SPEED * ((remainingTicks + session.wheelDelayTimer) / ticksPerStep), 360)
    }

    /**
     * Finishes a throw by snapping the ball to the target slot's centre on the current wheel. It
     * records the winning square and advances both ball counters. The coin payout happens only
     * here, after the animation, and only when score is positive. A win at multiplier 12 is
     * reported as a jackpot; that covers any square, or a column or row one hit short of full.
     */
    private fun landBall(player: class_3222, session: RouletteSession) {
        session.spinning = false
        session.ballStuck = false
        session.state = STATE_RESULT
        session.resultTicks = 0
        session.ballAngle = floorMod(session.wheelAngle + session.targetSlot * DEGREES_PER_SLOT + SLOT_MIDPOINT, 360)
        session.ballDistance = LANDED_BALL_DISTANCE
        // ballNum indexes the six-entry hitSquares list, which enterTableSelect recreates while
        // resetting ballNum to 0. totalBallNum is never reset in this object and keeps cycling the
        // start angle across boards.
        session.hitSquares[session.ballNum] = session.winningSquare
        session.ballNum++
        session.totalBallNum++
        session.message = if (session.wonBet) {
            if (session.multiplier == 12) "JACKPOT" else "HIT"
        } else {
            "MISS"
        }
        ArcadeSounds.play(player, ModSounds.ROULETTE_BALL_LAND.get(), 1f, 1f)
        if (session.score > 0) {
            CoinEconomy.giveArcadeCoins(player, session.score)
            ArcadeSounds.play(player, if (session.multiplier == 12) ModSounds.SLOT_JACKPOT.get() else ModSounds.SLOT_WIN.get(), 1f, 1f)
            MiniGamesArcade.LOGGER.info(
                "Roulette payout: player=${player.method_5477().string}, bet=${session.bet}, multiplier=${session.multiplier}, payout=${session.score}",
            )
        } else {
            ArcadeSounds.play(player, ModSounds.ROULETTE_FAIL.get(), 0.65f, 1f)
        }
    }

    /**
     * After RESULT_TICKS ticks of showing the result, the round moves on by itself.
     */
    private fun tickResult(player: class_3222, session: RouletteSession) {
        session.resultTicks++
        if (session.resultTicks >= RESULT_TICKS) advanceAfterResult(player, session)
    }

    /**
     * Once six balls are thrown or no unhit square remains, the board goes back to table select
     * with the service day and bet rechecked. Otherwise a new selection starts on the same board.
     * The stored multiplier is not refreshed on this path, but sendState recomputes it for every
     * packet.
     */
    private fun advanceAfterResult(player: class_3222, session: RouletteSession) {
        if (session.state != STATE_RESULT) return
        if (isBoardCleared(session)) {
            session.serviceDay = isServiceDay(player)
            if (session.bet !in betOptions(session)) {
                session.bet = LEFT_TABLE_BET
            }
            enterTableSelect(session)
            session.message = "BOARD CLEARED"
            sendState(player)
            return
        }
        session.state = STATE_SELECTING
        session.spinning = false
        session.score = 0
        session.winningSquare = SELECTION_NONE
        session.wonBet = false
        session.selectionId = preferredAvailableSelection(session)
        session.lastSelectionId = session.selectionId
        session.message = "SELECT BET"
        sendState(player)
    }

    /**
     * In table select the arrows change the bet. In selection they move the cursor, but only while
     * no spin is active. The cursor may land on a fully hit column, row or square, which then
     * shows a multiplier of 0 and is refused by startSpin.
     */
    private fun moveSelection(player: class_3222, session: RouletteSession, action: Int) {
        if (session.state == STATE_TABLE_SELECT) {
            when (action) {
                ACTION_UP, ACTION_RIGHT -> adjustBet(player, session, 1)
                ACTION_DOWN, ACTION_LEFT -> adjustBet(player, session, -1)
            }
            return
        }
        if (session.state != STATE_SELECTING || session.spinning) return
        val old = session.selectionId
        session.selectionId = when (action) {
            ACTION_UP -> moveVertical(session.selectionId, -1)
            ACTION_DOWN -> moveVertical(session.selectionId, 1)
            ACTION_LEFT -> moveHorizontal(session.selectionId, -1)
            ACTION_RIGHT -> moveHorizontal(session.selectionId, 1)
            else -> session.selectionId
        }
        if (session.selectionId != old) {
            session.lastSelectionId = session.selectionId
            session.multiplier = multiplierFor(session, session.selectionId)
            session.message = "SELECT BET"
            ArcadeSounds.play(player, ModSounds.ROULETTE_SELECT.get(), 0.7f, 1f)
            sendState(player)
        }
    }

    /**
     * Picks the slot the ball ends in while steering away from slots whose square is already hit.
     * A free random slot is kept; otherwise the ball falls one slot right or left. If that is hit
     * too, the ball sticks on the first slot's edge and is carried to a free slot 2 to 5 ahead, or
     * 2 to 11 in special mode, or any free slot. With no free slot at all, the draw is
     * unrestricted.
     */
    private fun resolveLanding(session: RouletteSession): Landing {
        val hitSlots = rouletteSlots.indices.filter { session.hitSquares.contains(rouletteSlots[it]) }.toSet()
        val freeSlots = rouletteSlots.indices.filterNot(hitSlots::contains)

        // A pending forced stick is used up even when forceStuckLanding cannot build one, in which
        // case the normal draw follows.
        if (session.debug.forceStuck) {
            session.debug.reset()
            forceStuckLanding(session, hitSlots, freeSlots)?.let { return it }
        }
        if (freeSlots.isEmpty()) return Landing(Random.nextInt(NUM_SLOTS), false, 0, false, false)

        val initialSlot = Random.nextInt(NUM_SLOTS)
        if (initialSlot !in hitSlots) return Landing(initialSlot, false, 0, false, false)

        val fallRight = Random.nextBoolean()
        // Neighbours wrap around the wheel, so falling left from slot 0 gives slot 11.
        val adjacent = if (fallRight) (initialSlot + 1) % NUM_SLOTS else (initialSlot + NUM_SLOTS - 1) % NUM_SLOTS
        if (adjacent !in hitSlots) return Landing(adjacent, false, 0, false, false)

        val maxCandidateDistance = if (session.specialMode) 12 else 6
        val candidates = (2 until maxCandidateDistance)
            .map { (initialSlot + it) % NUM_SLOTS }
            .filterNot(hitSlots::contains)
        val finalSlot = candidates.randomOrNull() ?: freeSlots.random()
        return Landing(finalSlot, true, initialSlot, fallRight, Random.nextBoolean())
    }

    /**
     * Builds a stuck landing on the right edge of the first hit slot, in set iteration order,
     * whose right neighbour is also hit. It then picks the final slot the same way resolveLanding
     * does. Returns null when no such pair or no free slot exists.
     */
    private fun forceStuckLanding(
        session: RouletteSession,
        hitSlots: Set<Int>,
        freeSlots: List<Int>,
    ): Landing? {
        if (freeSlots.isEmpty()) return null
        val initialSlot = hitSlots.firstOrNull { hitSlots.contains((it + 1) % NUM_SLOTS) } ?: return null
        val maxCandidateDistance = if (session.specialMode) 12 else 6
        val candidates = (2 until maxCandidateDistance)
            .map { (initialSlot + it) % NUM_SLOTS }
            .filterNot(hitSlots::contains)
        val finalSlot = candidates.randomOrNull() ?: freeSlots.random()
        return Landing(finalSlot, true, initialSlot, true, Random.nextBoolean())
    }

    /**
     * Rotates the starting angle through 0, 180, 90 and 270 by the running ball count, so the
     * fifth throw overall (count 4) starts at 0 again.
     */
    private fun startingBallAngle(totalBallNum: Int): Int {
        return when (totalBallNum % 4) {
            0 -> 0
            1 -> 180
            2 -> 90
            else -> 270
        }
    }

    private fun firstAvailableSquare(session: RouletteSession): Int =
        availableSquareIds(session).firstOrNull() ?: SQU_ORANGE_WYNAUT

    /**
     * Keeps the last selection if it still pays, otherwise falls back to the first unhit square,
     * or to orange-Wynaut when none is left.
     */
    private fun preferredAvailableSelection(session: RouletteSession): Int {
        val preferred = session.lastSelectionId
        return if (preferred != SELECTION_NONE && !isSelectionHit(session, preferred)) preferred else firstAvailableSquare(session)
    }

    /**
     * Scans ids 6..19 and drops the row ids 10 and 15 as well as hit squares, leaving the twelve
     * squares minus those already hit.
     */
    private fun availableSquareIds(session: RouletteSession): List<Int> =
        (SQU_ORANGE_WYNAUT..SQU_PURPLE_MAKUHITA).filterNot { it in listOf(ROW_GREEN, ROW_PURPLE) || session.hitSquares.contains(it) }

    /**
     * A board is cleared after six balls, or when every square has been hit.
     */
    private fun isBoardCleared(session: RouletteSession): Boolean =
        session.ballNum >= BALLS_PER_ROUND || availableSquareIds(session).isEmpty()

    /**
     * A column counts as hit only when all three of its squares are, and a row when all four are.
     * These are exactly the cases where multiplierFor returns 0.
     */
    private fun isSelectionHit(session: RouletteSession, selectionId: Int): Boolean {
        if (selectionId in COL_WYNAUT..COL_MAKUHITA) return colorRows().all { row -> session.hitSquares.contains(squareId(row, selectionId)) }
        if (selectionId == ROW_ORANGE || selectionId == ROW_GREEN || selectionId == ROW_PURPLE) {
            return pokeColumns().all { col -> session.hitSquares.contains(squareId(selectionId, col)) }
        }
        return selectionId in session.hitSquares
    }

    /**
     * hit is a square id from rouletteSlots. A column or row bet wins when the square lies in it,
     * and a square bet wins only on an exact match.
     */
    private fun isHitInSelection(hit: Int, selectionId: Int): Boolean {
        if (selectionId in COL_WYNAUT..COL_MAKUHITA) return colOf(hit) == selectionId
        if (selectionId == ROW_ORANGE || selectionId == ROW_GREEN || selectionId == ROW_PURPLE) return rowOf(hit) == selectionId
        return hit == selectionId
    }

    /**
     * The payout factor grows as a line fills up. A column uses multipliers[hits + 2], giving 4, 6
     * and 12 for 0, 1 and 2 hits. A row uses multipliers[hits + 1], giving 3, 4, 6 and 12 for 0 to
     * 3 hits. A full line or a hit square pays 0, so a column with one hit pays 6 times the bet
     * and an unhit square pays 12.
     */
    private fun multiplierFor(session: RouletteSession, selectionId: Int): Int {
        val multipliers = intArrayOf(0, 3, 4, 6, 12)
        return when {
            selectionId in COL_WYNAUT..COL_MAKUHITA -> {
                val hits = colorRows().count { session.hitSquares.contains(squareId(it, selectionId)) }
                if (hits >= 3) 0 else multipliers[hits + 2]
            }
            selectionId == ROW_ORANGE || selectionId == ROW_GREEN || selectionId == ROW_PURPLE -> {
                val hits = pokeColumns().count { session.hitSquares.contains(squareId(selectionId, it)) }
                if (hits >= 4) 0 else multipliers[hits + 1]
            }
            else -> if (selectionId in session.hitSquares) 0 else 12
        }
    }

    /**
     * Grid coordinates put column headers on y = 0 and row headers on x = 0. In the row-header
     * column, vertical moves cycle rows 1–3 only, since (0, 0) holds no selection. Elsewhere they
     * cycle 0–3, passing through the column header. For example, orange-Skitty (3, 1) moved up
     * becomes COL_SKITTY.
     */
    private fun moveVertical(selectionId: Int, delta: Int): Int {
        val (x, y) = coordOf(selectionId)
        if (x == 0) {
            val rows = intArrayOf(1, 2, 3)
            return selectionFrom(0, rows[floorMod(rows.indexOf(y) + delta, rows.size)])
        }
        val rows = intArrayOf(0, 1, 2, 3)
        return selectionFrom(x, rows[floorMod(rows.indexOf(y) + delta, rows.size)])
    }

    /**
     * The header row cycles columns 1–4, and other rows cycle 0–4 through their row header. For
     * example, orange-Wynaut (1, 1) moved left becomes ROW_ORANGE, and moving left again wraps to
     * orange-Makuhita.
     */
    private fun moveHorizontal(selectionId: Int, delta: Int): Int {
        val (x, y) = coordOf(selectionId)
        if (y == 0) {
            val cols = intArrayOf(1, 2, 3, 4)
            return selectionFrom(cols[floorMod(cols.indexOf(x) + delta, cols.size)], 0)
        }
        val cols = intArrayOf(0, 1, 2, 3, 4)
        return selectionFrom(cols[floorMod(cols.indexOf(x) + delta, cols.size)], y)
    }

    /**
     * Maps an id to (x, y) grid coordinates. Unknown ids, including 0, map to the orange-Wynaut
     * square at (1, 1).
     */
    private fun coordOf(selectionId: Int): Pair<Int, Int> {
        return when {
            selectionId in COL_WYNAUT..COL_MAKUHITA -> selectionId to 0
            selectionId == ROW_ORANGE -> 0 to 1
            selectionId == ROW_GREEN -> 0 to 2
            selectionId == ROW_PURPLE -> 0 to 3
            selectionId in SQU_ORANGE_WYNAUT..SQU_ORANGE_MAKUHITA -> colOf(selectionId) to 1
            selectionId in SQU_GREEN_WYNAUT..SQU_GREEN_MAKUHITA -> colOf(selectionId) to 2
            selectionId in SQU_PURPLE_WYNAUT..SQU_PURPLE_MAKUHITA -> colOf(selectionId) to 3
            else -> 1 to 1
        }
    }

    /**
     * The inverse of coordOf, with coordinates clamped into the grid.
     */
    private fun selectionFrom(x: Int, y: Int): Int {
        return when {
            y == 0 -> x.coerceIn(COL_WYNAUT, COL_MAKUHITA)
            x == 0 -> colorRows()[y.coerceIn(1, 3) - 1]
            else -> squareId(colorRows()[y.coerceIn(1, 3) - 1], x.coerceIn(COL_WYNAUT, COL_MAKUHITA))
        }
    }

    /**
     * Squares and row ids give their row; any other id falls back to orange.
     */
    private fun rowOf(selectionId: Int): Int {
        return when {
            selectionId in SQU_ORANGE_WYNAUT..SQU_ORANGE_MAKUHITA -> ROW_ORANGE
            selectionId in SQU_GREEN_WYNAUT..SQU_GREEN_MAKUHITA -> ROW_GREEN
            selectionId in SQU_PURPLE_WYNAUT..SQU_PURPLE_MAKUHITA -> ROW_PURPLE
            selectionId == ROW_ORANGE || selectionId == ROW_GREEN || selectionId == ROW_PURPLE -> selectionId
            else -> ROW_ORANGE
        }
    }

    /**
     * Squares and column ids give their column; any other id falls back to Wynaut.
     */
    private fun colOf(selectionId: Int): Int {
        return when (selectionId) {
            COL_WYNAUT, COL_AZURILL, COL_SKITTY, COL_MAKUHITA -> selectionId
            SQU_ORANGE_WYNAUT, SQU_GREEN_WYNAUT, SQU_PURPLE_WYNAUT -> COL_WYNAUT
            SQU_ORANGE_AZURILL, SQU_GREEN_AZURILL, SQU_PURPLE_AZURILL -> COL_AZURILL
            SQU_ORANGE_SKITTY, SQU_GREEN_SKITTY, SQU_PURPLE_SKITTY -> COL_SKITTY
            SQU_ORANGE_MAKUHITA, SQU_GREEN_MAKUHITA, SQU_PURPLE_MAKUHITA -> COL_MAKUHITA
            else -> COL_WYNAUT
        }
    }

    /**
     * For example, ROW_PURPLE 15 + COL_AZURILL 2 = 17.
     */
    private fun squareId(row: Int, col: Int): Int = row + col

    private fun colorRows(): IntArray = intArrayOf(ROW_ORANGE, ROW_GREEN, ROW_PURPLE)

    private fun pokeColumns(): IntArray =
        intArrayOf(COL_WYNAUT, COL_AZURILL, COL_SKITTY, COL_MAKUHITA)

    /**
     * Sessions are kept by SessionManager under the player's uuid and created on first use.
     */
    private fun getSession(player: class_3222): RouletteSession {
        val uuid = player.method_5667()
        return SessionManager.getOrCreate(uuid, SESSION_TYPE)
    }

    /**
     * Starts a fresh board: it clears the six hit entries to SELECTION_NONE, zeroes the ball count
     * and timers and puts the cursor on orange-Wynaut. wheelAngle, totalBallNum, bet and
     * serviceDay are left as they are.
     */
    private fun enterTableSelect(session: RouletteSession) {
        session.state = STATE_TABLE_SELECT
        session.spinning = false
        session.hitSquares = MutableList(BALLS_PER_ROUND) { SELECTION_NONE }
        session.ballNum = 0
        session.selectionId = SQU_ORANGE_WYNAUT
        session.lastSelectionId = SQU_ORANGE_WYNAUT
        session.targetSlot = 0
        session.winningSquare = SELECTION_NONE
        session.wonBet = false
        session.score = 0
        session.spinTicks = 0
        session.resultTicks = 0
        session.unstickTicks = 0
        session.ballStuck = false
        session.useTaillow = false
        session.debug.reset()
        session.specialMode = session.bet != LEFT_TABLE_BET
        session.message = "SELECT TABLE"
    }

    /**
     * A round counts as active once any ball has landed or a throw is under way, which stops open
     * from resetting a board in play.
     */
    private fun hasActiveRound(session: RouletteSession): Boolean =
        session.spinning || session.ballNum > 0 || session.state == STATE_SPINNING || session.state == STATE_UNSTICK || session.state == STATE_RESULT

    /**
     * The left and right table bets, each clamped to 1..999,999,999, with duplicates removed. The
     * array holds one entry when both tables cost the same.
     */
    private fun betOptions(session: RouletteSession): IntArray {
        val rightBet = if (session.serviceDay) SERVICE_DAY_RIGHT_TABLE_BET else RIGHT_TABLE_BET
        return intArrayOf(LEFT_TABLE_BET, rightBet)
            .map { it.coerceIn(1, 999_999_999) }
            .distinct()
            .toIntArray()
    }

    /**
     * The day number counts from 1 by dividing the time by 24,000, and every seventh day is a
     * service day. For example, a time of 150,000 gives 6 + 1 = 7, a service day.
     */
    private fun isServiceDay(player: class_3222): Boolean {
        val time = player.field_13995.method_30002().method_8532()
        val dayNumber = Math.floorDiv(time, 24_000L) + 1L
        return dayNumber % SERVICE_DAY_PERIOD_DAYS == 0L
    }

    /**
     * Pushes the whole session snapshot. specialMode is re-derived from the bet here so the packet
     * always agrees with it. The multiplier sent is recomputed from current hits, and
     * messageOverride replaces the stored message for this packet only.
     */
    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        session.specialMode = session.bet != LEFT_TABLE_BET
        NetworkManager.sendToPlayer(
            player,
            RouletteStatePacket(
                CoinEconomy.countArcadeCoins(player),
                session.bet,
                LEFT_TABLE_BET,
                if (session.serviceDay) SERVICE_DAY_RIGHT_TABLE_BET else RIGHT_TABLE_BET,
                session.specialMode,
                session.serviceDay,
                session.state,
                session.selectionId,
                session.hitSquares,
                session.ballNum,
                session.wheelAngle,
                session.ballAngle,
                session.ballDistance,
                session.targetSlot,
                session.winningSquare,
                session.wonBet,
                multiplierFor(session, session.selectionId),
                session.score,
                session.spinTicks,
                session.resultTicks,
                session.ballStuck,
                session.useTaillow,
                session.stuckSlot,
                session.unstickTicks,
                messageOverride ?: session.message,
            ),
        )
    }

    /**
     * For a positive mod the result always lies in 0 until mod, unlike %. For example,
     * floorMod(-1, 360) is 359.
     */
    private fun floorMod(x: Int, mod: Int): Int = ((x % mod) + mod) % mod

    /**
     * What resolveLanding returns: the final slot, whether the ball first sticks, the slot and
     * side it sticks on, and the useTaillow flag, all of which startSpin copies into the session.
     */
    private data class Landing(
        val targetSlot: Int,
        val ballStuck: Boolean,
        val stuckSlot: Int,
        val stuckRight: Boolean,
        val useTaillow: Boolean,
    )
}
