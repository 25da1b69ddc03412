// Stand-in for Cobblemon 1.7 (FloatingState): a posable state not tied to an entity, as GUIs use.
package com.cobblemon.mod.common.client.render.models.blockbench

class FloatingState : PosableState() {
    override fun updatePartialTicks(partialTicks: Float) {
    }
}
