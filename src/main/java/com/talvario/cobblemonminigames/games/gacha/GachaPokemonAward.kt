/*
 * Builds a Pokemon reward from a gacha pull and later places it with a player. prepare resolves
 * the species by identifier and falls back to a name lookup. It returns null when neither matches,
 * otherwise creates a Pokemon with the pull's shiny flag and may force a random alternate form's
 * aspects. deliver tries the party first, then the PC, and sends the obtained and destination
 * messages only when one of them accepted the Pokemon.
 */
package com.talvario.cobblemonminigames.games.gacha

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.games.gacha.pool.GachaPullResult
import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import net.minecraft.class_2561
import net.minecraft.class_3222
import kotlin.random.Random

object GachaPokemonAward {
    fun prepare(result: GachaPullResult, random: Random = Random.Default): PreparedGachaPokemonAward? {
        val species = PokemonSpecies.getByIdentifier(result.entry.speciesId)
            ?: PokemonSpecies.getByName(result.entry.speciesId.method_12832())
            ?: return null

        val rolled = species.create().apply {
            shiny = result.shiny
        }
        var equippedAspect = false
        if (result.applyAspect) {
            // Eligible forms exclude the standard form, forms without aspects, and any form whose
            // name contains mega, gmax or dynamax in any case. If none remain, randomOrNull yields
            // null and no aspect is forced.
            val eligibleForms = species.forms
                .asSequence()
                .filter { form ->
                    form != species.standardForm &&
                        form.aspects.isNotEmpty() &&
                        !form.name.contains("mega", ignoreCase = true) &&
                        !form.name.contains("gmax", ignoreCase = true) &&
                        !form.name.contains("dynamax", ignoreCase = true)
                }
                .toList()

            eligibleForms.randomOrNull(random)?.let { aspectForm ->
                runCatching {
                    rolled.forcedAspects = aspectForm.aspects.toSet()
                }.onSuccess {
                    equippedAspect = true
                }.onFailure { error ->
                    MiniGamesArcade.LOGGER.warn(
                        "Failed to apply gacha aspect to ${species.resourceIdentifier}: ${error.message}"
                    )
                }
            }
        }

        return PreparedGachaPokemonAward(
            pokemon = rolled,
            speciesId = species.resourceIdentifier.toString(),
            aspects = rolled.aspects,
            shiny = rolled.shiny,
            specialAspect = equippedAspect,
            rarity = result.entry.rarity
        )
    }

    fun deliver(player: class_3222, award: PreparedGachaPokemonAward): Boolean {
        val toParty = Cobblemon.storage.getParty(player).add(award.pokemon)
        // The PC is tried only when the party add returned false. If both fail, no message is sent
        // and the caller gets false, so the award counts as undelivered.
        val added = toParty || Cobblemon.storage.getPC(player).add(award.pokemon)
        if (!added) {
            return false
        }

        player.method_7353(
            class_2561.method_43471("text.cobblemonminigames.pokemon_obtained")
                .method_10852(
                    award.pokemon.species.translatedName.method_27692(award.rarity.chatColor)
                ),
            false
        )
        player.method_7353(
            class_2561.method_43471(
                if (toParty) "text.cobblemonminigames.pokemon_added" else "text.cobblemonminigames.pokemon_added_to_pc"
            ),
            false
        )
        return true
    }
}
