// Stand-in for Cobblemon 1.7 (CobblemonSpawnPools): the world spawn pool, filled with the stand-in species over all buckets.
package com.cobblemon.mod.common.api.spawning

import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.api.spawning.detail.SpawnPool

object CobblemonSpawnPools {
    lateinit var WORLD_SPAWN_POOL: SpawnPool

    /**
     * Filled once from the fixed list below; Cobblemon fills this pool from spawn data files
     * instead.
     */
    init {
        WORLD_SPAWN_POOL = SpawnPool("world")
        val spawns = listOf(
            "common" to "pikachu=10 magikarp=20 jigglypuff=8 meowth=9 geodude=12 sandshrew=7 eevee=4",
            "uncommon" to "bulbasaur=5 charmander=5 squirtle=5 eevee=6 vulpix=4 ditto=3",
            "rare" to "snorlax=2 lapras=2 dratini=3 gyarados=1.5",
            "ultra-rare" to "dragonite=1 mewtwo=0.5 charizard=0.75",
        )
        for ((bucket, entries) in spawns) for (entry in entries.split(' ')) {
            val (species, weight) = entry.split('=')
            WORLD_SPAWN_POOL.details += PokemonSpawnDetail().apply {
                this.bucket = SpawnBucket(bucket)
                this.weight = weight.toFloat()
                pokemon.species = species
            }
        }
    }
}
