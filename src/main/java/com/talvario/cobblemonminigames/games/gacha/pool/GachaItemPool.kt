/*
 * Draws item prizes for one machine in two weighted steps and reports the resulting chances; pull
 * and rarestItemChance both read the same rarityWeights, so they agree.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import com.talvario.cobblemonminigames.games.gacha.GachaRarity
import com.talvario.cobblemonminigames.games.gacha.config.GachaMachineConfig

/**
 * Item pool. A rarity is rolled by the config's rarity-odds over the rarities that have items,
 * then an item of that rarity by weight.
 *
 * With wager-affects-odds on, the wager evens out the weights within each rarity: each weight
 * rises linearly from its own value at the minimum wager to the rarity's largest weight at the
 * maximum, where all items of a rarity are equally likely.
 */
class GachaItemPool(
    val machine: GachaMachine,
    val config: GachaMachineConfig,
    val entriesByRarity: Map<GachaRarity, List<GachaItemEntry>>,
) : GachaPool {
    val wagerAffectsOdds: Boolean get() = config.wagerAffectsOdds

    /**
     * Only rarities that have items count, and a rarity missing from rarity-odds gets 0 and is
     * never rolled.
     */
    private val rarityWeights: Map<GachaRarity, Double> = entriesByRarity
        .filterValues { it.isNotEmpty() }
        .mapValues { (rarity, _) -> config.rarityOdds[rarity] ?: 0.0 }

    override val isAvailable: Boolean get() = rarityWeights.values.sum() > 0

    override fun rarityProbabilities(): Map<GachaRarity, Double> = probabilities(rarityWeights)

    fun pull(wager: Int): GachaItemEntry? {
        // Returns null when no rarity has weight or when pickWeighted returns null.
        if (!isAvailable) return null
        val rarity = rarityWeights.keys.toList().pickWeighted { rarityWeights.getValue(it) } ?: return null
        val entries = entriesByRarity.getValue(rarity)
        return entries.pickWeighted { weight(it, entries, wager) }
    }

    /** The item least likely to be pulled at this wager, with its chance. */
    fun rarestItemChance(wager: Int): Pair<GachaItemEntry, Double>? {
        val rarities = rarityProbabilities()
        // An item's chance is its rarity's probability times its share of the rarity's weight: a
        // rarity at 0.2 with weights 1 and 3 gives 0.05 and 0.15 at the minimum wager.
        return entriesByRarity.filterKeys { rarities.getValue(it) > 0 }.values.flatMap { entries ->
            val total = entries.sumOf { weight(it, entries, wager) }
            entries.map { it to rarities.getValue(it.rarity) * weight(it, entries, wager) / total }
        }.minByOrNull { it.second }
    }

    private fun weight(entry: GachaItemEntry, entries: List<GachaItemEntry>, wager: Int): Double {
        if (!wagerAffectsOdds) return entry.weight
        // At progress 0.5, an item of weight 1 beside a top weight of 3 counts as 2.
        val progress = wagerProgress(wager, config.minWager, config.maxWager)
        return entry.weight + (entries.maxOf { it.weight } - entry.weight) * progress
    }
}
