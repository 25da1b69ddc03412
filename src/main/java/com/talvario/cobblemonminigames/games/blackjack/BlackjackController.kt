/*
 * Runs a per-player blackjack table on the server. Clients send actions through handleAction, and
 * the server ticks each open table through tickAll. Each action or tick changes one
 * BlackjackSession and then pushes a full BlackjackStatePacket back to that player. A round moves
 * through betting, the player's turn, the dealer's timed draws and a timed result display before
 * the session resets. The wager is taken from CoinEconomy as chips are added, so each payout
 * returns the stake along with any winnings.
 */
package com.talvario.cobblemonminigames.games.blackjack

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.games.blackjack.network.BlackjackStatePacket
import com.talvario.cobblemonminigames.games.blackjack.network.OpenBlackjackPacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.talvario.cobblemonminigames.sound.ArcadeSounds

import dev.architectury.networking.NetworkManager

import kotlin.random.Random

import net.minecraft.class_3222
import net.minecraft.class_3414
import net.minecraft.server.MinecraftServer

object BlackjackController {
    /**
     * Sessions are keyed by player UUID in SessionManager, so one player always has exactly one
     * BlackjackSession.
     */
    private val SESSION_TYPE = SessionType(::BlackjackSession)

    const val PHASE_BETTING = 0
    const val PHASE_PLAYER = 1
    const val PHASE_DEALER = 2
    const val PHASE_RESULT = 3

    const val MODE_BET = 0
    const val MODE_PLAY = 1
    const val MODE_DOUBLE = 2
    const val MODE_INSURANCE = 3
    const val MODE_DISABLED = 4

    const val ACTION_CONFIRM = 0
    const val ACTION_QUIT = 1
    const val ACTION_UP = 2
    const val ACTION_DOWN = 3
    const val ACTION_SELECT = 4

    const val RESULT_NONE = 0
    const val RESULT_WIN = 1
    const val RESULT_LOSE = 2
    const val RESULT_BUST = 3
    const val RESULT_PUSH = 4
    const val RESULT_BLACKJACK = 5

    const val BET_STEP = 10
    const val MAX_HAND_CARDS = 9

    /**
     * The tick counts below are timers: each tickAll call subtracts one from session.phaseTicks.
     */
    private const val DEALER_STEP_TICKS = 14
    private const val NATURAL_RESULT_TICKS = 102
    private const val RESULT_TICKS = 65
    private const val PAYOUT_SOUND_DELAY_TICKS = 18

