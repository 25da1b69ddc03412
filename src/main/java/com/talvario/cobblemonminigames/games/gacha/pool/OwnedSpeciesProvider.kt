/*
 * Contract for looking up the set of species identifiers that a given server player owns.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import net.minecraft.class_2960
import net.minecraft.class_3222

interface OwnedSpeciesProvider {
    fun getOwnedSpecies(player: class_3222): Set<class_2960>
}
