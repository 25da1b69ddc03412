// Stand-in for Cobblemon 1.7 (PCStore): a player's PC, 30 boxes of 30 slots.
package com.cobblemon.mod.common.api.storage.pc

import com.cobblemon.mod.common.api.storage.PokemonStore

class PCStore : PokemonStore(30 * 30)
