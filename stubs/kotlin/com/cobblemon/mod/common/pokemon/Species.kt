// Stand-in for Cobblemon 1.7 (Species): a species with its forms; creates Pokémon of itself.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

class Species {
    var name: String = ""
    lateinit var resourceIdentifier: class_2960
    val standardForm: FormData = FormData()
    var forms: MutableList<FormData> = mutableListOf(standardForm)

    val translatedName: class_5250
        get() = class_2561.method_43470(name)

    fun create(level: Int = 10): Pokemon = Pokemon().also {
        it.species = this
        it.level = level
    }

    /** The form whose aspects are all present, the one with most aspects winning; else the standard form. */
    fun getForm(aspects: Set<String>): FormData =
        forms.filter { it.aspects.isNotEmpty() && aspects.containsAll(it.aspects) }
            .maxByOrNull { it.aspects.size } ?: standardForm
}
