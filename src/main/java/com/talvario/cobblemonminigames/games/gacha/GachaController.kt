/*
 * Runs the server side of a per-player gacha machine. open checks the config and pool and shows
 * the screen, handleAction applies client requests, and tickAll advances the spin and result
 * timers each server tick. A pull draws from the pool, charges coins and prepares an award, then
 * moves the session from READY to SPINNING; near the end of the spin the award is delivered,
 * RESULT is shown for a fixed time, and the session returns to READY. All state lives in a
 * GachaSession kept by SessionManager under the player's UUID, and after each change the whole
 * state goes to the client in one GachaStatePacket.
 */
package com.talvario.cobblemonminigames.games.gacha

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.gacha.config.GachaMachineConfig
import com.talvario.cobblemonminigames.games.gacha.network.GachaStatePacket
import com.talvario.cobblemonminigames.games.gacha.network.OpenGachaPacket
import com.talvario.cobblemonminigames.games.gacha.pool.GachaConflictingListsPool
import com.talvario.cobblemonminigames.games.gacha.pool.GachaItemPool
import com.talvario.cobblemonminigames.games.gacha.pool.GachaMachinePool
import com.talvario.cobblemonminigames.games.gacha.pool.GachaPool
import com.talvario.cobblemonminigames.games.gacha.pool.GachaPoolService
import com.talvario.cobblemonminigames.registry.ModSounds
import com.talvario.cobblemonminigames.sound.ArcadeSounds
import dev.architectury.networking.NetworkManager
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3414
import net.minecraft.class_7923
import net.minecraft.server.MinecraftServer

/**
 * Authoritative Gacha state machine.
 *
 * Spend arcade coins → spin → reveal and deliver the Pokémon or item award.
 */
object GachaController {

    /**
     * SessionManager uses this factory to build a fresh GachaSession the first time a player's
     * session is requested.
     */
    private val SESSION_TYPE = SessionType { GachaSession() }

    /**
     * Phases travel to the client as plain ints in the state packet, so both sides must agree on
     * these numbers.
     */
    const val PHASE_READY = 0
    const val PHASE_SPINNING = 1
    const val PHASE_RESULT = 2

    /**
     * Unknown action codes fall through the when in handleAction, but a state packet is still
     * sent.
     */
    const val ACTION_QUIT = 0
    const val ACTION_CHANGE_WAGER = 1
    const val ACTION_PULL = 2
    const val ACTION_CLOSE_RESULT = 3

    /**
     * tickSpin computes tick = SPIN_TICKS - phaseTicks, so the sound cues at 10 to 83 and delivery
     * at 100 must stay below this length.
     */
    private const val SPIN_TICKS = 105

    /** Largest wager change accepted from one request; the result is then clamped to the wager limits. */
    private const val MAX_WAGER_DELTA = 10_000

    /**
     * Volumes fall with each bounce so the ball sounds as if it settles; all four play at pitch
     * 1.0 through play.
     */
    private const val FIRST_BOUNCE_VOLUME = 0.80f
    private const val SECOND_BOUNCE_VOLUME = 0.71f
    private const val THIRD_BOUNCE_VOLUME = 0.63f
    private const val FOURTH_BOUNCE_VOLUME = 0.54f

    fun open(player: class_3222, machine: GachaMachine): Boolean {
        val session = getSession(player)
        // A pending reveal is resumed before the enabled and pool checks, so a disabled machine or
        // an emptied pool cannot hide a pull the player already paid for.
        if (session.hasPendingReveal()) {
            session.resume()
            openScreen(player, session)
            return true
        }

        val config = DefaultConfig.gachaConfig.get(machine)
        if (!config.enabled) {
            player.method_7353(
                class_2561.method_43471("text.cobblemonminigames.gacha.disabled"), true
            )
            return false
        }

        val pool = GachaPoolService.create(machine, player)
        if (!pool.isAvailable) {
            player.method_7353(class_2561.method_43471(unavailableMessageKey(pool)), true)
            return false
        }

        // A new session always starts at the machine's minimum wager.
        session.open(machine, config.minWager)
        openScreen(player, session)
        return true
    }

    /**
     * Delivers an award that was prepared but not yet delivered when the player leaves mid-spin.
     * It uses get rather than getOrCreate, so no session is made for players who never played. The
     * return value is ignored, but a failed Pokémon delivery has already refunded the wager.
     */
    fun onPlayerQuit(player: class_3222) {
        val session = SessionManager.get(player.method_5667(), SESSION_TYPE) ?: return
        if (session.pendingAward != null && !session.awardDelivered) {
            deliverPendingAward(player, session)
        }
    }

