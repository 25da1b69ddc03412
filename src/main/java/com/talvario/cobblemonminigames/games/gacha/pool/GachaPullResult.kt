/*
 * Holds the outcome of one pull: the species entry with its shiny, applyAspect and isNew flags.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

data class GachaPullResult(
    val entry: GachaSpeciesEntry,
    val shiny: Boolean,
    val applyAspect: Boolean,
    val isNew: Boolean,
)
