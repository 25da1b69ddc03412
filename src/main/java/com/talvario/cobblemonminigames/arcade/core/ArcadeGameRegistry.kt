/*
 * Maps each arcade game to an enabled check and an opener, and drives the per-tick updates of the
 * game controllers. The definitions are built once, as a fixed list plus one entry per pinball
 * table, then indexed by game. Opening and the enabled mask both go through that index, so a game
 * is known here only if it has a definition. The tick method calls each listed controller in a
 * fixed order.
 */
package com.talvario.cobblemonminigames.arcade.core

import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.blackjack.BlackjackController
import com.talvario.cobblemonminigames.games.blockstacker.BlockStackerController
import com.talvario.cobblemonminigames.games.derby.DerbyController
import com.talvario.cobblemonminigames.games.flappybird.FlappyBirdController
import com.talvario.cobblemonminigames.games.gacha.GachaController
import com.talvario.cobblemonminigames.games.pinball.PinballController
import com.talvario.cobblemonminigames.games.pinball.PinballTable
import com.talvario.cobblemonminigames.games.roulette.RouletteController
import com.talvario.cobblemonminigames.games.slotmachine.SlotMachineController
import com.talvario.cobblemonminigames.games.snake.SnakeController
import com.talvario.cobblemonminigames.games.voltorbflip.VoltorbFlipController
import com.talvario.cobblemonminigames.shop.ShopController

import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object ArcadeGameRegistry {
    /**
     * Enabled checks are lambdas or property references, so the config is read on every call and a
     * changed flag takes effect without rebuilding this list. The shop has no flag and is always
     * enabled.
     */
    private val definitions = listOf(
        ArcadeGameDefinition(ArcadeGame.ROULETTE, DefaultConfig::rouletteEnabled, RouletteController::open),
        ArcadeGameDefinition(ArcadeGame.SLOT_MACHINE, DefaultConfig::slotMachineEnabled, SlotMachineController::open),
        ArcadeGameDefinition(ArcadeGame.BLOCK_STACKER, DefaultConfig::blockStackerEnabled, BlockStackerController::open),
        ArcadeGameDefinition(ArcadeGame.SNAKE, DefaultConfig::snakeEnabled, SnakeController::open),
        ArcadeGameDefinition(ArcadeGame.FLAPPY_BIRD, DefaultConfig::flappyBirdEnabled, FlappyBirdController::open),
        ArcadeGameDefinition(ArcadeGame.DERBY, DefaultConfig::derbyEnabled, DerbyController::open),
        ArcadeGameDefinition(ArcadeGame.VOLTORB_FLIP, DefaultConfig::voltorbFlipEnabled, VoltorbFlipController::open),
        ArcadeGameDefinition(ArcadeGame.SHOP, { true }, ShopController::open),
        ArcadeGameDefinition(ArcadeGame.BLACKJACK, DefaultConfig::blackjackEnabled, BlackjackController::open),
    ) + PinballTable.entries.map { table ->
        ArcadeGameDefinition(table.game, { DefaultConfig.pinballConfig[table]!!.enabled }) { player ->
            PinballController.open(player, table)
        }
    }

    /**
     * associateBy keeps the last definition for a repeated game, so a second entry for the same
     * game would replace the first.
     */
    private val definitionsByGame = definitions.associateBy { it.game }
    val games: Set<ArcadeGame> = definitionsByGame.keys

    /**
     * A game with no definition gives null, which compares unequal to true and yields false.
     */
    fun isEnabled(game: ArcadeGame): Boolean = definitionsByGame[game]?.enabled?.invoke() == true

    /**
     * Returns false without calling the opener when the game is unknown or disabled.
     */
    fun open(player: class_3222, game: ArcadeGame): Boolean {
        val definition = definitionsByGame[game] ?: return false
        if (!definition.enabled()) return false
        definition.open(player)
        return true
    }

    /**
     * Folds the bits of the enabled games. For example, enabled games with masks 1 and 4 give 5.
     */
    fun enabledGameMask(games: Set<ArcadeGame> = ArcadeGameRegistry.games): Int =
        games.fold(0) { mask, game -> if (isEnabled(game)) mask or game.bitMask else mask }

    /**
     * GachaController is ticked here although it has no definition above.
     */
    fun tick(server: MinecraftServer) {
        RouletteController.tickAll(server)
        SnakeController.tickAll(server)
        FlappyBirdController.tickAll(server)
        BlockStackerController.tickAll(server)
        DerbyController.tickAll(server)
        VoltorbFlipController.tickAll(server)
        BlackjackController.tickAll(server)
        GachaController.tickAll(server)
        SlotMachineController.tickAll(server)
        PinballController.tickAll(server)
    }
}