    private fun openScreen(player: class_3222, session: GachaSession) {
        player.method_7346()
        // The screen packet carries only the machine ordinal, so enum order must match on both
        // sides; the full state follows in sendState.
        NetworkManager.sendToPlayer(
            player,
            OpenGachaPacket(session.machine.ordinal),
        )
        sendState(player)
    }

    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        // Actions from a closed screen, for example after quit, are dropped.
        if (!session.screenOpen) return

        when (action) {
            ACTION_QUIT -> quit(player, session)
            ACTION_CHANGE_WAGER -> changeWager(player, session, value)
            ACTION_PULL -> pull(player, session)
            ACTION_CLOSE_RESULT -> closeResult(player, session)
        }

        // quit has already sent a QUIT state and cleared screenOpen, so no second packet goes out
        // after it.
        if (session.screenOpen) sendState(player)
    }

    fun tickAll(server: MinecraftServer) {
        // Sessions whose screen is closed are frozen: a spin paused by quit is neither timed nor
        // delivered here until the screen reopens or the player leaves.
        SessionManager.forEachActiveSession(server, ArcadeGame.GACHA, SESSION_TYPE) { player, session ->
            if (!session.screenOpen) return@forEachActiveSession

            when (session.phase) {
                PHASE_SPINNING -> tickSpin(player, session)
                PHASE_RESULT -> {
                    // The result stays on screen for the 130 ticks set in tickSpin, then the panel
                    // resets to READY.
                    session.phaseTicks--
                    if (session.phaseTicks <= 0) {
                        resetForNextPull(session)
                        sendState(player)
                    }
                }
            }
        }
    }

    private fun changeWager(player: class_3222, session: GachaSession, requestedDelta: Int) {
        if (session.phase != PHASE_READY || requestedDelta == 0) return

        val config = DefaultConfig.gachaConfig.get(session.machine)
        val pool = GachaPoolService.create(session.machine, player)
        val maxWager = maxUsefulWager(pool, config)
        // The delta is clamped first and the sum is taken as Long, so Int overflow cannot occur.
        // Example: wager 50, limits 10 to 500, delta +10000 gives 10050, which is clamped to 500;
        // delta -100 gives -50, which is clamped to 10.
        val delta = requestedDelta.coerceIn(-MAX_WAGER_DELTA, MAX_WAGER_DELTA)
        session.wager = (session.wager.toLong() + delta)
            .coerceIn(config.minWager.toLong(), maxWager.toLong())
            .toInt()
        session.phase = PHASE_READY
        session.message = "READY"
        // Changing the wager clears any earlier result fields.
        session.clearResult()
    }

    private fun pull(player: class_3222, session: GachaSession) {
        if (session.phase != PHASE_READY) return

        val config = DefaultConfig.gachaConfig.get(session.machine)
        if (!config.enabled) {
            session.message = "DISABLED"
            return
        }

        val pool = GachaPoolService.create(session.machine, player)
        // The wager is clamped again because the config or pool may have changed since the last
        // state was sent.
        session.wager = session.wager.coerceIn(config.minWager, maxUsefulWager(pool, config))

        when (pool) {
            is GachaMachinePool -> pullPokemon(player, session, pool)
            is GachaItemPool -> pullItem(player, session, pool)
            is GachaConflictingListsPool -> session.message = "CONFLICTING_LISTS"
        }
    }

    private fun pullPokemon(player: class_3222, session: GachaSession, pool: GachaMachinePool) {
        // The draw happens before charging, so a failed draw costs nothing. The order is draw,
        // charge, then prepare, and a failed preparation refunds the full wager.
        val result = pool.pull(session.wager)
        if (result == null) {
            // EMPTY_POOL is chosen only when a Pokémon list is in use and the pool reports itself
            // unavailable; every other null draw shows UNAVAILABLE.
            session.message = if (pool.usesPokemonList && !pool.isAvailable) "EMPTY_POOL" else "UNAVAILABLE"
            return
        }

        if (!CoinEconomy.consumeArcadeCoins(player, session.wager)) {
            session.message = "NO_COINS"
            return
        }

        val award = GachaPokemonAward.prepare(result)
        if (award == null) {
            CoinEconomy.giveArcadeCoins(player, session.wager)
            session.message = "AWARD_FAILED"
            MiniGamesArcade.LOGGER.warn(
                "Gacha award failed: player=${player.method_5477().string}, species=${result.entry.speciesId}"
            )
            return
        }

        // startSpin sets phase, timer and pending award; the result fields written next go to the
        // client with the next state packet.
        startSpin(player, session, award)
        session.resultSpecies = award.speciesId
        session.resultAspects = award.aspects
        session.resultIsNew = result.isNew
        session.resultShiny = award.shiny
        session.resultSpecialAspect = award.specialAspect

        MiniGamesArcade.LOGGER.info(
            "Gacha pull: player=${player.method_5477().string}, machine=${session.machine.id}, " +
                "wager=${session.wager}, species=${result.entry.speciesId}, " +
                "rarity=${result.entry.rarity.configKey}, new=${result.isNew}, " +
                "shiny=${award.shiny}, aspects=${award.aspects}"
        )
    }

    private fun pullItem(player: class_3222, session: GachaSession, pool: GachaItemPool) {
        val entry = pool.pull(session.wager)
        if (entry == null) {
            session.message = "NO_ITEMS"
            return
        }

        // The item path has no refund branch, because the result of GachaItemAward.prepare is not
        // checked for null.
        if (!CoinEconomy.consumeArcadeCoins(player, session.wager)) {
            session.message = "NO_COINS"
            return
        }

        startSpin(player, session, GachaItemAward.prepare(entry))
        // A new stack is built from the entry's item, and the quantity is kept in its own field.
        session.resultItem = class_1799(entry.item)
        session.resultItemQuantity = entry.quantity

        MiniGamesArcade.LOGGER.info(
            "Gacha pull: player=${player.method_5477().string}, machine=${session.machine.id}, " +
                "wager=${session.wager}, item=${class_7923.field_41178.method_10221(entry.item)}, " +
                "quantity=${entry.quantity}, rarity=${entry.rarity.configKey}"
        )
    }

    private fun startSpin(
        player: class_3222,
        session: GachaSession,
        award: PreparedGachaAward,
    ) {
        session.phase = PHASE_SPINNING
        // Also clears awardDelivered, so deliverPendingAward will run once for this pull.
        session.phaseTicks = SPIN_TICKS
        session.pendingAward = award
        session.awardDelivered = false
        session.resultRarity = award.rarity
        session.message = "SPINNING"
        play(player, ModSounds.GACHA_INSERT.get())
    }

    /**
     * When an item pool's odds ignore the wager, a higher wager only costs more, so the maximum
     * equals the minimum and the wager is pinned there.
     */
    private fun maxUsefulWager(pool: GachaPool, config: GachaMachineConfig): Int =
        if (pool is GachaItemPool && !pool.wagerAffectsOdds) config.minWager else config.maxWager

    /**
     * Translation keys for open's refusal; a Pokémon pool without a list gets the generic
     * unavailable key.
     */
    private fun unavailableMessageKey(pool: GachaPool): String = when (pool) {
        is GachaConflictingListsPool -> "text.cobblemonminigames.gacha.conflicting_lists"
        is GachaItemPool -> "text.cobblemonminigames.gacha.no_items"
        is GachaMachinePool -> if (pool.usesPokemonList) {
            "text.cobblemonminigames.gacha.empty_pool"
        } else {
            "text.cobblemonminigames.gacha.unavailable"
        }
    }

    private fun quit(player: class_3222, session: GachaSession) {
        session.screenOpen = false
        SessionManager.deactivateGame(player, ArcadeGame.GACHA)
        sendState(player, "QUIT")
        // A session with a pending reveal is kept intact so open can resume it; otherwise it is
        // fully reset.
        if (!session.hasPendingReveal()) session.reset()
    }

    private fun closeResult(player: class_3222, session: GachaSession) {
        // During a spin this behaves as quit and keeps the pending award; during RESULT it skips
        // the remaining display time; in READY it does nothing.
        when (session.phase) {
            PHASE_SPINNING -> quit(player, session)
            PHASE_RESULT -> resetForNextPull(session)
        }
    }

    /**
     * The wager is left untouched, so it carries over to the next pull.
     */
    private fun resetForNextPull(session: GachaSession, message: String = "READY") {
        session.phase = PHASE_READY
        session.phaseTicks = 0
        session.message = message
        session.clearResult()
    }

    // ------------------------------------------------------------------
    // Spin sequence
    // ------------------------------------------------------------------

    private fun tickSpin(player: class_3222, session: GachaSession) {
        // Trace: phaseTicks 105 becomes 104, so tick is 1. Tick 100 is reached at phaseTicks 5,
        // and tick 105 at phaseTicks 0 triggers the reveal.
        session.phaseTicks--
        val tick = SPIN_TICKS - session.phaseTicks

        when (tick) {
            10 -> play(player, ModSounds.GACHA_KNOB.get())
            27 -> play(player, ModSounds.GACHA_SHAKE.get())
            47 -> play(player, ModSounds.GACHA_BALL_BOUNCE.get(), FIRST_BOUNCE_VOLUME)
            62 -> play(player, ModSounds.GACHA_BALL_BOUNCE.get(), SECOND_BOUNCE_VOLUME)
            71 -> play(player, ModSounds.GACHA_BALL_BOUNCE.get(), THIRD_BOUNCE_VOLUME)
            76 -> play(player, ModSounds.GACHA_BALL_BOUNCE.get(), FOURTH_BOUNCE_VOLUME)
            83 -> play(player, ModSounds.GACHA_BALL_OPEN.get())
        }

        // Delivery comes five ticks before the reveal. deliverPendingAward sets awardDelivered, so
        // ticks 101 to 105 skip this block.
        if (tick >= 100 && !session.awardDelivered) {
            if (!deliverPendingAward(player, session)) {
                // After a failed delivery the pull ends in READY with AWARD_FAILED; a Pokémon
                // wager has already been refunded in deliverPendingAward.
                resetForNextPull(session, "AWARD_FAILED")
                sendState(player)
                return
            }
        }

        if (session.phaseTicks <= 0) {
            session.phase = PHASE_RESULT
            // Ticks the result stays shown before the panel resets to READY.
            session.phaseTicks = 130
            session.message = "RESULT"
            play(player, ModSounds.GACHA_REVEAL.get())
            sendState(player)
        }
    }

    /**
     * Repeated calls return true without delivering again. The flag is set before delivery, so a
     * failure is never retried. Item delivery results are not checked. A Pokémon failure refunds
     * session.wager and returns false. With no pending award it returns false.
     */
    private fun deliverPendingAward(player: class_3222, session: GachaSession): Boolean {
        if (session.awardDelivered) return true
        val award = session.pendingAward ?: return false
        session.awardDelivered = true

        when (award) {
            is PreparedGachaItemAward -> GachaItemAward.deliver(player, award)
            is PreparedGachaPokemonAward -> {
                if (!GachaPokemonAward.deliver(player, award)) {
                    CoinEconomy.giveArcadeCoins(player, session.wager)
                    MiniGamesArcade.LOGGER.warn(
                        "Gacha delivery failed: player=${player.method_5477().string}, species=${award.speciesId}"
                    )
                    return false
                }
            }
        }

        return true
    }

    /**
     * Creates the session on first use, so any caller of sendState or handleAction makes one.
     */
    private fun getSession(player: class_3222): GachaSession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE)

    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        val config = DefaultConfig.gachaConfig.get(session.machine)
        val pool = GachaPoolService.create(session.machine, player)

        val maxWager = maxUsefulWager(pool, config)

        if (session.phase == PHASE_READY) {
            // Clamping only in READY keeps the wager shown during a spin equal to the amount
            // charged.
            session.wager = session.wager.coerceIn(config.minWager, maxWager)
        }

        // Probabilities become basis points clamped to 0..10000; for example, 0.125 is sent as
        // 1250.
        val rarityProbabilities = pool.rarityProbabilities()
        val rarestItem = (pool as? GachaItemPool)?.rarestItemChance(session.wager)
        val displayCoins = CoinEconomy.countArcadeCoins(player)

        NetworkManager.sendToPlayer(
            player,
            GachaStatePacket(
                balance = displayCoins,
                wager = session.wager,
                minWager = config.minWager,
                maxWager = maxWager,
                machine = session.machine.ordinal,
                phase = session.phase,
                phaseTicks = session.phaseTicks,
                newChanceBasisPoints = ((pool as? GachaMachinePool)
                    ?.newPokemonChance(session.wager)
                    ?.times(10_000.0) ?: 0.0)
                    .toInt()
                    .coerceIn(0, 10_000),
                showsNewChance = pool is GachaMachinePool,
                rarestItem = rarestItem?.first?.item?.let { class_1799(it) } ?: class_1799.field_8037,
                rarestItemBasisPoints = ((rarestItem?.second ?: 0.0) * 10_000.0).toInt().coerceIn(0, 10_000),
                rarityBasisPoints = GachaRarity.entries.map {
                    (rarityProbabilities.getValue(it) * 10_000.0).toInt().coerceIn(0, 10_000)
                },
                resultSpecies = session.resultSpecies,
                resultAspects = session.resultAspects.toList(),
                resultRarity = session.resultRarity.ordinal,
                resultIsNew = session.resultIsNew,
                resultShiny = session.resultShiny,
                resultSpecialAspect = session.resultSpecialAspect,
                resultItem = session.resultItem,
                resultItemQuantity = session.resultItemQuantity,
                message = messageOverride ?: session.message,
            )
        )
    }

    /**
     * Every sound plays at pitch 1.0, and at 0.8 volume unless a volume is given.
     */
    private fun play(player: class_3222, sound: class_3414, volume: Float = 0.8f) {
        ArcadeSounds.play(player, sound, volume, 1.0f)
    }
}
