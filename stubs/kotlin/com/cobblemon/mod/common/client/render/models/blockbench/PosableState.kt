// Stand-in for Cobblemon 1.7 (PosableState): the animation state of a posed model; keeps only aspects and model.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.entity.PoseType

abstract class PosableState {
    var currentAspects: Set<String> = emptySet()
    var currentModel: PosableModel? = null

    /**
     * No pose is chosen here, unlike Cobblemon.
     */
    fun setPoseToFirstSuitable(poseType: PoseType? = null) {
    }

    abstract fun updatePartialTicks(partialTicks: Float)
}
