/*
 * Runs pinball sessions on the server, one session type per table for each player. open pauses the
 * player's other pinball sessions, opens the chosen one under a fresh token and sends its state.
 * action passes a client packet only to the session whose token matches, so packets from an older
 * screen are dropped. tickAll advances every session of every online player, pausing any whose
 * game is no longer active, and pays out and resyncs when tick returns true.
 */
package com.talvario.cobblemonminigames.games.pinball

import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.config.DefaultConfig
import dev.architectury.networking.NetworkManager
import java.util.concurrent.atomic.AtomicLong
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PinballController {
	/**
	 * One SessionType per PinballTable, so a player can hold a separate session for each table.
	 */
	private val TYPES = PinballTable.entries.associateWith { SessionType { PinballSession(it) } }
	/**
	 * incrementAndGet gives each open a new, larger token than any earlier one.
	 */
	private val tokens = AtomicLong()

	const val START = 0

	const val INPUT = 1

	const val QUIT = 2

	fun open(player: class_3222, table: PinballTable): Boolean {
		if (!DefaultConfig.pinballConfig[table].enabled) return false
		// Pausing every table first means only the session being opened can run.
		TYPES.values.forEach { SessionManager.get(player.method_5667(), it)?.pause() }
		val session = SessionManager.getOrCreate(player.method_5667(), TYPES.getValue(table))
		session.open(tokens.incrementAndGet(), DefaultConfig.pinballConfig[table])
		player.method_7346()
		sync(player, session, open = true)
		return true
	}

	fun action(player: class_3222, token: Long, action: Int, input: Int) {
		val session = TYPES.values.firstNotNullOfOrNull {
			SessionManager.get(player.method_5667(), it)?.takeIf { s -> s.accepts(token) }
		} ?: return
		if (!SessionManager.isGameActive(player, session.table.game)) return
		when (action) {
			START -> {
				// START is ignored unless the table is enabled and the simulation is in state 0;
				// the callback lets start charge coins through the economy.
				if (!DefaultConfig.pinballConfig[session.table].enabled ||
					session.simulation.state != 0
				) return
				session.start(DefaultConfig.pinballConfig[session.simulation.table]) {
					CoinEconomy.consumeArcadeCoins(player, it)
				}
			}
			// Only the two low flipper bits are kept, and an input change sends no state back.
			INPUT -> session.input = input and 3
			// QUIT returns early, so no state is sent after pausing.
			QUIT -> { session.pause(); SessionManager.deactivateGame(player, session.table.game); return }
			else -> return
		}
		if (action != INPUT) sync(player, session)
	}

	fun tickAll(server: MinecraftServer) {
		server.method_3760().method_14571().forEach { player ->
			TYPES.values.forEach { type ->
				val session = SessionManager.get(player.method_5667(), type) ?: return@forEach
				if (!SessionManager.isGameActive(player, session.table.game)) session.pause()
				if (session.tick()) { settle(player, session); sync(player, session) }
			}
		}
	}

	private fun settle(player: class_3222, session: PinballSession) {
		// A null payout gives nothing.
		CoinEconomy.giveArcadeCoins(player, session.claimPayout() ?: return)
	}

	private fun sync(player: class_3222, session: PinballSession, open: Boolean = false) {
		val g = session.simulation
		NetworkManager.sendToPlayer(player, PinballStatePacket(open, session.token, g.table.ordinal,
			CoinEconomy.countArcadeCoins(player), DefaultConfig.pinballConfig[g.table].coinToPlay, g.state, g.x, g.y,
			g.left, g.right, g.remaining, g.score, g.winnings, g.phase, g.frame, g.entering, g.won,
			session.noCoins, g.hitSerial, g.sprites()))
	}
}
