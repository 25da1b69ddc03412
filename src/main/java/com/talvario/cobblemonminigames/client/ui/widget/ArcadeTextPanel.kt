/*
 * Draws a fixed modal panel holding one text label, centered vertically inside the padded area.
 * All layout is computed once in init. render only draws the stored UiPanel, pushed to depth 400.
 */
package com.talvario.cobblemonminigames.client.ui.widget

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * Small modal panel showing a single, vertically centered text label.
 *
 * Uses the shared [UiLabel] component for the text.
 */
@Environment(EnvType.CLIENT)
class ArcadeTextPanel(
    centerX: Int,
    centerY: Int,
    width: Int,
    height: Int,
    text: class_2561,
    padding: Int = PADDING,
) {
    private val panel: UiPanel

    init {
        // A negative padding is clamped to zero, so the label never sits outside the panel edges.
        val safePadding = padding.coerceAtLeast(0)
        val left = centerX - width / 2
        val top = centerY - height / 2
        val font = class_310.method_1551().field_1772
        val contentTop = top + safePadding
        val contentHeight = height - safePadding * 2
        // Example, assuming a 9-pixel line height: height 40 with padding 6 gives a content height
        // of 28. The text then lands at top+6+19/2+1=top+16.
        val textY = contentTop + (contentHeight - font.field_2000) / 2 + TEXT_VERTICAL_CENTER_OFFSET

        panel = UiPanel(left, top, width, height, UiPanelStyle.WINDOW).also {
            it.add(
                UiLabel(
                    x = left + safePadding,
                    y = textY,
                    width = width - safePadding * 2,
                    text = text,
                    color = 0xFF565972.toInt(),
                    shadow = false,
                    outlineColor = 0xFF2E2C3B.toInt(),
                ),
            )
        }
    }

    fun render(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Pushes the pose, raises it by MODAL_Z, draws, then pops. The translation stays limited
        // to this panel.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(0f, 0f, MODAL_Z)
        panel.render(graphics, mouseX, mouseY, partialTick)
        graphics.method_51448().method_22909()
    }

    companion object {
        private const val PADDING = 6
        private const val TEXT_VERTICAL_CENTER_OFFSET = 1
        private const val MODAL_Z = 400f
    }
}
