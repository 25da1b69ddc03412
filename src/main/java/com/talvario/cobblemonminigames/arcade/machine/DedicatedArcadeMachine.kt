/*
 * Lists the games that get a generic ArcadeBlock machine. Each entry ties one block id to the game
 * it launches and to its crafting flag. DefaultConfig.machineKeys reads recipeConfigKey to build
 * the machineCrafting section, so renaming a key changes which config entry the flag is read from.
 */
package com.talvario.cobblemonminigames.arcade.machine

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame

/**
 * One placeable machine per game that has its own screen but no block of its own. blockId names
 * the block, its item and its recipe; recipeConfigKey is its key under machineCrafting in
 * config.yml.
 */
enum class DedicatedArcadeMachine(val blockId: String, val game: ArcadeGame, val recipeConfigKey: String) {
    ROULETTE("roulette_table", ArcadeGame.ROULETTE, "rouletteTable"),
    SLOT_MACHINE("slot_machine", ArcadeGame.SLOT_MACHINE, "slotMachine"),
    BLOCK_STACKER("block_stacker_machine", ArcadeGame.BLOCK_STACKER, "blockStackerMachine"),
    SNAKE("snake_machine", ArcadeGame.SNAKE, "snakeMachine"),
    FLAPPY_BIRD("flappy_bird_machine", ArcadeGame.FLAPPY_BIRD, "flappyBirdMachine"),
    DERBY("derby_machine", ArcadeGame.DERBY, "derbyMachine"),
    VOLTORB_FLIP("voltorb_flip_machine", ArcadeGame.VOLTORB_FLIP, "voltorbFlipMachine"),
    BLACKJACK("blackjack_table", ArcadeGame.BLACKJACK, "blackjackTable"),
}
