/*
 * award and displayStack share one species lookup, so an entry that cannot be awarded also has no
 * display stack. award returns false when the species is unknown or neither storage accepts the
 * Pokemon; in that case no chat message is sent, and the caller decides how to react.
 */
package com.talvario.cobblemonminigames.shop

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.shop.model.PokemonEntry
import com.talvario.cobblemonminigames.shop.model.RewardRarity
import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.item.PokemonItem
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import org.slf4j.Logger

/**
 * Hands a purchased Pokemon entry to the player: builds the [Pokemon] from Cobblemon's
 * species registry (by identifier, then by the identifier's path) and applies the
 * configured shiny, aspect and level. Delivery goes to the party first, the PC otherwise.
 */
object PokemonAward {
    private val LOGGER: Logger = MiniGamesArcade.LOGGER
    private const val SHINY_ASPECT = "shiny"

    fun award(player: class_3222, entry: PokemonEntry): Boolean {
        val pokemon = build(entry) ?: return false
        return deliver(player, pokemon, entry.rarity)
    }

    /** Item stack showing the entry's species with its shiny and aspect settings. */
    fun displayStack(entry: PokemonEntry): class_1799? {
        val species = findSpecies(entry) ?: return null
        // The aspect set holds "shiny" when the entry is shiny, plus the entry's aspect when it is
        // not blank, so shiny=true with aspect "alolan" gives {"shiny", "alolan"}; with neither,
        // the set is empty.
        val aspects = buildSet {
            if (entry.shiny) add(SHINY_ASPECT)
            if (entry.aspect.isNotBlank()) add(entry.aspect)
        }
        return PokemonItem.from(species, aspects, 1)
    }

    private fun findSpecies(entry: PokemonEntry): Species? {
        // An unparsable id returns null here without a warning; the warning below fires only when
        // both the identifier lookup and the name lookup by path miss.
        val identifier = runCatching { class_2960.method_60654(entry.id) }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(identifier)
            ?: PokemonSpecies.getByName(identifier.method_12832()).also {
                if (it == null) {
                    LOGGER.warn("Shop pokemon entry references unknown species '${entry.id}'")
                }
            }
    }

    private fun build(entry: PokemonEntry): Pokemon? {
        val species = findSpecies(entry) ?: return null
        // The level is clamped into 1..100, so 0 becomes 1 and 150 becomes 100.
        val pokemon = species.create(entry.level.coerceIn(1, 100))
        pokemon.shiny = entry.shiny
        if (entry.aspect.isNotBlank()) {
            // A failure to set the aspect is only logged; the Pokemon is still returned and
            // awarded without that aspect.
            runCatching { pokemon.forcedAspects = setOf(entry.aspect) }
                .onFailure { LOGGER.warn("Failed to apply aspect '${entry.aspect}' to ${entry.id}: ${it.message}") }
        }
        return pokemon
    }

    private fun deliver(player: class_3222, pokemon: Pokemon, rarity: RewardRarity): Boolean {
        val party = Cobblemon.storage.getParty(player)
        val addedToParty = party.add(pokemon)
        // The && short-circuits, so the PC is tried only when the party refused the Pokemon.
        val addedToPc = !addedToParty && Cobblemon.storage.getPC(player).add(pokemon)

        if (!addedToParty && !addedToPc) return false

        // The second chat line says where the Pokemon went, while the first shows the species name
        // in the rarity's chat color.
        val suffix = if (addedToParty) "pokemon_added" else "pokemon_added_to_pc"
        player.method_7353(
            class_2561.method_43471("text.cobblemonminigames.pokemon_obtained")
                .method_27692(class_124.field_1068)
                .method_10852(class_2561.method_43470(pokemon.species.name).method_27692(rarity.chatColor)),
            false
        )
        player.method_7353(
            class_2561.method_43471("text.cobblemonminigames.$suffix").method_27692(class_124.field_1068),
            false
        )
        return true
    }
}
