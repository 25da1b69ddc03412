/*
 * Base for the client UI widgets. Each one is a rectangle with a visibility flag, one abstract
 * draw method that takes a UiContext, and optional click and hover tests. Subclasses override
 * mouseClicked to consume a click. The default leaves every click unhandled.
 */
package com.talvario.cobblemonminigames.client.ui.core

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
abstract class UiComponent(var x: Int, var y: Int, var width: Int, var height: Int) {
    var visible: Boolean = true

    abstract fun render(context: UiContext, mouseX: Int, mouseY: Int, partialTick: Float)

    /** Draws with the running client's font and the ArcadeTheme. */
    fun render(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) =
        render(UiContext.minecraft(graphics), mouseX, mouseY, partialTick)

    open fun mouseClicked(mouseX: Int, mouseY: Int): Boolean = false

    /** Half-open bounds: x + width and y + height are outside. */
    open fun isMouseOver(mouseX: Int, mouseY: Int): Boolean =
        mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height
}
