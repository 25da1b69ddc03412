/*
 * Turns a machine block or a command into something that opens for a player. Each factory wraps
 * one SessionManager entry point in a launcher, so callers only ever call launch. HOME always
 * reports true. game() goes through the path for registered games. Gacha machines and pinball
 * tables go through launchDirectGame, with a lambda that opens their own controller and reports
 * whether it did.
 */
package com.talvario.cobblemonminigames.arcade.machine

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.games.gacha.GachaController
import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import com.talvario.cobblemonminigames.games.pinball.PinballController
import com.talvario.cobblemonminigames.games.pinball.PinballTable
import net.minecraft.class_3222

/**
 * What a machine block or an open command starts for a player; true when something opened.
 */
fun interface MachineLauncher {
    fun launch(player: class_3222): Boolean

    companion object {
        /**
         * HOME reports true whatever openHome does.
         */
        val HOME = MachineLauncher { player ->
            SessionManager.openHome(player)
            true
        }

        /** Registered games, refused while their game is disabled. */
        fun game(game: ArcadeGame) = MachineLauncher { player -> SessionManager.launchGame(player, game) }

        /**
         * Gacha machines and pinball tables open directly: GACHA has no registry definition, and
         * both controllers check their own config and report whether they opened.
         */
        fun gacha(machine: GachaMachine) = MachineLauncher { player ->
            SessionManager.launchDirectGame(player, ArcadeGame.GACHA) { GachaController.open(player, machine) }
        }

        /**
         * Each table passes its own ArcadeGame, so SessionManager sees the four pinball tables as
         * separate games.
         */
        fun pinball(table: PinballTable) = MachineLauncher { player ->
            SessionManager.launchDirectGame(player, table.game) { PinballController.open(player, table) }
        }
    }
}
