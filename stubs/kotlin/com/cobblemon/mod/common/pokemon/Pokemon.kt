// Stand-in for Cobblemon 1.7 (Pokemon): a single Pokémon; its aspects come from its form, shininess and forced aspects.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies

open class Pokemon {
    var species: Species = PokemonSpecies.standinDefault
    var shiny: Boolean = false
    var forcedAspects: Set<String> = emptySet()
    var level: Int = 1

    val aspects: Set<String>
        get() = buildSet {
            addAll(species.getForm(forcedAspects).aspects)
            if (shiny) add("shiny")
            addAll(forcedAspects)
        }
}
