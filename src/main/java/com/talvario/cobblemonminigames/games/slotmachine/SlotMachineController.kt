/*
 * Runs every player's slot machine on the server. handleAction takes button actions from the
 * screen, changes that player's SlotMachineSession and answers with a full state packet, while
 * tickAll counts spin and reel-time ticks. A round runs placeBet, startSpin, then one stopReel per
 * reel; the third stop calls resolve, which pays out and may start reel time. The screen reports
 * the end of reel time, or a timeout forces it. Coins move only in placeBet and resolve, through
 * CoinEconomy.
 */
package com.talvario.cobblemonminigames.games.slotmachine

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.ArcadeGameRegistry
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.slotmachine.EmeraldSlotSymbol.Companion.REEL_STRIPS
import com.talvario.cobblemonminigames.games.slotmachine.debug.SlotMachineDebugActions
import com.talvario.cobblemonminigames.games.slotmachine.network.OpenSlotMachinePacket
import com.talvario.cobblemonminigames.games.slotmachine.network.SlotMachineReelSyncPacket
import com.talvario.cobblemonminigames.games.slotmachine.network.SlotMachineStatePacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.talvario.cobblemonminigames.sound.ArcadeSounds

import dev.architectury.networking.NetworkManager

import kotlin.random.Random

import net.minecraft.class_3222
import net.minecraft.class_3414
import net.minecraft.server.MinecraftServer

/**
 * Per-player slot machine on the server.
 *
 * - Each bet unit costs DefaultConfig.slotMachineCoinPerBet coins, taken when it is bet; up to
 *   three units. One unit plays the middle line, two add top and bottom, three add both diagonals.
 *   A max bet the balance cannot cover is refused whole.
 * - A spin starts with a bet; the reels then stop left to right at the position the player
 *   stopped them on (the screen's reel position is trusted).
 * - Each played line pays, times the coins per unit: three of a symbol its EmeraldSlotSymbol.pay,
 *   three mixed sevens 90, otherwise a cherry on the left reel 2. Three replays pay nothing but
 *   keep the bet for a free spin.
 * - A spin that pays nothing adds one Pika Power bolt (0..16); after it reel time starts with
 *   REEL_TIME_TRIGGER_ODDS[bolts] out of 256, emptying the meter and drawing 0..5 spins evenly.
 * - A reel-time spin turns at half speed, and each reel slips forward up to four symbols to the
 *   first position that still lines up with the reels already stopped on a played line.
 */
object SlotMachineController {
    /**
     * A session is built by SlotMachineSession's constructor on first use and then kept by
     * SessionManager.
     */
    private val SESSION_TYPE = SessionType(::SlotMachineSession)

    const val DEFAULT_MESSAGE = "INSERT BET"
    /**
     * Reel speed in pixels, sent to the screen; stopReel also uses it to tell a reel-time spin,
     * which slips, from a normal one.
     */
    const val NORMAL_SPEED_PIXELS = 8
    private const val REEL_TIME_SPEED_PIXELS = 4

    private const val ACTION_BET_ONE = 0
    private const val ACTION_BET_MAX = 1
    private const val ACTION_A = 2
    private const val ACTION_B = 3
    private const val ACTION_SELECT = 4
    /**
     * Action codes as handleAction receives them. Any other code, unless the debug actions take
     * it, matches nothing and only causes a state send.
     */
    private const val ACTION_REEL_TIME_COMPLETE = 7

    private const val MAX_BET = 3
    private const val MAX_BOLTS = 16
    private const val MAX_SLIP = 4
    /**
     * Bits 1, 2 and 4 of stoppedMask, one per reel, mean all three reels have stopped.
     */
    private const val ALL_STOPPED = 7
    private const val MIXED_SEVENS_PAY = 90
    private const val REEL_TIME_DRAWS = 6
    private const val REEL_TIME_HIT_END_TICK = 318
    /**
     * Completion is accepted from this scene tick on; a draw of 0 uses the later MISS end.
     */
    private const val REEL_TIME_MISS_END_TICK = 338
    // The scene ends on the server too if the screen's completion never comes.
    private const val REEL_TIME_TIMEOUT_TICKS = 400

    /** Reel-time trigger odds out of 256, by Pika Power bolts (0..16). */
    val REEL_TIME_TRIGGER_ODDS = intArrayOf(0, 4, 8, 12, 16, 24, 32, 40, 52, 64, 80, 96, 112, 144, 176, 208, 256)

    /** Line mask played per bet: bits 1 top, 2 middle, 4 bottom, 8 NW-SE, 0x10 NE-SW. */
    private val BET_LINES = intArrayOf(0, 0x02, 0x07, 0x1F)

