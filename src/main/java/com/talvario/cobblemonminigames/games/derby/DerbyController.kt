/*
 * Runs each player's derby on the server through two entry points. handleAction applies button
 * actions to the selection and the bet slip, and tickAll drives the timed phases from bet placed
 * through countdown, race and result. Both work on the player's DerbySession and end by sending
 * the whole state in one DerbyStatePacket. open must come first, since both ignore a session whose
 * screen is not open. Coins move only twice a round: confirmBet takes the stake and tickRace pays
 * a win.
 */
package com.talvario.cobblemonminigames.games.derby

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.games.derby.network.DerbyStatePacket
import com.talvario.cobblemonminigames.games.derby.network.OpenDerbyPacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.talvario.cobblemonminigames.sound.ArcadeSounds

import dev.architectury.networking.NetworkManager

import kotlin.random.Random

import net.minecraft.class_3222
import net.minecraft.class_3414
import net.minecraft.server.MinecraftServer

/**
 * Per-player derby on the server: pick one of six racers, place a bet, watch the race, collect.
 * Phases: 0 select, 1 bet slip, 2 bet placed, 3 countdown, 4 race, 5 result, then select again
 * with a new field of racers. The stake is taken when the bet is confirmed and the payout
 * (bet times the racer's odds) is given at the result.
 */
object DerbyController {
    /**
     * Passed both to getOrCreate and to forEachActiveSession, so each player holds one
     * DerbySession built by its constructor.
     */
    private val SESSION_TYPE = SessionType(::DerbySession)

    const val PHASE_SELECT = 0
    const val PHASE_BET = 1
    const val PHASE_PLACED = 2
    const val PHASE_COUNTDOWN = 3
    const val PHASE_RACE = 4
    const val PHASE_RESULT = 5

    /**
     * Action codes that handleAction switches on; any other code changes nothing but still sends a
     * state.
     */
    const val ACTION_A = 0
    const val ACTION_B = 1
    const val ACTION_LEFT = 2
    const val ACTION_RIGHT = 3
    const val ACTION_UP = 4
    const val ACTION_DOWN = 5
    const val ACTION_QUIT = 6

    const val RACERS = 6
    /**
     * Bets move in steps of 10 up to MAX_BET, which is a multiple of the step, so a bet always
     * stays a multiple of 10.
     */
    const val BET_STEP = 10
    const val MAX_BET = 9990
    /**
     * Racers count down from START_X to FINISH_X, 76,800 apart; a strength 4 racer averaging 359.5
     * a tick covers it in about 214 ticks.
     */
    const val START_X = 78_400
    const val FINISH_X = 1_600
    /**
     * The countdown's sounds fire as phaseTicks falls to 90, 60 and 30, and the race starts when
     * it reaches 0.
     */
    const val COUNTDOWN_TICKS = 120
    private const val PLACED_TICKS = 20
    private const val RESULT_TICKS = 100

    /** Species ids the screen draws: 0 Ponyta, 5 Rattata, 6 Rapidash, 7 Feebas. */
    private val SPECIES = listOf(0, 5, 6, 7)

    /**
     * Base strength per species; a racer's strength is this plus its condition (0-4). Feebas
     * barely moves, as the screen's camera already assumes by leaving it out.
     */
    private val SPECIES_STRENGTH = mapOf(0 to 3, 5 to 2, 6 to 4, 7 to 0)
    private val NICKNAMES = listOf("BLAZE", "DASH", "EMBER", "SPARK", "COMET", "BOLT", "FLASH", "RUSH", "NOVA", "ZIP", "GALE", "FINN")

