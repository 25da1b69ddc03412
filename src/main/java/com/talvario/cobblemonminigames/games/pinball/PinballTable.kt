/*
 * Lists the four pinball tables, each tied to its ArcadeGame, and derives the command, block and
 * config names from id.
 */
package com.talvario.cobblemonminigames.games.pinball

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame

/**
 * id appears in lang keys, textures and commands; blockId names the block, its item and its
 * recipe; recipeConfigKey is its key under machineCrafting in config.yml.
 */
enum class PinballTable(val id: String, val game: ArcadeGame) {
    MEOWTH("meowth", ArcadeGame.PINBALL_MEOWTH),
    DIGLETT("diglett", ArcadeGame.PINBALL_DIGLETT),
    SEEL("seel", ArcadeGame.PINBALL_SEEL),
    GENGAR("gengar", ArcadeGame.PINBALL_GENGAR);

    val commandId: String = "pinball$id"
    val blockId: String = "pinball_$id"
    /**
     * For meowth: commandId pinballmeowth, blockId pinball_meowth, recipeConfigKey pinballMeowth.
     */
    val recipeConfigKey: String = "pinball" + id.replaceFirstChar { it.uppercaseChar() }
}
