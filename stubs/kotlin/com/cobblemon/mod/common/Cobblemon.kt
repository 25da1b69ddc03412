// Stand-in for Cobblemon 1.7 (Cobblemon): the mod object; here only the Pokémon storage manager.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.storage.PokemonStoreManager

object Cobblemon {
    var storage: PokemonStoreManager = PokemonStoreManager()
}
