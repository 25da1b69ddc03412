/*
 * Routes drawing and clicks from one parent to its children. render draws an optional background,
 * then the visible children in insertion order. mouseClicked offers a click to the visible
 * children under the cursor from last to first. A hidden container does neither.
 */
package com.talvario.cobblemonminigames.client.ui.core

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
open class UiContainer(x: Int, y: Int, width: Int, height: Int) : UiComponent(x, y, width, height) {
    val children = mutableListOf<UiComponent>()

    /**
     * Returns the same child so the caller keeps a typed reference; adding a child twice lists it
     * twice.
     */
    fun <T : UiComponent> add(child: T): T {
        children.add(child)
        return child
    }

    protected open fun renderBackground(context: UiContext, mouseX: Int, mouseY: Int, partialTick: Float) = Unit

    override fun render(context: UiContext, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (!visible) return
        renderBackground(context, mouseX, mouseY, partialTick)
        children.forEach { child -> if (child.visible) child.render(context, mouseX, mouseY, partialTick) }
    }

    override fun mouseClicked(mouseX: Int, mouseY: Int): Boolean {
        if (!visible) return false
        // Topmost (last added) children get the click first.
        for (index in children.indices.reversed()) {
            val child = children[index]
            // A child under the cursor that returns false lets the click pass on to the children
            // beneath it.
            if (child.visible && child.isMouseOver(mouseX, mouseY) && child.mouseClicked(mouseX, mouseY)) {
                return true
            }
        }
        return false
    }
}
