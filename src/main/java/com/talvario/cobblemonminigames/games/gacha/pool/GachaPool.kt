/*
 * Defines the prize-pool contract and three helpers that pool implementations share: turning
 * rarity weights into shares, drawing one item by weight, and placing a wager between its bounds.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import com.talvario.cobblemonminigames.games.gacha.GachaRarity
import kotlin.random.Random

/**
 * The prize pool of one play. Rarity odds do not depend on the wager.
 */
sealed interface GachaPool {
    val isAvailable: Boolean

    /** Every rarity is a key; the values add up to 1, or are all 0 when nothing can be pulled. */
    fun rarityProbabilities(): Map<GachaRarity, Double>
}

internal fun probabilities(weights: Map<GachaRarity, Double>): Map<GachaRarity, Double> {
    val total = weights.values.sum()
    // Weights of 2 and 6 give shares of 0.25 and 0.75, and a rarity with no weight gets 0.
    return GachaRarity.entries.associateWith { if (total > 0) (weights[it] ?: 0.0) / total else 0.0 }
}

internal fun <T> List<T>.pickWeighted(weight: (T) -> Double): T? {
    var roll = Random.nextDouble() * sumOf(weight)
    // The roll lies in [0, total). With weights 1 and 3 and a roll of 2.5, subtracting leaves 1.5
    // and then -1.5, so the second item is picked. lastOrNull covers a roll that rounding leaves
    // unspent, and an empty list gives null.
    return firstOrNull { roll -= weight(it); roll < 0 } ?: lastOrNull()
}

/** 0 at the minimum wager, 1 at the maximum; 0 when the wager is fixed. */
internal fun wagerProgress(wager: Int, minWager: Int, maxWager: Int): Double =
    if (maxWager > minWager) ((wager - minWager).toDouble() / (maxWager - minWager)).coerceIn(0.0, 1.0) else 0.0
