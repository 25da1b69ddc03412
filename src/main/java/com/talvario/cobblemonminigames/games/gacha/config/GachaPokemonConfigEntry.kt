/*
 * One pokemon entry from a machine's YAML; weight defaults to 1.
 */
package com.talvario.cobblemonminigames.games.gacha.config

data class GachaPokemonConfigEntry(
    val id: String,
    val weight: Double,
)
