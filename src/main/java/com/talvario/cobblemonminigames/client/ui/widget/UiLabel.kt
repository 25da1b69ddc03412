/*
 * Draws a single line of text within a fixed width. The text is aligned left, center or right, or
 * shrunk to fit when fitToWidth is set and the text is too wide. Its height is reset to the font's
 * line height on every render. All drawing goes through one helper, which picks an outline, a
 * custom shadow or the font's built-in shadow.
 */
package com.talvario.cobblemonminigames.client.ui.widget

import com.talvario.cobblemonminigames.client.ui.core.UiComponent
import com.talvario.cobblemonminigames.client.ui.core.UiContext

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_5481

@Environment(EnvType.CLIENT)
class UiLabel(
    x: Int,
    y: Int,
    width: Int,
    text: class_2561,
    var align: TextAlign = TextAlign.CENTER,
    var color: Int? = null,
    var shadow: Boolean = false,
    var shadowColor: Int? = null,
    var fitToWidth: Boolean = false,
    var outlineColor: Int? = null
) : UiComponent(x, y, width, DEFAULT_LINE_HEIGHT) {
    var text: class_2561 = text
    override fun render(context: UiContext, mouseX: Int, mouseY: Int, partialTick: Float) {
        val graphics = context.graphics
        val font = context.font
        val resolvedColor = color ?: context.theme.textColor
        // Overwrites the constructor's default height of 9, so layout matches the font actually
        // used.
        height = font.field_2000
        val ordered = text.method_30937()
        val textWidth = font.method_30880(ordered)
        // The width > 0 check prevents scaling to zero or a negative size. Example: width 100 and
        // a 125-pixel text give scale 0.8; the 9-pixel line becomes 7.2 high and is offset 0.9
        // down to stay centered in the unscaled line. Alignment is ignored on this path, and the
        // text starts at x.
        if (fitToWidth && textWidth > width && width > 0) {
            val scale = width.toFloat() / textWidth
            val scaledLineHeight = font.field_2000 * scale
            val verticalOffset = (font.field_2000 - scaledLineHeight) / 2f
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(x.toFloat(), y.toFloat() + verticalOffset, 0f)
            graphics.method_51448().method_22905(scale, scale, 1f)
            drawText(graphics, ordered, 0, 0, font, resolvedColor)
            graphics.method_51448().method_22909()
            return
        }
        val drawX =
            when (align) {
                TextAlign.LEFT -> x
                TextAlign.CENTER -> x + (width - textWidth) / 2
                // RIGHT and CENTER place the text left of x when it is wider than width.
                TextAlign.RIGHT -> x + width - textWidth
            }
        drawText(graphics, ordered, drawX, y, font, resolvedColor)
    }

    private fun drawText(
        graphics: class_332,
        ordered: class_5481,
        drawX: Int,
        drawY: Int,
        font: class_327,
        resolvedColor: Int
    ) {
        val outline = outlineColor
        // The outline takes precedence, and shadow and shadowColor are ignored. The text is drawn
        // at the eight surrounding one-pixel offsets, then once on top in the main colour.
        if (outline != null) {
            for (offsetX in -1..1) {
                for (offsetY in -1..1) {
                    if (offsetX == 0 && offsetY == 0) continue
                    graphics.method_51430(font, ordered, drawX + offsetX, drawY + offsetY, outline, false)
                }
            }
            graphics.method_51430(font, ordered, drawX, drawY, resolvedColor, false)
            return
        }

        val customShadow = shadowColor
        // A custom shadow colour is used only when shadow is also true; otherwise the shadow flag
        // is passed straight to the draw call.
        if (shadow && customShadow != null) {
            graphics.method_51430(font, ordered, drawX + 1, drawY + 1, customShadow, false)
            graphics.method_51430(font, ordered, drawX, drawY, resolvedColor, false)
        } else {
            graphics.method_51430(font, ordered, drawX, drawY, resolvedColor, shadow)
        }
    }

    private companion object {
        const val DEFAULT_LINE_HEIGHT = 9
    }
}
