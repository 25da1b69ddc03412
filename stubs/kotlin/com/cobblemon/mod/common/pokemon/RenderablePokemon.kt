// Stand-in for Cobblemon 1.7 (RenderablePokemon): the species and aspects a GUI needs to draw a Pokémon.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_1799

data class RenderablePokemon(
    var species: Species,
    var aspects: Set<String>,
    val heldItem: class_1799 = class_1799.field_8037,
)
