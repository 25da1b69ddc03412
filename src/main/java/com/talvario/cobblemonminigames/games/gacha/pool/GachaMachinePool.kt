/*
 * Draws Pokémon prizes for one machine: first a rarity, then an owned-or-unowned roll, then a
 * species by weight. ownedSpeciesIds is fixed at construction and decides which side each species
 * falls on. newPokemonChance reports the overall chance of an unowned species, using the same
 * newChance that pull rolls against.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import com.talvario.cobblemonminigames.games.gacha.GachaRarity
import com.talvario.cobblemonminigames.games.gacha.config.GachaMachineConfig
import net.minecraft.class_2960
import kotlin.random.Random

/**
 * Pokémon pool. A rarity is rolled first, then a species of that rarity by weight.
 *
 * From the spawn pool, the rarity odds are the config's rarity-odds over the rarities that have
 * species. With the Pokémon list on, the list's weights decide alone: a rarity's odds are its
 * share of the list's total weight.
 *
 * The wager raises the chance of a species the player does not own: within the rolled rarity, the
 * unowned share of the weight at the minimum wager rises linearly to 100% at the maximum wager.
 */
class GachaMachinePool(
    val machine: GachaMachine,
    val config: GachaMachineConfig,
    val entriesByRarity: Map<GachaRarity, List<GachaSpeciesEntry>>,
    val ownedSpeciesIds: Set<class_2960>,
    val manualEntries: List<GachaSpeciesEntry>?,
) : GachaPool {
    /**
     * Any non-null list, even an empty one, counts as the list being on.
     */
    val usesPokemonList: Boolean get() = manualEntries != null

    private val groups: Map<GachaRarity, List<GachaSpeciesEntry>> =
        (manualEntries?.groupBy { it.rarity } ?: entriesByRarity).filterValues { it.isNotEmpty() }

    /**
     * With the list on, weights of COMMON 3 and RARE 1 give 75% and 25%; from the spawn pool,
     * rarity-odds apply and a missing rarity gets 0.
     */
    private val rarityWeights: Map<GachaRarity, Double> = groups.mapValues { (rarity, entries) ->
        if (manualEntries != null) entries.sumOf { it.weight } else config.rarityOdds[rarity] ?: 0.0
    }

    override val isAvailable: Boolean get() = rarityWeights.values.sum() > 0

    override fun rarityProbabilities(): Map<GachaRarity, Double> = probabilities(rarityWeights)

    fun newPokemonChance(wager: Int): Double =
        rarityProbabilities().entries.sumOf { (rarity, chance) -> chance * newChance(rarity, wager) }

    fun pull(wager: Int): GachaPullResult? {
        if (!isAvailable) return null
        val rarity = rarityWeights.keys.toList().pickWeighted { rarityWeights.getValue(it) } ?: return null
        val (unowned, owned) = groups.getValue(rarity).partition { it.speciesId !in ownedSpeciesIds }
        // When every species is unowned, newChance is 1 and the owned side is never drawn; when
        // none is unowned, it is 0 and the unowned side never is.
        val isNew = Random.nextDouble() < newChance(rarity, wager)
        val entry = (if (isNew) unowned else owned).pickWeighted { it.weight } ?: return null
        // Shiny and aspect are rolled independently on every pull.
        return GachaPullResult(
            entry = entry,
            shiny = Random.nextDouble() < config.shinyChance,
            applyAspect = Random.nextDouble() < config.aspectChance,
            isNew = isNew,
        )
    }

    private fun newChance(rarity: GachaRarity, wager: Int): Double {
        val entries = groups[rarity] ?: return 0.0
        val total = entries.sumOf { it.weight }
        if (total <= 0) return 0.0
        val unowned = entries.filter { it.speciesId !in ownedSpeciesIds }.sumOf { it.weight }
        if (unowned <= 0) return 0.0
        // Unowned weight 4 out of 10 gives a base of 0.4; at wager progress 0.5 this becomes 0.4 +
        // 0.6 × 0.5 = 0.7.
        val base = unowned / total
        return base + (1 - base) * wagerProgress(wager, config.minWager, config.maxWager)
    }
}
