// Stand-in for Cobblemon 1.7 (PokemonSpawnDetail): a spawn pool entry that spawns a Pokémon.
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.pokemon.PokemonProperties

class PokemonSpawnDetail : SpawnDetail() {
    var pokemon: PokemonProperties = PokemonProperties()
}
