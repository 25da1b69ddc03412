// Stand-in for Cobblemon 1.7 (PokemonItem): the item that shows a Pokémon as an icon; registered as cobblemon:pokemon_model.
package com.cobblemon.mod.common.item

import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_7923
import org.joml.Vector4f

class PokemonItem : class_1792(class_1792.class_1793()) {
    /**
     * The tint passed to from() is ignored too, unlike Cobblemon, which puts it on the stack.
     */
    companion object {
        private val standinItem: PokemonItem by lazy {
            PokemonItem().also { class_7923.field_41178.standinRegister(class_2960.method_60655("cobblemon", "pokemon_model"), it) }
        }

        /** Species and aspects are not kept on the stack here: the stand-in has no components for them. */
        @JvmStatic
        fun from(species: Species, aspects: Set<String>, count: Int = 1, tint: Vector4f? = null): class_1799 =
            class_1799(standinItem, count)
    }
}
