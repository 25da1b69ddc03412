// Stand-in for Cobblemon 1.7 (PokemonSpecies): the species registry, filled with a fixed set of well-known species.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960

object PokemonSpecies {
    private val byId = linkedMapOf<class_2960, Species>()

    init {
        for (name in listOf(
            "Bulbasaur", "Charmander", "Squirtle", "Pikachu", "Jigglypuff", "Geodude", "Magikarp",
            "Gyarados", "Lapras", "Ditto", "Eevee", "Snorlax", "Dratini", "Dragonite", "Mewtwo",
        )) standinAdd(name)
        standinAdd("Vulpix", FormData("Alola", mutableListOf("alolan"), 1.1F))
        standinAdd("Sandshrew", FormData("Alola", mutableListOf("alolan")))
        standinAdd("Meowth", FormData("Alola", mutableListOf("alolan")), FormData("Galar", mutableListOf("galarian")))
        standinAdd("Charizard", FormData("Mega-X", mutableListOf("mega_x")), FormData("Gmax", mutableListOf("gmax")))
    }

    /** Host-internal extra: the species a fresh Pokemon starts as. */
    val standinDefault: Species get() = byId.values.first()

    private fun standinAdd(name: String, vararg otherForms: FormData) {
        val species = Species()
        species.name = name
        species.resourceIdentifier = class_2960.method_60655("cobblemon", name.lowercase())
        species.forms.addAll(otherForms)
        byId[species.resourceIdentifier] = species
    }

    fun getByIdentifier(identifier: class_2960): Species? = byId[identifier]

    fun getByName(name: String): Species? = byId.values.firstOrNull { it.resourceIdentifier.method_12832() == name.lowercase() }
}
