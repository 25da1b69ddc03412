/*
 * Common entry point for the mod: it loads config from the platform config folder, registers
 * sounds, blocks, items, block entities, item groups and networking, then attaches session
 * handling and Architectury event hooks. Config comes first and the registries follow in a fixed
 * order; the work tied to commands, server start and player quit runs later, when those events
 * fire.
 */
package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.command.ArcadeCommand
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.gacha.GachaController
import com.talvario.cobblemonminigames.games.gacha.pool.GachaSpeciesCatalog
import com.talvario.cobblemonminigames.networking.ModNetwork
import com.talvario.cobblemonminigames.recipe.RecipeConfigFilter
import com.talvario.cobblemonminigames.registry.ModBlockEntities
import com.talvario.cobblemonminigames.registry.ModBlocks
import com.talvario.cobblemonminigames.registry.ModItemGroups
import com.talvario.cobblemonminigames.registry.ModItems
import com.talvario.cobblemonminigames.registry.ModSounds

import dev.architectury.event.events.common.CommandRegistrationEvent
import dev.architectury.event.events.common.LifecycleEvent
import dev.architectury.event.events.common.PlayerEvent
import dev.architectury.platform.Platform

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object MiniGamesArcade {
    const val MOD_ID = "cobblemonminigames"
    val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)

    fun init() {
        LOGGER.info("Initializing $MOD_ID")

        // Config is read before any registration or event hook in this method runs.
        DefaultConfig.loadConfig(Platform.getConfigFolder())

        ModSounds.register()
        ModBlocks.register()
        ModItems.register()
        ModBlockEntities.register()
        ModItemGroups.register()
        ModNetwork.init()

        SessionManager.registerEvents()

        // ArcadeCommand attaches to the dispatcher that the event supplies, not to one built
        // during init.
        CommandRegistrationEvent.EVENT.register { dispatcher, _, _ ->
            ArcadeCommand.register(dispatcher)
        }

        // The recipe filter and species catalog wait until a server has started, and the filter is
        // given server.method_3772() from that server.
        LifecycleEvent.SERVER_STARTED.register { server ->
            RecipeConfigFilter.apply(server.method_3772())
            GachaSpeciesCatalog.register()
        }

        // On quit, GachaController cleanup runs first, then SessionManager.removeAll clears
        // entries for player.method_5667().
        PlayerEvent.PLAYER_QUIT.register { player ->
            GachaController.onPlayerQuit(player)
            SessionManager.removeAll(player.method_5667())
        }

    }

}
