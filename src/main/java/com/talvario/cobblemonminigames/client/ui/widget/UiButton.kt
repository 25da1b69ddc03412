/*
 * A clickable widget that draws itself in one of three styles and runs a callback when it is
 * clicked while enabled. The enabled state comes from enabledProvider on every render and click,
 * so the look and the click handling follow that lambda rather than stored state. IMAGE style with
 * an icon stretches the icon over the whole button and overlays a scaled label. ICON style with an
 * icon hands drawing to the theme's square button. Every other case draws a theme button and then
 * either a centered icon or the centered label.
 */
package com.talvario.cobblemonminigames.client.ui.widget

import com.talvario.cobblemonminigames.client.ui.core.MinecraftUiSoundPlayer
import com.talvario.cobblemonminigames.client.ui.core.UiComponent
import com.talvario.cobblemonminigames.client.ui.core.UiContext
import com.talvario.cobblemonminigames.client.ui.core.UiSoundPlayer
import com.mojang.blaze3d.systems.RenderSystem

import kotlin.math.min
import kotlin.math.roundToInt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960

@Environment(EnvType.CLIENT)
class UiButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    label: class_2561,
    val style: UiButtonStyle = UiButtonStyle.PRIMARY,
    icon: class_2960? = null,
    var iconWidth: Int = 0,
    var iconHeight: Int = 0,
    var textYOffset: Int = 0,
    var enabledProvider: () -> Boolean = { true },
    private val soundPlayer: UiSoundPlayer = MinecraftUiSoundPlayer,
    private val onClick: () -> Unit
) : UiComponent(x, y, width, height) {
    // Mutable and read on every render, so changing it takes effect on the next frame.
    var label: class_2561 = label
    var icon: class_2960? = icon

    override fun render(context: UiContext, mouseX: Int, mouseY: Int, partialTick: Float) {
        val graphics = context.graphics
        val enabled = enabledProvider()
        // Hover highlighting is suppressed while the button is disabled.
        val hovered = enabled && isMouseOver(mouseX, mouseY)

        val buttonIcon = icon
        if (style == UiButtonStyle.IMAGE && buttonIcon != null) {
            // Non-positive icon dimensions fall back to the button's own size.
            val sourceWidth = if (iconWidth > 0) iconWidth else width
            val sourceHeight = if (iconHeight > 0) iconHeight else height
            // Disabled image buttons are drawn at 55% opacity. The shader colour is global state,
            // so it is reset straight after the draw, or later draws would also be faded.
            val alpha = if (enabled) 1.0f else 0.55f
            RenderSystem.enableBlend()
            if (alpha < 1.0f) {
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha)
            }
            // The whole source region of sourceWidth by sourceHeight, with the texture size given
            // as the same values, is drawn at the button's width and height, which stretches the
            // image to fit.
            graphics.method_25293(
                buttonIcon,
                x,
                y,
                width,
                height,
                0f,
                0f,
                sourceWidth,
                sourceHeight,
                sourceWidth,
                sourceHeight,
            )
            if (alpha < 1.0f) {
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f)
            }
            if (hovered) {
                // On hover, a faint translucent white overlay is drawn, inset 4 pixels from each
                // edge.
                graphics.method_25294(x + 4, y + 4, x + width - 4, y + height - 4, 0x22ffffff)
            }
            drawImageButtonLabel(context)
            return
        }

        if (style == UiButtonStyle.ICON && buttonIcon != null) {
            context.theme.drawSquareButton(
                graphics,
                x,
                y,
                width,
                height,
                buttonIcon,
                if (enabled) 1.0f else 0.55f,
            )
            return
        }

        // This is reached for IMAGE or ICON style only when icon is null, and for PRIMARY in all
        // cases.
        when (style) {
            UiButtonStyle.PRIMARY -> context.theme.drawButton(graphics, x, y, width, height, hovered, enabled)
            UiButtonStyle.IMAGE -> context.theme.drawButton(graphics, x, y, width, height, hovered, enabled)
            UiButtonStyle.ICON -> context.theme.drawIconButton(graphics, x, y, width, height, hovered, enabled)
        }

        if (buttonIcon != null) {
            // The icon is centered using iconWidth and iconHeight as given, with no fallback to
            // the button size; if both are left at 0, the draw has zero size.
            graphics.method_25290(
                buttonIcon,
                x + (width - iconWidth) / 2,
                y + (height - iconHeight) / 2,
                0f,
                0f,
                iconWidth,
                iconHeight,
                iconWidth,
                iconHeight,
            )
        } else {
            val font = context.font
            val ordered = label.method_30937()
            val textX = x + (width - font.method_30880(ordered)) / 2
            // textYOffset shifts the theme's vertical centering by a fixed number of pixels.
            val textY = context.theme.centeredTextY(y, height, font.field_2000) + textYOffset
            val color =
                if (enabled) {
                    context.theme.textColor
                } else {
                    context.theme.disabledTextColor
                }
            graphics.method_51430(font, ordered, textX, textY, color, false)
        }
    }

    // Only the enabled state is checked here. A disabled button returns false, so the click is not
    // reported as handled, and the sound plays before the callback runs.
    override fun mouseClicked(mouseX: Int, mouseY: Int): Boolean {
        if (!enabledProvider()) {
            return false
        }
        soundPlayer.playButtonClick()
        onClick()
        return true
    }

    // Fits the label into the strip to the right of the icon area in the image, shrinking it if
    // needed and centering it in that strip; an empty label draws nothing.
    private fun drawImageButtonLabel(context: UiContext) {
        val graphics = context.graphics
        val font = context.font
        val ordered = label.method_30937()
        val textWidth = font.method_30880(ordered)
        if (textWidth <= 0) return

        val sourceWidth = if (iconWidth > 0) iconWidth else width
        // The constants are in source-texture pixels, and widthScale converts them to screen
        // pixels. Example: width 120 and iconWidth 60 give scale 2, baseX (25+3)*2 = 56,
        // rightMargin 8 and a text area 56 wide; a 70-pixel label gets fitScale 0.8 and fills that
        // area exactly.
        val widthScale = width.toFloat() / sourceWidth
        val baseX = ((IMAGE_ICON_SOURCE_WIDTH + IMAGE_ICON_TEXT_GAP) * widthScale).roundToInt()
        val rightMargin = (IMAGE_TEXT_SOURCE_RIGHT_MARGIN * widthScale).roundToInt().coerceAtLeast(1)
        val textAreaLeft = x + baseX
        val textAreaWidth = (width - baseX - rightMargin).coerceAtLeast(1)
        // Text is only ever shrunk, never enlarged.
        val fitScale = min(1f, textAreaWidth.toFloat() / textWidth)
        val scaledTextWidth = textWidth * fitScale
        val scaledTextHeight = font.field_2000 * fitScale
        val textX = textAreaLeft + ((textAreaWidth - scaledTextWidth) / 2f).roundToInt()
        val textY = y + ((height - scaledTextHeight) / 2f).roundToInt()

        // Translating and then scaling means the text is drawn at 0,0 in scaled space. The pop
        // undoes both for whatever renders next.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(textX.toFloat(), textY.toFloat(), 0f)
        graphics.method_51448().method_22905(fitScale, fitScale, 1f)
        // Black drop shadow offset by one pixel, then the white text on top.
        graphics.method_51430(font, ordered, 1, 1, IMAGE_TEXT_SHADOW_COLOR, false)
        graphics.method_51430(font, ordered, 0, 0, IMAGE_TEXT_COLOR, false)
        graphics.method_51448().method_22909()
    }

    private companion object {
        const val IMAGE_ICON_SOURCE_WIDTH = 25
        const val IMAGE_ICON_TEXT_GAP = 3
        const val IMAGE_TEXT_SOURCE_RIGHT_MARGIN = 4
        const val IMAGE_TEXT_COLOR = 0xffffffff.toInt()
        const val IMAGE_TEXT_SHADOW_COLOR = 0xff000000.toInt()
    }
}
