// Stand-in for Cobblemon 1.7 (PokemonStore): a store with a fixed number of slots; add() fails when all are taken.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.pokemon.Pokemon

abstract class PokemonStore(private val standinCapacity: Int) : Iterable<Pokemon> {
    private val standinContents = mutableListOf<Pokemon>()

    override fun iterator(): Iterator<Pokemon> = standinContents.iterator()

    fun add(pokemon: Pokemon): Boolean {
        if (standinContents.size >= standinCapacity) return false
        standinContents += pokemon
        return true
    }

    /** Host-internal extra: what the store holds, in the order added. */
    fun standinPokemon(): List<Pokemon> = standinContents.toList()
}
