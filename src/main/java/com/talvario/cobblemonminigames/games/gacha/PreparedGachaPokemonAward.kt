/*
 * Pairs the built Pokemon with its species id, aspects, shiny and special-aspect flags, and
 * rarity.
 */
package com.talvario.cobblemonminigames.games.gacha

import com.cobblemon.mod.common.pokemon.Pokemon

data class PreparedGachaPokemonAward(
    val pokemon: Pokemon,
    val speciesId: String,
    val aspects: Set<String>,
    val shiny: Boolean,
    val specialAspect: Boolean,
    override val rarity: GachaRarity
) : PreparedGachaAward
