/*
 * An item prize with its stack quantity, rarity and draw weight within that rarity.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import com.talvario.cobblemonminigames.games.gacha.GachaRarity
import net.minecraft.class_1792

data class GachaItemEntry(
    val item: class_1792,
    val quantity: Int,
    val rarity: GachaRarity,
    val weight: Double,
)
