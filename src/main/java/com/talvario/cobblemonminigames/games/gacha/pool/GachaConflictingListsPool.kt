/*
 * Never available; rarityProbabilities hands probabilities an empty weight map, so the machine
 * reports whatever chances that gives for no rarities.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import com.talvario.cobblemonminigames.games.gacha.GachaRarity

/**
 * Both lists are switched on for this machine, so nothing can be pulled.
 */
class GachaConflictingListsPool(val machine: GachaMachine) : GachaPool {
    override val isAvailable: Boolean get() = false

    override fun rarityProbabilities(): Map<GachaRarity, Double> = probabilities(emptyMap())
}
