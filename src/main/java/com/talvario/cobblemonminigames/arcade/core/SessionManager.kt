/*
 * Tracks per-player arcade state in two concurrent maps: sessions kept per player and session
 * type, and the one view (home screen, a game, or the coin case) each player has open. Opening
 * home records which games it offers and sends an OpenHomePacket built from those games. Every
 * launch path sets the game view first and rolls it back if opening fails. Tick code uses
 * forEachActiveSession to reach only online players whose session exists and whose view is that
 * game.
 */
package com.talvario.cobblemonminigames.arcade.core

import com.talvario.cobblemonminigames.home.OpenHomePacket
import dev.architectury.event.events.common.TickEvent
import dev.architectury.networking.NetworkManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object SessionManager {

    private val sessions = ConcurrentHashMap<SessionId, Session>()
    private val activeViews = ConcurrentHashMap<UUID, ActiveView>()

    fun <T : Session> getOrCreate(
        playerId: UUID,
        sessionType: SessionType<T>,
    ): T {
        val id = SessionId(playerId, sessionType)
        // computeIfAbsent runs the factory only when the key is missing. The unchecked cast relies
        // on each SessionType's factory producing its own T.
        return sessions.computeIfAbsent(id) { sessionType.factory() } as T
    }

    fun <T : Session> get(
        playerId: UUID,
        sessionType: SessionType<T>,
    ): T? = sessions[SessionId(playerId, sessionType)] as? T

    fun removeAll(playerId: UUID) {
        // Removes the player's sessions of every type, then their view.
        sessions.keys.removeIf { it.playerId == playerId }
        activeViews.remove(playerId)
    }

    fun registerEvents() {
        TickEvent.SERVER_POST.register { server ->
            ArcadeGameRegistry.tick(server)
        }
    }

    fun openHome(
        player: class_3222,
        games: Set<ArcadeGame> = ArcadeGameRegistry.games,
    ) {
        // Stores the offered set so openGameFromHome can later reject games that this home screen
        // did not show.
        activeViews[player.method_5667()] = ActiveView.Home(games)
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenHomePacket(ArcadeGameRegistry.enabledGameMask(games)))
    }

    fun openGameFromHome(
        player: class_3222,
        game: ArcadeGame,
    ): Boolean {
        // Fails unless the player's current view is home, so a player in a game or the coin case
        // cannot launch from home.
        val activeHome = activeViews[player.method_5667()] as? ActiveView.Home ?: return false
        if (game !in activeHome.games) return false
        return launchGame(player, game)
    }

    fun launchGame(
        player: class_3222,
        game: ArcadeGame,
    ): Boolean {
        // A disabled game returns false before any view change.
        if (!ArcadeGameRegistry.isEnabled(game)) return false
        return launchGame(player, game) {
            ArcadeGameRegistry.open(player, game)
        }
    }

    /**
     * Skips both the enabled check and the home check, and uses the caller's open instead of the
     * registry.
     */
    fun launchDirectGame(
        player: class_3222,
        game: ArcadeGame,
        open: () -> Boolean,
    ): Boolean = launchGame(player, game, open)

    // Marks the game as active before opening it and restores the previous view if opening fails.
    private fun launchGame(
        player: class_3222,
        game: ArcadeGame,
        open: () -> Boolean,
    ): Boolean {
        val previousView = activeViews[player.method_5667()]
        // The game view is set before open() runs, so code inside open already sees this game as
        // active.
        activeViews[player.method_5667()] = ActiveView.Game(game)
        val didOpen = open()
        if (!didOpen) {
            // For example, a failed launch from home restores Home(games), while a failed launch
            // with no prior view leaves no entry at all.
            if (previousView == null) {
                activeViews.remove(player.method_5667())
            } else {
                activeViews[player.method_5667()] = previousView
            }
        }
        return didOpen
    }

    fun isHomeActive(player: class_3222): Boolean =
        activeViews[player.method_5667()] is ActiveView.Home

    fun isGameActive(
        player: class_3222,
        game: ArcadeGame,
    ): Boolean = activeViews[player.method_5667()] == ActiveView.Game(game)

    fun deactivateGame(
        player: class_3222,
        game: ArcadeGame,
    ) {
        // The two-argument remove clears the entry only while it still equals this game, so a view
        // that has since moved to home or another game is kept.
        activeViews.remove(player.method_5667(), ActiveView.Game(game))
    }

    fun activateCoinCase(player: class_3222) {
        activeViews[player.method_5667()] = ActiveView.CoinCase
    }

    fun isCoinCaseActive(player: class_3222): Boolean = activeViews[player.method_5667()] == ActiveView.CoinCase

    fun closeActiveView(player: class_3222) {
        activeViews.remove(player.method_5667())
    }

    fun <T : Session> forEachActiveSession(
        server: MinecraftServer,
        game: ArcadeGame,
        sessionType: SessionType<T>,
        action: (class_3222, T) -> Unit,
    ) {
        // A player is skipped when they have no session of this type or their view is not this
        // game.
        for (player in server.method_3760().method_14571()) {
            val session = get(player.method_5667(), sessionType) ?: continue
            if (isGameActive(player, game)) {
                action(player, session)
            }
        }
    }

    private sealed interface ActiveView {
        data class Home(
            val games: Set<ArcadeGame>,
        ) : ActiveView

        data class Game(
            val game: ArcadeGame,
        ) : ActiveView

        data object CoinCase : ActiveView
    }

    /**
     * Data class equality makes the same player and type map to one session slot.
     */
    private data class SessionId(
        val playerId: UUID,
        val sessionType: SessionType<*>,
    )
}
