/*
 * A container whose background is drawn by the theme, either as a window panel or as a floating
 * frame depending on style, with the panel's alpha passed to both.
 */
package com.talvario.cobblemonminigames.client.ui.widget

import com.talvario.cobblemonminigames.client.ui.core.UiContainer
import com.talvario.cobblemonminigames.client.ui.core.UiContext

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class UiPanel(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    var style: UiPanelStyle = UiPanelStyle.WINDOW
) : UiContainer(x, y, width, height) {
    /**
     * Passed unchanged to whichever theme draw the style selects, on every background render.
     */
    var alpha: Float = 1.0f

    override fun renderBackground(context: UiContext, mouseX: Int, mouseY: Int, partialTick: Float) {
        val graphics = context.graphics
        when (style) {
            UiPanelStyle.WINDOW -> context.theme.drawPanel(
                graphics, x, y, width, height,
                alpha
            )
            UiPanelStyle.FLOATING -> context.theme.drawFrameFloating(graphics, x, y, width, height, alpha)
        }
    }
}