    fun open(player: class_3222) {
        val session = getSession(player)
        session.screenOpen = true
        // A race that was left with a placed bet resumes; otherwise a new field is drawn.
        if (session.species.isEmpty() || session.phase == PHASE_SELECT) newRound(session)
        player.method_7346()
        // The state follows the open packet, so the screen starts from the session's current
        // values, including a resumed race.
        NetworkManager.sendToPlayer(player, OpenDerbyPacket())
        sendState(player)
    }

    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        if (!session.screenOpen) return
        var message: String? = null
        when (action) {
            ACTION_QUIT -> {
                quit(player, session)
                return
            }
            ACTION_LEFT, ACTION_RIGHT -> if (session.phase == PHASE_SELECT) {
                val step = if (action == ACTION_LEFT) -1 else 1
                session.menuPosition = (session.menuPosition + step).mod(RACERS)
                play(player, ModSounds.DERBY_SELECT.get())
            }
            ACTION_UP -> if (session.phase == PHASE_BET) {
                // The coin check is made against the raised total, though nothing is taken yet:
                // with 1000 coins a bet can rise to 1000 but not to 1010.
                if (session.bet + BET_STEP > MAX_BET) {
                    play(player, ModSounds.DERBY_FAILURE.get())
                } else if (CoinEconomy.countArcadeCoins(player) < session.bet + BET_STEP) {
                    message = "NO COINS"
                    play(player, ModSounds.DERBY_FAILURE.get())
                } else {
                    session.bet += BET_STEP
                    play(player, ModSounds.DERBY_BET_TICK.get())
                }
            }
            ACTION_DOWN -> if (session.phase == PHASE_BET) {
                if (session.bet < BET_STEP) {
                    play(player, ModSounds.DERBY_FAILURE.get())
                } else {
                    session.bet -= BET_STEP
                    play(player, ModSounds.DERBY_BET_TICK.get())
                }
            }
            ACTION_A -> when (session.phase) {
                PHASE_SELECT -> {
                    // The slip is for the racer under the cursor; the bet is kept if the player
                    // goes back with B and picks again.
                    session.selectedRacer = session.menuPosition
                    session.phase = PHASE_BET
                    play(player, ModSounds.DERBY_SELECT.get())
                }
                PHASE_BET -> message = confirmBet(player, session)
            }
            ACTION_B -> if (session.phase == PHASE_BET) {
                session.phase = PHASE_SELECT
                play(player, ModSounds.DERBY_SELECT.get())
            }
        }
        // A refusal is sent once as the message; the next state goes back to the session's own,
        // so the same refusal can open its dialog again.
        sendState(player, message)
    }

    fun tickAll(server: MinecraftServer) {
        SessionManager.forEachActiveSession(server, ArcadeGame.DERBY, SESSION_TYPE) { player, session ->
            if (!session.screenOpen) return@forEachActiveSession
            session.tickCounter++
            // Selection and the bet slip change only on input; later phases run on the clock and
            // send every tick, including the tick that returns to selection.
            val running = session.phase >= PHASE_PLACED
            when (session.phase) {
                // phaseTicks counts down from PLACED_TICKS, so the countdown begins 20 ticks after
                // confirmation.
                PHASE_PLACED -> if (--session.phaseTicks <= 0) {
                    session.phase = PHASE_COUNTDOWN
                    session.phaseTicks = COUNTDOWN_TICKS
                    play(player, ModSounds.DERBY_COUNTDOWN.get())
                }
                PHASE_COUNTDOWN -> {
                    // Decrementing before the check plays a beep at 90 and 60 and the go sound at
                    // 30, and starts the race on the 120th countdown tick.
                    session.phaseTicks--
                    when (session.phaseTicks) {
                        90, 60 -> play(player, ModSounds.DERBY_COUNTDOWN.get())
                        30 -> play(player, ModSounds.DERBY_GO.get())
                        0 -> session.phase = PHASE_RACE
                    }
                }
                PHASE_RACE -> tickRace(player, session)
                PHASE_RESULT -> if (--session.phaseTicks <= 0) newRound(session)
            }
            if (running) sendState(player)
        }
    }

    private fun confirmBet(player: class_3222, session: DerbySession): String? {
        if (session.bet <= 0) {
            play(player, ModSounds.DERBY_FAILURE.get())
            return "NO BET"
        }
        // The balance may have changed since the bet was raised; a failed consume keeps the bet
        // slip open.
        if (!CoinEconomy.consumeArcadeCoins(player, session.bet)) {
            play(player, ModSounds.DERBY_FAILURE.get())
            return "NO COINS"
        }
        session.phase = PHASE_PLACED
        session.phaseTicks = PLACED_TICKS
        play(player, ModSounds.DERBY_CONFIRM_BET.get())
        return null
    }

    private fun tickRace(player: class_3222, session: DerbySession) {
        for (index in 0 until RACERS) {
            // Each racer runs at its own speed with a little random stride on top.
            val stride = session.speeds[index] + if (session.species[index] == 7) 0 else Random.nextInt(0, 120)
            session.racerX[index] -= stride
        }
        if (session.racerX.none { it <= FINISH_X }) return

        // The racer furthest over the line wins; the rest are placed by how far they got. Only
        // then are positions held at the line, so racers crossing on one tick do not tie.
        val order = (0 until RACERS).sortedBy { session.racerX[it] }
        session.racerX.replaceAll { it.coerceAtLeast(FINISH_X) }
        session.placements = List(RACERS) { order.indexOf(it) + 1 }
        val won = order.first() == session.selectedRacer
        // The stake was taken at confirmation, so a win pays the full bet times the odds: 50 on
        // tier 3 gives 200, a net gain of 150.
        val payout = if (won) session.bet * odds(session.payoutIds[session.selectedRacer]) else 0
        if (payout > 0) {
            CoinEconomy.giveArcadeCoins(player, payout)
            MiniGamesArcade.LOGGER.info(
                "Derby payout: player=" + player.method_5477().string + ", bet=" + session.bet + ", payout=" + payout
            )
        }
        session.lastWin = payout
        // With the bet cleared, the result shows a potential win of 0, while lastWin keeps the
        // payout (0 on a loss) until the next race ends.
        session.bet = 0
        session.phase = PHASE_RESULT
        session.phaseTicks = RESULT_TICKS
        play(player, ModSounds.DERBY_END.get())
    }

    /** Payout tier 1-7 pays 2x-8x the bet. */
    fun odds(payoutId: Int): Int = payoutId + 1

    private fun newRound(session: DerbySession) {
        // Species are drawn with replacement, so a field may repeat a species; each racer is shiny
        // with a chance of 1 in 64.
        session.species = List(RACERS) { SPECIES.random() }
        session.shiny = List(RACERS) { Random.nextInt(64) == 0 }
        session.conditions = List(RACERS) { Random.nextInt(5) }
        val strength = List(RACERS) { SPECIES_STRENGTH.getValue(session.species[it]) + session.conditions[it] }
        // Stronger racers run faster and pay less: strength 8 pays tier 1, strength 1 or less tier 7.
        session.payoutIds = strength.map { (8 - it).coerceIn(1, 7) }
        // A Ponyta in condition 2 has strength 5, so it gets tier 3 (paying 4x) and a speed of
        // 325. Species 7 always runs at 10, yet its strength of 0..4 gives tiers 7..4.
        session.speeds = List(RACERS) { if (session.species[it] == 7) 10 else 200 + strength[it] * 25 }
        session.names = NICKNAMES.shuffled().take(RACERS)
        session.racerX = MutableList(RACERS) { START_X }
        session.placements = List(RACERS) { 0 }
        // menuPosition, selectedRacer and lastWin carry over into the new round.
        session.phase = PHASE_SELECT
        session.phaseTicks = 0
        session.bet = 0
    }

    private fun quit(player: class_3222, session: DerbySession) {
        // A placed bet keeps the session, so the race resumes on the next open and the stake is
        // not lost. Otherwise the session is wiped.
        val preserveSession = session.phase in PHASE_PLACED..PHASE_RACE
        // With screenOpen false, tickAll skips the session, so a kept race stays frozen until open
        // sets it again.
        session.screenOpen = false
        SessionManager.deactivateGame(player, ArcadeGame.DERBY)
        // The last state goes out before the reset, so it carries the session's values rather than
        // the wiped ones.
        sendState(player, "QUIT")
        if (!preserveSession) session.reset()
    }

    private fun getSession(player: class_3222): DerbySession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE)

    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        // The clamp keeps the lookup in 0..5; after a reset payoutIds is empty, so getOrNull
        // yields null and the potential win is 0.
        val racer = session.selectedRacer.coerceIn(0, RACERS - 1)
        val potentialWin = session.payoutIds.getOrNull(racer)?.let { session.bet * odds(it) } ?: 0
        // The potential win is capped at 9999, where 9990 on tier 7 would give 79,920. racerX is
        // copied with toList because tickRace keeps changing the live list.
        NetworkManager.sendToPlayer(player, DerbyStatePacket(
            coins = CoinEconomy.countArcadeCoins(player),
            phase = session.phase,
            menuPosition = session.menuPosition,
            selectedRacer = session.selectedRacer,
            bet = session.bet,
            potentialWin = potentialWin.coerceAtMost(9999),
            lastWin = session.lastWin,
            countdownTicks = if (session.phase == PHASE_COUNTDOWN) session.phaseTicks else 0,
            tickCounter = session.tickCounter,
            species = session.species,
            shiny = session.shiny,
            conditions = session.conditions,
            payoutIds = session.payoutIds,
            racerX = session.racerX.toList(),
            names = session.names,
            placements = session.placements,
            message = messageOverride ?: session.message
        ))
    }

    private fun play(player: class_3222, sound: class_3414) {
        ArcadeSounds.play(player, sound, 1f, 1f)
    }
}
