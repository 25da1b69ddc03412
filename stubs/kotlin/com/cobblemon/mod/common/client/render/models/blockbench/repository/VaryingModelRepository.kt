// Stand-in for Cobblemon 1.7 (VaryingModelRepository): finds models, textures and sprites per species; every species has a profile sprite here.
package com.cobblemon.mod.common.client.render.models.blockbench.repository

import com.cobblemon.mod.common.client.render.SpriteType
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_2960

object VaryingModelRepository {
    /** Non-null, so callers take the flat-sprite path and never need a real model. */
    fun getSprite(name: class_2960, state: PosableState, type: SpriteType): class_2960? =
        class_2960.method_60655("cobblemon", "textures/gui/pokemon/${name.method_12832()}_profile.png")

    /**
     * Each call gives a new part-less model whatever the name, unlike Cobblemon, which returns the
     * model loaded for that species.
     */
    fun getPoser(name: class_2960, state: PosableState): PosableModel = PosableModel()

    fun getTextureNoSubstitute(name: class_2960, state: PosableState): class_2960? =
        class_2960.method_60655("cobblemon", "textures/pokemon/${name.method_12832()}.png")
}
