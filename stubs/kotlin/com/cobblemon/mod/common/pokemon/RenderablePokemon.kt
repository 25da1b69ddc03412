// Stand-in for Cobblemon 1.7 (RenderablePokemon): the species and aspects a GUI needs to draw a Pokémon.
package com.cobblemon.mod.common.pokemon

data class RenderablePokemon(
    var species: Species,
    var aspects: Set<String>,
)
