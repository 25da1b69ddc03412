/*
 * Merges party and PC and maps each Pokémon to its species identifier in a HashSet, so a species
 * held more than once appears once.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import com.cobblemon.mod.common.Cobblemon
import net.minecraft.class_2960
import net.minecraft.class_3222

/**
 * Species in the player's party and PC.
 */
object CobblemonOwnedSpeciesProvider : OwnedSpeciesProvider {
    override fun getOwnedSpecies(player: class_3222): Set<class_2960> =
        (Cobblemon.storage.getParty(player) + Cobblemon.storage.getPC(player))
            .mapTo(HashSet()) { it.species.resourceIdentifier }
}