    /** Row (0 top, 1 middle, 2 bottom) each line reads on each reel, indexed by its mask bit. */
    private val LINE_ROWS = arrayOf(
        intArrayOf(0, 0, 0),
        intArrayOf(1, 1, 1),
        intArrayOf(2, 2, 2),
        intArrayOf(0, 1, 2),
        intArrayOf(2, 1, 0),
    )

    /**
     * A disabled game opens nothing. Otherwise the session is marked open before any packet goes
     * out.
     */
    fun open(player: class_3222) {
        if (!ArcadeGameRegistry.isEnabled(ArcadeGame.SLOT_MACHINE)) return
        getSession(player).screenOpen = true
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenSlotMachinePacket())
        // Sends the current state right after the open packet.
        sendState(player)
    }

    /**
     * Debug actions run first and work even with the screen closed. Every other action needs an
     * open screen and ends in one state packet, except quit, which sends its own.
     */
    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        if (SlotMachineDebugActions.handle(action, player, session, MAX_BOLTS)) {
            sendState(player)
            return
        }
        if (!session.screenOpen) return
        when (action) {
            ACTION_BET_ONE -> placeBet(player, session, 1)
            // Tops the bet up to three units: from a bet of 1 this asks for 2, and at 3 it asks
            // for 0, which placeBet refuses.
            ACTION_BET_MAX -> placeBet(player, session, MAX_BET - session.bet)
            // While spinning, value is the position the screen stopped the next reel at; otherwise
            // A starts a spin.
            ACTION_A -> if (session.spinning) stopReel(player, session, value) else startSpin(player, session)
            // B first closes the info page; only a second B quits, and the return skips the usual
            // state send.
            ACTION_B -> if (session.infoOpen) session.infoOpen = false else {
                quit(player, session)
                return
            }
            ACTION_SELECT -> if (!session.spinning && !session.reelTimeActive) session.infoOpen = !session.infoOpen
            // value is the scene tick the screen has reached. An earlier report is ignored, and
            // the scene runs on until a later report or the timeout.
            ACTION_REEL_TIME_COMPLETE -> if (session.reelTimeActive &&
                value >= if (session.reelTimeDraw == 0) REEL_TIME_MISS_END_TICK else REEL_TIME_HIT_END_TICK
            ) endReelTime(session)
        }
        sendState(player)
    }

    fun tickAll(server: MinecraftServer) {
        // Only active slot machine sessions are visited.
        SessionManager.forEachActiveSession(server, ArcadeGame.SLOT_MACHINE, SESSION_TYPE) { player, session ->
            if (!session.screenOpen) return@forEachActiveSession
            if (session.spinning) {
                // Counts one tick per server tick and sends each count to the player at once.
                session.spinElapsedTicks++
                NetworkManager.sendToPlayer(player, SlotMachineReelSyncPacket(session.spinElapsedTicks))
            }
            // A scene running past 400 ticks is ended here just as a reported completion ends it,
            // and the new state is sent.
            if (session.reelTimeActive && ++session.reelTimeSceneTicks > REEL_TIME_TIMEOUT_TICKS) {
                endReelTime(session)
                sendState(player)
            }
        }
    }

    /**
     * No spin, no reel time and no info page: the only state in which bets and spins are allowed.
     */
    private fun idle(session: SlotMachineSession) = !session.spinning && !session.reelTimeActive && !session.infoOpen

    /**
     * The checks short-circuit in order, so coins are taken only once the bet is allowed; with 5
     * coins per unit, going from 1 to 3 units takes 10. A refusal only plays the disabled sound.
     */
    private fun placeBet(player: class_3222, session: SlotMachineSession, units: Int) {
        if (!idle(session) || units <= 0 || session.bet + units > MAX_BET ||
            !CoinEconomy.consumeArcadeCoins(player, units * DefaultConfig.slotMachineCoinPerBet)
        ) {
            play(player, ModSounds.DISABLED_BUTTON.get())
            return
        }
        // A new bet clears the last result; after a win or a loss the bet is already back at 0.
        session.score = 0
        session.stoppedMask = 0
        session.message = DEFAULT_MESSAGE
        session.bet += units
        // Lines follow the bet: 1 unit plays 0x02, 2 play 0x07, and 3 play 0x1F.
        session.lineMask = BET_LINES[session.bet]
        play(player, ModSounds.SLOT_BET.get())
    }

    /**
     * Costs nothing here: the units were paid when bet, and a replay keeps them.
     */
    private fun startSpin(player: class_3222, session: SlotMachineSession) {
        if (!idle(session) || session.bet <= 0) {
            play(player, ModSounds.DISABLED_BUTTON.get())
            return
        }
        session.spinning = true
        session.score = 0
        session.stoppedMask = 0
        session.lineMask = BET_LINES[session.bet]
        session.message = DEFAULT_MESSAGE
        // Restarts the tick count that tickAll sends to the screen.
        session.spinElapsedTicks = 0
        // No reel has slipped yet.
        session.reelExtraTurns = IntArray(3)
        // Each pending reel-time spin is used up here, one per spin, and turns at 4 pixels instead
        // of 8.
        session.reelSpeedPixels = if (session.reelTimeSpinsLeft > 0) {
            session.reelTimeSpinsLeft--
            REEL_TIME_SPEED_PIXELS
        } else NORMAL_SPEED_PIXELS
    }

    /**
     * Stops the leftmost reel still turning. resolve clears spinning after the third stop, so a
     * reel is always left when ACTION_A calls this.
     */
    private fun stopReel(player: class_3222, session: SlotMachineSession, position: Int) {
        val reel = (0 until 3).first { session.stoppedMask and (1 shl it) == 0 }
        // A normal spin stops exactly where asked. In reel time the smallest slip from 0 to 4 that
        // lines up is used: a stop at 10 with a match at 8 slips 2. With no match, the reel stops
        // where asked.
        val slip = if (session.reelSpeedPixels == NORMAL_SPEED_PIXELS) 0
        else (0..MAX_SLIP).firstOrNull { linesUp(session, reel, position - it) } ?: 0
        // mod keeps the position in 0..20, so position 1 with a slip of 3 gives 19.
        session.reelPositions[reel] = (position - slip).mod(REEL_STRIPS[reel].size)
        // The slip goes to the screen as extra turns of that reel.
        session.reelExtraTurns[reel] = slip
        session.stoppedMask = session.stoppedMask or (1 shl reel)
        // The third stop scores the spin at once.
        if (session.stoppedMask == ALL_STOPPED) resolve(player, session)
    }

    /** True when a played line shows one symbol (or only sevens) on reels 0..reel. */
    private fun linesUp(session: SlotMachineSession, reel: Int, position: Int): Boolean =
        LINE_ROWS.indices.any { line ->
            BET_LINES[session.bet] and (1 shl line) != 0 && List(reel + 1) {
                // Earlier reels use their stored positions and this reel uses the candidate. For
                // reel 0 the list holds one symbol, so any played line lines up and the first reel
                // never slips.
                symbolAt(it, if (it == reel) position else session.reelPositions[it], LINE_ROWS[line][it])
            }.let { it.distinct().size == 1 || it.all(::isSeven) }
        }

    /**
     * Scores the stopped reels; from here on lineMask holds the won lines instead of the played
     * ones.
     */
    private fun resolve(player: class_3222, session: SlotMachineSession) {
        var won = 0
        var pay = 0
        var replay = false
        LINE_ROWS.forEachIndexed { line, rows ->
            if (BET_LINES[session.bet] and (1 shl line) == 0) return@forEachIndexed
            // The three symbols of this line, one row from each reel.
            val symbols = List(3) { symbolAt(it, session.reelPositions[it], rows[it]) }
            // null means the line does not pay; a line of three replays pays 0 and still counts as
            // won.
            val linePay = linePay(symbols) ?: return@forEachIndexed
            won = won or (1 shl line)
            pay += linePay
            // Three replays on any played line make the whole spin a replay.
            replay = replay || symbols.all { it == EmeraldSlotSymbol.REPLAY }
        }
        session.spinning = false
        session.lineMask = won
        // pay adds up the lines in bet units and is not multiplied by the bet. Winning lines of
        // LOTAD and CHERRY make 8, times the coins per unit.
        session.score = pay * DefaultConfig.slotMachineCoinPerBet
        // REPLAY outranks WIN, so a spin with one replay line and one paying line still keeps the
        // bet.
        session.message = if (replay) "REPLAY" else if (won != 0) "WIN" else "LOSE"
        // The bet is paid out or lost here; only a replay carries it into the next spin.
        if (!replay) session.bet = 0
        if (session.score > 0) {
            CoinEconomy.giveArcadeCoins(player, session.score)
            MiniGamesArcade.LOGGER.info("SlotMachine payout: player=${player.method_5477().string}, payout=${session.score}")
        }
        // Only a spin with no winning line feeds the meter; wins and replays leave it alone.
        if (session.message != "LOSE") return
        // Bolts stop at 16.
        session.pikaPowerBolts = (session.pikaPowerBolts + 1).coerceAtMost(MAX_BOLTS)
        // The odds use the new bolt count: the first loss from 0 bolts rolls 4 out of 256. At 16
        // bolts every roll is below 256, so reel time always starts.
        if (Random.nextInt(256) < REEL_TIME_TRIGGER_ODDS[session.pikaPowerBolts]) {
            session.reelTimeActive = true
            session.reelTimeDraw = Random.nextInt(REEL_TIME_DRAWS)
            session.reelTimeSceneTicks = 0
            // The meter empties only when reel time starts.
            session.pikaPowerBolts = 0
        }
    }

    /** Pay of one line in bet units, 0 for three replays, null when the line does not win. */
    private fun linePay(symbols: List<EmeraldSlotSymbol>): Int? = when {
        // Three of one symbol, including three replays at 0 and three cherries at 2.
        symbols.distinct().size == 1 -> symbols[0].pay
        // Reached only for a mix of red and blue sevens, since three of one seven matched above.
        symbols.all(::isSeven) -> MIXED_SEVENS_PAY
        // A cherry on the left reel pays 2 whatever the other two reels show.
        symbols[0] == EmeraldSlotSymbol.CHERRY -> EmeraldSlotSymbol.CHERRY.pay
        else -> null
    }

    private fun isSeven(symbol: EmeraldSlotSymbol) =
        symbol == EmeraldSlotSymbol.SEVEN_RED || symbol == EmeraldSlotSymbol.SEVEN_BLUE

    /**
     * Turns the drawn count into spins that startSpin uses up; a draw of 0 adds none.
     */
    private fun endReelTime(session: SlotMachineSession) {
        session.reelTimeActive = false
        session.reelTimeSpinsLeft += session.reelTimeDraw
        session.reelTimeDraw = 0
        session.message = DEFAULT_MESSAGE
    }

    private fun symbolAt(reel: Int, position: Int, row: Int): EmeraldSlotSymbol {
        val strip = REEL_STRIPS[reel]
        // Row 0 reads one past the position: position 20, row 0 reads strip[21 mod 21], which is
        // strip[0].
        return EmeraldSlotSymbol.fromId(strip[(position + row + 1).mod(strip.size)])
    }

    /**
     * Closes the screen and leaves the game. The session is kept or wiped only after the QUIT
     * state is sent, so that packet still shows the old values.
     */
    private fun quit(player: class_3222, session: SlotMachineSession) {
        // Units already paid for and pending reel time keep the session for the next open;
        // otherwise it is wiped, the Pika Power meter included.
        val preserveSession = session.bet > 0 || session.reelTimeActive || session.reelTimeSpinsLeft > 0
        session.screenOpen = false
        SessionManager.deactivateGame(player, ArcadeGame.SLOT_MACHINE)
        // The override changes only this packet's message, not the session's.
        sendState(player, "QUIT")
        if (!preserveSession) session.reset()
    }

    /**
     * Creates the session on the first call; every later call for this player gets the same
     * session back.
     */
    private fun getSession(player: class_3222): SlotMachineSession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE)

    /**
     * Counts the coins afresh from CoinEconomy on every send.
     */
    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        NetworkManager.sendToPlayer(player, SlotMachineStatePacket(
            coins = CoinEconomy.countArcadeCoins(player),
            cost = DefaultConfig.slotMachineCoinPerBet,
            bet = session.bet,
            score = session.score,
            spinning = session.spinning,
            infoOpen = session.infoOpen,
            stoppedMask = session.stoppedMask,
            lineMask = session.lineMask,
            pikaPowerBolts = session.pikaPowerBolts,
            reelTimeActive = session.reelTimeActive,
            reelTimeDraw = session.reelTimeDraw,
            reelTimeSpinsLeft = session.reelTimeSpinsLeft,
            reelTimeSceneTicks = session.reelTimeSceneTicks,
            reelSpeedPixels = session.reelSpeedPixels,
            spinElapsedTicks = session.spinElapsedTicks,
            // The middle-row symbol of each reel.
            reels = List(3) { symbolAt(it, session.reelPositions[it], 1).ordinal },
            reelPositions = session.reelPositions.toList(),
            reelExtraTurns = session.reelExtraTurns.toList(),
            message = messageOverride ?: session.message
        ))
    }

    private fun play(player: class_3222, sound: class_3414) {
        // Full volume, normal pitch.
        ArcadeSounds.play(player, sound, 1f, 1f)
    }
}
