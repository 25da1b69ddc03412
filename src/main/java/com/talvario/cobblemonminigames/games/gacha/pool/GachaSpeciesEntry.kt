/*
 * One gacha pool entry: a species identifier, its rarity, a Double weight and the entry's source.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import com.talvario.cobblemonminigames.games.gacha.GachaRarity

import net.minecraft.class_2960

data class GachaSpeciesEntry(
    val speciesId: class_2960,
    val rarity: GachaRarity,
    val weight: Double,
    val source: GachaSpeciesSource,
)
