/*
 * Every award kind implements this sealed interface and reports its rarity.
 */
package com.talvario.cobblemonminigames.games.gacha

/**
 * An award built before the spin starts and delivered when it ends.
 */
sealed interface PreparedGachaAward {
    val rarity: GachaRarity
}
