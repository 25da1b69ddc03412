/*
 * Groups the pull candidates by rarity under a version number.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import com.talvario.cobblemonminigames.games.gacha.GachaRarity

data class GachaSpeciesCatalogSnapshot(
    val version: Long,
    val entriesByRarity: Map<GachaRarity, List<GachaSpeciesEntry>>,
) {
    /**
     * Counts every entry across all rarities, and is computed once at construction.
     */
    val size: Int = entriesByRarity.values.sumOf { it.size }

    companion object {
        /**
         * Version 0 with no entries, so its size is 0.
         */
        val EMPTY = GachaSpeciesCatalogSnapshot(0, emptyMap())
    }
}
