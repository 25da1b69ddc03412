// Stand-in for Cobblemon 1.7 (FormData): one form of a species, told apart by its aspects.
package com.cobblemon.mod.common.pokemon

class FormData(
    var name: String = "Normal",
    var aspects: MutableList<String> = mutableListOf(),
    val baseScale: Float = 1F,
)
