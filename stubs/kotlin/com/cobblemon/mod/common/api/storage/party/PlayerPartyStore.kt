// Stand-in for Cobblemon 1.7 (PlayerPartyStore): a player's party of 6 slots.
package com.cobblemon.mod.common.api.storage.party

import com.cobblemon.mod.common.api.storage.PokemonStore

class PlayerPartyStore : PokemonStore(6)
