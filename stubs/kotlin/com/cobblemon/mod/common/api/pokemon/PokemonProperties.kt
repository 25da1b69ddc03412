// Stand-in for Cobblemon 1.7 (PokemonProperties): a Pokémon description; here only the species name.
package com.cobblemon.mod.common.api.pokemon

class PokemonProperties {
    var species: String? = null
}
