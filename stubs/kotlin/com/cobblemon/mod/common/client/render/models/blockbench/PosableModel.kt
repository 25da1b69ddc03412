// Stand-in for Cobblemon 1.7 (PosableModel): a posable 3D model; here without parts, so posing and rendering do nothing.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import net.minecraft.class_1297
import net.minecraft.class_243
import net.minecraft.class_4587
import net.minecraft.class_4588

open class PosableModel {
    lateinit var context: RenderContext
    open var profileScale: Float = 1F
    open var profileTranslation: class_243 = class_243(0.0, 0.0, 0.0)

    fun applyAnimations(
        entity: class_1297?,
        state: PosableState,
        limbSwing: Float,
        limbSwingAmount: Float,
        ageInTicks: Float,
        headYaw: Float,
        headPitch: Float,
    ) {
    }

    fun render(context: RenderContext, stack: class_4587, buffer: class_4588, packedLight: Int, packedOverlay: Int, color: Int) {
    }

    /**
     * Nothing is reset here; Cobblemon returns every part to its default transform.
     */
    fun setDefault() {
    }
}
