/*
 * One items entry from a machine's YAML; load defaults both quantity and weight to 1.
 */
package com.talvario.cobblemonminigames.games.gacha.config

import com.talvario.cobblemonminigames.games.gacha.GachaRarity

data class GachaItemConfigEntry(
    val id: String,
    val quantity: Int,
    val rarity: GachaRarity,
    val weight: Double,
)
