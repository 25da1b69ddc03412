// Stand-in for Cobblemon 1.7 (PokemonStoreManager): hands out one party and one PC per player, kept in memory.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore
import com.cobblemon.mod.common.api.storage.pc.PCStore
import net.minecraft.class_3222
import java.util.UUID

open class PokemonStoreManager {
    private val parties = mutableMapOf<UUID, PlayerPartyStore>()
    private val pcs = mutableMapOf<UUID, PCStore>()

    open fun getParty(player: class_3222): PlayerPartyStore = parties.getOrPut(player.method_5667()) { PlayerPartyStore() }

    open fun getPC(player: class_3222): PCStore = pcs.getOrPut(player.method_5667()) { PCStore() }
}
