/*
 * Looks up a machine's lists in DefaultConfig.gachaConfig on every call and holds nothing itself.
 */
package com.talvario.cobblemonminigames.games.gacha.config

import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.gacha.GachaMachine

/**
 * The item and Pokémon lists of each machine's gacha/<id>.yml.
 */
object GachaListConfig {
    fun itemEntries(machine: GachaMachine): List<GachaItemConfigEntry> = DefaultConfig.gachaConfig.get(machine).items

    fun pokemonEntries(machine: GachaMachine): List<GachaPokemonConfigEntry> = DefaultConfig.gachaConfig.get(machine).pokemon
}