    fun open(player: class_3222) {
        getSession(player).screenOpen = true
        // Closes whatever menu the player has open before the client is told to open the blackjack
        // screen. A full state packet follows so the screen starts filled.
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenBlackjackPacket())
        sendState(player)
    }

    /**
     * Input is ignored unless the screen is open, so stale packets after a quit do nothing. State
     * is re-sent only while the screen stays open, because quit sends its own "QUIT" state.
     */
    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        if (!session.screenOpen) return

        when (action) {
            ACTION_CONFIRM -> confirm(player, session)
            ACTION_UP -> moveSelection(player, session, -1)
            ACTION_DOWN -> moveSelection(player, session, 1)
            ACTION_SELECT -> selectOption(player, session, value)
            ACTION_QUIT -> quit(player, session)
        }
        if (session.screenOpen) sendState(player)
    }

    /**
     * Only open screens advance. A dealer turn or result timer pauses while the player has the
     * screen closed. State is sent on every tick, even when nothing changed.
     */
    fun tickAll(server: MinecraftServer) {
        SessionManager.forEachActiveSession(server, ArcadeGame.BLACKJACK, SESSION_TYPE) { player, session ->
            if (!session.screenOpen) return@forEachActiveSession
            when (session.phase) {
                PHASE_DEALER -> {
                    tickDealer(player, session)
                }
                PHASE_RESULT -> {
                    // When the timer reaches zero, resetRound returns the table to betting. With
                    // the default 65 ticks, the payout sound fires once phaseTicks is at most 65 -
                    // 18 = 47, which is 18 ticks after the result appears.
                    session.phaseTicks--
                    if (session.phaseTicks <= 0) {
                        session.resetRound()
                    } else if (
                        !session.payoutSoundPlayed
                        && session.payout > 0
                        && session.phaseTicks <= RESULT_TICKS - PAYOUT_SOUND_DELAY_TICKS
                    ) {
                        session.payoutSoundPlayed = true
                        play(player, ModSounds.BLACKJACK_CONFIRM.get(), 1f)
                    }
                }
            }
            sendState(player)
        }
    }

    /**
     * The meaning of selectedOption depends on the phase. In betting, 0/1/2 are add, remove and
     * deal. In the player's turn, 0/1/2 are hit, stand and the optional third action. Other phases
     * ignore confirm.
     */
    private fun confirm(player: class_3222, session: BlackjackSession) {
        when (session.phase) {
            PHASE_BETTING -> when (session.selectedOption) {
                0 -> addBet(player, session)
                1 -> removeBet(player, session)
                2 -> startRound(player, session)
            }
            PHASE_PLAYER -> when (session.selectedOption) {
                0 -> {
                    play(player, ModSounds.BLACKJACK_CHOICE.get(), 1f)
                    hit(player, session)
                }
                1 -> {
                    play(player, ModSounds.BLACKJACK_CHOICE.get(), 1f)
                    beginDealer(player, session)
                }
                // The third slot runs only double or insurance; in any other mode it does nothing.
                2 -> when (session.optionMode) {
                    MODE_DOUBLE -> doubleDown(player, session)
                    MODE_INSURANCE -> insure(player, session)
                }
            }
        }
    }

    /**
     * A click on an option selects it and confirms it in one step. Out-of-range indexes, such as 2
     * in MODE_PLAY, are dropped.
     */
    private fun selectOption(player: class_3222, session: BlackjackSession, requested: Int) {
        if (session.phase != PHASE_BETTING && session.phase != PHASE_PLAYER) return
        if (requested !in 0 until optionCount(session)) return
        if (requested != session.selectedOption) {
            session.selectedOption = requested
            play(player, ModSounds.BLACKJACK_CURSOR.get(), 1f)
        }
        confirm(player, session)
    }

    private fun moveSelection(player: class_3222, session: BlackjackSession, delta: Int) {
        if (session.phase != PHASE_BETTING && session.phase != PHASE_PLAYER) return
        // Clamps at the ends instead of wrapping; pushing past either end plays the blocked sound.
        val next = (session.selectedOption + delta).coerceIn(0, optionCount(session) - 1)
        if (next == session.selectedOption) {
            play(player, ModSounds.BLACKJACK_BLOCKED.get(), 1f)
            return
        }
        session.selectedOption = next
        play(player, ModSounds.BLACKJACK_CURSOR.get(), 1f)
    }

    /**
     * MODE_PLAY offers only hit and stand. Every other mode, including betting, exposes a third
     * slot.
     */
    private fun optionCount(session: BlackjackSession): Int = if (session.optionMode == MODE_PLAY) 2 else 3

    private fun addBet(player: class_3222, session: BlackjackSession) {
        // Coins leave the balance before the wager grows, so the wager always equals coins already
        // taken. If consume fails, nothing changes.
        if (!CoinEconomy.consumeArcadeCoins(player, BET_STEP)) {
            sendState(player, "NO COINS")
            play(player, ModSounds.BLACKJACK_LOSE.get(), 1f)
            return
        }
        session.wager += BET_STEP
        session.message = "BETTING"
        play(player, ModSounds.BLACKJACK_BET.get(), 1f)
    }

    /**
     * Each removal refunds exactly one BET_STEP. With 30 wagered, three removals bring it back to
     * 0 and show "PLACE BET".
     */
    private fun removeBet(player: class_3222, session: BlackjackSession) {
        if (session.wager < BET_STEP) {
            play(player, ModSounds.BLACKJACK_BLOCKED.get(), 1f)
            return
        }
        session.wager -= BET_STEP
        CoinEconomy.giveArcadeCoins(player, BET_STEP)
        session.message = if (session.wager == 0) "PLACE BET" else "BETTING"
        play(player, ModSounds.BLACKJACK_BET.get(), 1f)
    }

    private fun startRound(player: class_3222, session: BlackjackSession) {
        if (session.wager < BET_STEP) {
            session.message = "MINIMUM BET"
            play(player, ModSounds.BLACKJACK_LOSE.get(), 1f)
            return
        }
        // Player and dealer draw from disjoint slices of a single shuffled 52-card deck. Cards 0-8
        // go to the player and 9-17 to the dealer. Each hand therefore has at most 9 cards to
        // draw, and no card can appear in both hands.
        val cards = (0 until 52).shuffled(Random)
        session.playerDraw = cards.take(MAX_HAND_CARDS).toMutableList()
        session.dealerDraw = cards.drop(MAX_HAND_CARDS).take(MAX_HAND_CARDS).toMutableList()
        // Both hands start with their first two draw cards, so the next card to deal is at index
        // 2.
        session.nextPlayerCard = 2
        session.nextDealerCard = 2
        session.playerCards = session.playerDraw.take(2).toMutableList()
        session.dealerCards = session.dealerDraw.take(2).toMutableList()
        session.dealerHoleHidden = true
        session.insurance = false
        session.playerBlackjack = BlackjackRules.isBlackjack(session.playerCards)
        session.phase = PHASE_PLAYER
        session.message = "YOUR MOVE"
        session.selectedOption = 0

        // A natural skips the player's turn. Reveal and resolve happen right away, so the dealer
        // never draws. A dealer 21 gives a push; anything else gives RESULT_BLACKJACK. The result
        // stays up for 102 ticks and no outcome or payout sound plays.
        if (session.playerBlackjack) {
            play(player, ModSounds.BLACKJACK_NATURAL.get(), 1f)
            beginDealer(player, session, playRevealSound = false)
            resolve(
                player,
                session,
                playOutcomeSounds = false,
                resultTicks = NATURAL_RESULT_TICKS
            )
        } else {
            play(player, ModSounds.BLACKJACK_CONFIRM.get(), 1f)
            play(player, ModSounds.BLACKJACK_DEAL.get(), 1f)
            updatePlayerOptions(player, session)
        }
    }

    /**
     * Insurance takes priority over double. For example, with a wager of 40 and a balance of 25,
     * insurance is offered because it costs 20, and double is not because it costs 40. Double
     * needs a total of 9 to 11 and a balance of at least the full wager.
     */
    private fun updatePlayerOptions(player: class_3222, session: BlackjackSession) {
        val playerTotal = BlackjackRules.value(session.playerCards).total
        // The first dealer card is the face-up one, and dealerShowsAce tests that card's index mod
        // 13 against 12.
        val dealerShowsAce = session.dealerCards.firstOrNull()?.mod(13) == 12
        val balance = CoinEconomy.countArcadeCoins(player)
        session.optionMode = when {
            dealerShowsAce && balance >= session.wager / 2 -> MODE_INSURANCE
            playerTotal in 9..11 && balance >= session.wager -> MODE_DOUBLE
            else -> MODE_PLAY
        }
        session.selectedOption = 0
    }

    private fun hit(player: class_3222, session: BlackjackSession) {
        // When the draw slice or hand limit is used up, hitting acts as a stand.
        if (session.nextPlayerCard >= session.playerDraw.size || session.playerCards.size >= MAX_HAND_CARDS) {
            beginDealer(player, session)
            return
        }
        session.playerCards.add(session.playerDraw[session.nextPlayerCard++])
        play(player, ModSounds.BLACKJACK_DEAL.get(), 1f)
        val value = BlackjackRules.value(session.playerCards).total
        when {
            value > 21 -> finish(player, session, RESULT_BUST)
            // Reaching 21 or a full hand stands automatically. Otherwise the hand goes back to
            // plain hit/stand, so double and insurance are only offered before the first hit.
            value == 21 || session.playerCards.size >= MAX_HAND_CARDS -> beginDealer(player, session)
            else -> {
                session.optionMode = MODE_PLAY
                session.selectedOption = 0
                session.message = "YOUR MOVE"
            }
        }
    }

    private fun doubleDown(player: class_3222, session: BlackjackSession) {
        // The extra stake equals the current wager and is taken before doubling. A wager of 20
        // takes 20 more and becomes 40. Exactly one card is dealt, then the turn ends.
        if (session.optionMode != MODE_DOUBLE || !CoinEconomy.consumeArcadeCoins(player, session.wager)) {
            sendState(player, "NO COINS")
            play(player, ModSounds.BLACKJACK_LOSE.get(), 1f)
            return
        }
        session.wager *= 2
        session.playerCards.add(session.playerDraw[session.nextPlayerCard++])
        play(player, ModSounds.BLACKJACK_CONFIRM.get(), 1f)
        play(player, ModSounds.BLACKJACK_DEAL.get(), 1f)
        if (BlackjackRules.value(session.playerCards).total > 21) finish(player, session, RESULT_BUST)
        else beginDealer(player, session)
    }

    private fun insure(player: class_3222, session: BlackjackSession) {
        // Insurance costs half the wager, rounded down by integer division. Afterwards the mode
        // drops to MODE_PLAY, so double can no longer be chosen in the same hand.
        val cost = session.wager / 2
        if (session.optionMode != MODE_INSURANCE || !CoinEconomy.consumeArcadeCoins(player, cost)) {
            sendState(player, "NO COINS")
            play(player, ModSounds.BLACKJACK_LOSE.get(), 1f)
            return
        }
        session.insurance = true
        session.optionMode = MODE_PLAY
        session.selectedOption = 0
        session.message = "INSURED"
        play(player, ModSounds.BLACKJACK_CONFIRM.get(), 1f)
    }

    private fun beginDealer(
        player: class_3222,
        session: BlackjackSession,
        playRevealSound: Boolean = true,
        dealerDelayTicks: Int = DEALER_STEP_TICKS
    ) {
        // Revealing the hole card here also settles insurance at once, against the dealer's full
        // two-card hand.
        session.phase = PHASE_DEALER
        session.optionMode = MODE_DISABLED
        session.dealerHoleHidden = false
        // The first dealer draw waits DEALER_STEP_TICKS. Each later card waits the same again.
        session.phaseTicks = dealerDelayTicks
        session.message = "DEALER"
        if (playRevealSound) play(player, ModSounds.BLACKJACK_DEAL.get(), 1f)
        settleInsurance(player, session)
    }

    private fun tickDealer(player: class_3222, session: BlackjackSession) {
        session.phaseTicks--
        if (session.phaseTicks > 0) return
        if (session.playerBlackjack) {
            resolve(player, session)
            return
        }
        val dealerValue = BlackjackRules.value(session.dealerCards).total
        // The dealer keeps drawing below 17, one card per 14 ticks. The draw stops at 17 or more,
        // or when the dealer's draw slice or the hand limit is used up.
        if (dealerValue < 17 && session.nextDealerCard < session.dealerDraw.size && session.dealerCards.size < MAX_HAND_CARDS) {
            session.dealerCards.add(session.dealerDraw[session.nextDealerCard++])
            session.phaseTicks = DEALER_STEP_TICKS
            play(player, ModSounds.BLACKJACK_DEAL.get(), 1f)
        } else {
            resolve(player, session)
        }
    }

    private fun resolve(
        player: class_3222,
        session: BlackjackSession,
        playOutcomeSounds: Boolean = true,
        resultTicks: Int = RESULT_TICKS
    ) {
        val playerValue = BlackjackRules.value(session.playerCards).total
        val dealerValue = BlackjackRules.value(session.dealerCards).total
        // The order of checks matters. A player bust loses even if the dealer also busts. A dealer
        // bust beats any player hand of 21 or less. Equal totals push, so a player natural against
        // a dealer 21 is a push, not a blackjack.
        val result = when {
            playerValue > 21 -> RESULT_BUST
            dealerValue > 21 -> if (session.playerBlackjack) RESULT_BLACKJACK else RESULT_WIN
            playerValue > dealerValue -> if (session.playerBlackjack) RESULT_BLACKJACK else RESULT_WIN
            playerValue == dealerValue -> RESULT_PUSH
            else -> RESULT_LOSE
        }
        finish(player, session, result, playOutcomeSounds, resultTicks)
    }

    private fun finish(
        player: class_3222,
        session: BlackjackSession,
        result: Int,
        playOutcomeSounds: Boolean = true,
        resultTicks: Int = RESULT_TICKS
    ) {
        // Called again here for hands that bust before beginDealer ever ran. It does nothing the
        // second time because settleInsurance clears the flag.
        settleInsurance(player, session)
        // The payout includes the returned stake, because the wager was already taken. With a
        // wager of 30, a win pays 60, a push returns 30 and a blackjack pays 30 * 5 / 2 = 75. The
        // cap is applied after the integer multiplication.
        val payout = when (result) {
            RESULT_WIN -> session.wager * 2
            RESULT_PUSH -> session.wager
            RESULT_BLACKJACK -> session.wager * 5 / 2
            else -> 0
        }.coerceAtMost(999_999_999)
        val resultName = when (result) {
            RESULT_WIN -> "WIN"
            RESULT_LOSE -> "LOSE"
            RESULT_BUST -> "BUST"
            RESULT_PUSH -> "PUSH"
            RESULT_BLACKJACK -> "BLACKJACK"
            else -> "RESULT"
        }
        if (payout > 0) {
            CoinEconomy.giveArcadeCoins(player, payout)
            MiniGamesArcade.LOGGER.info(
                "Blackjack payout: player=" + player.method_5477().string +
                    ", wager=" + session.wager +
                    ", result=" + resultName +
                    ", payout=" + payout
            )
        }
        session.phase = PHASE_RESULT
        session.optionMode = MODE_DISABLED
        session.dealerHoleHidden = false
        session.phaseTicks = resultTicks
        session.payout = payout
        // Marking the payout sound as already played when outcome sounds are off keeps tickAll
        // from playing it later.
        session.payoutSoundPlayed = !playOutcomeSounds
        session.result = result
        session.message = resultName
        val sound = when (result) {
            RESULT_WIN, RESULT_BLACKJACK -> ModSounds.BLACKJACK_WIN.get()
            RESULT_PUSH -> ModSounds.BLACKJACK_PUSH.get()
            else -> ModSounds.BLACKJACK_LOSE.get()
        }
        if (playOutcomeSounds) play(player, sound, 1f)
    }

    private fun settleInsurance(player: class_3222, session: BlackjackSession) {
        if (!session.insurance) return
        // With insurance bought and a dealer natural, the player receives coins equal to the main
        // wager, which is twice the half-wager cost. Otherwise the insurance cost is simply lost.
        // In both cases the flag is cleared.
        if (BlackjackRules.isBlackjack(session.dealerCards)) {
            val payout = session.wager
            CoinEconomy.giveArcadeCoins(player, payout)
            MiniGamesArcade.LOGGER.info(
                "Blackjack insurance payout: player=" + player.method_5477().string +
                    ", wager=" + session.wager +
                    ", payout=" + payout
            )
        }
        session.insurance = false
    }

    private fun quit(player: class_3222, session: BlackjackSession) {
        // A session holding a wager is kept as it is, round included, so reopening the screen
        // resumes it and the staked coins are not lost. Otherwise it is fully reset.
        val preserveSession = session.wager > 0
        session.screenOpen = false
        SessionManager.deactivateGame(player, ArcadeGame.BLACKJACK)
        sendState(player, "QUIT")
        if (!preserveSession) session.reset()
    }

    private fun getSession(player: class_3222): BlackjackSession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE)

    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        // While the hole card is hidden, only the first dealer card is sent. The dealer total is
        // then computed from that card alone, so the client cannot infer the hidden card.
        val dealerPublic = when {
            session.dealerCards.isEmpty() -> emptyList()
            session.dealerHoleHidden -> listOf(session.dealerCards.first())
            else -> session.dealerCards.toList()
        }
        NetworkManager.sendToPlayer(player, BlackjackStatePacket(
            balance = CoinEconomy.countArcadeCoins(player),
            wager = session.wager,
            phase = session.phase,
            optionMode = session.optionMode,
            selectedOption = session.selectedOption,
            playerCards = session.playerCards.toList(),
            dealerCards = dealerPublic,
            dealerHoleHidden = session.dealerHoleHidden,
            playerTotal = BlackjackRules.value(session.playerCards).total,
            dealerTotal = if (session.dealerHoleHidden) BlackjackRules.value(dealerPublic).total
                          else BlackjackRules.value(session.dealerCards).total,
            insurance = session.insurance,
            result = session.result,
            payout = session.payout,
            resultTicks = session.phaseTicks,
            message = messageOverride ?: session.message
        ))
    }

    /**
     * Every sound in this controller goes through this helper at pitch 1.
     */
    private fun play(
        player: class_3222,
        sound: class_3414,
        volume: Float
    ) {
        ArcadeSounds.play(player, sound, volume, 1f)
    }
}
