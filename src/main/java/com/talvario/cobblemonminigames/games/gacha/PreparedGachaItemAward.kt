/*
 * Carries an item reward's item, count and rarity from preparation to delivery.
 */
package com.talvario.cobblemonminigames.games.gacha

import net.minecraft.class_1792

data class PreparedGachaItemAward(
    val item: class_1792,
    val quantity: Int,
    override val rarity: GachaRarity
) : PreparedGachaAward
