package com.talvario.cobblemonminigames.client.ui.widget

import com.talvario.cobblemonminigames.client.ui.core.UiComponent
import com.talvario.cobblemonminigames.client.ui.core.UiContext
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_5481

/**
 * A floating tooltip with an optional [icon] on the left and a bounded text block: text wraps
 * to [maxWidth] (or fills a fixed [fixedWidth]) and grows the box downward, and each line is
 * aligned within the text area. The box background is drawn with the theme's panel. Its size is
 * readable via [width]/[height] (text measurement needs a font before layout, so until the
 * first render it reports 0).
 */
@Environment(EnvType.CLIENT)
class UiTooltip(
    x: Int,
    y: Int,
    text: class_2561,
    icon: TooltipIcon? = null,
    private val fixedWidth: Int = 0,
    private val maxWidth: Int = DEFAULT_MAX_WIDTH,
    /** Text color override, ARGB; null = `theme.textColor`. */
    var textColor: Int? = null,
    /** Drop shadow drawn one pixel down-right per line, ARGB; null = none. */
    var textShadowColor: Int? = null,
    var align: TextAlign = TextAlign.LEFT,
    private val paddingX: Int = PADDING_X,
    private val paddingY: Int = PADDING_Y,
) : UiComponent(x, y, 0, 0) {

    /** Opacity applied to the panel, icon and text, 0..1; 1 = opaque. */
    var alpha: Float = 1f

    var text: class_2561 = text
        set(value) {
            field = value
            layoutDirty = true
        }

    var icon: TooltipIcon? = icon
        set(value) {
            field = value
            layoutDirty = true
        }

    private var lines: List<class_5481> = emptyList()
    private var layoutDirty = true
    private var layoutFont: class_327? = null

    private fun layout(font: class_327) {
        val iconWidth = icon?.width ?: 0
        val iconHeight = icon?.height ?: 0
        val iconGap = if (icon != null) ICON_GAP else 0
        val outerWidth = if (fixedWidth > 0) fixedWidth else maxWidth
        // Clamped to 1 so wrapping still gets a positive width when padding and icon use up the
        // outer width. With defaults and a 16-px icon: 200 - 12 - 16 - 8 = 164.
        val textBudget = (outerWidth - paddingX * 2 - iconWidth - iconGap).coerceAtLeast(1)
        lines = font.method_1728(text, textBudget)
        val measuredTextWidth = lines.maxOfOrNull { font.method_30880(it) } ?: 0
        // A fixed width is kept even when the text is narrower; otherwise the box shrinks to the
        // widest wrapped line.
        width = if (fixedWidth > 0) fixedWidth else paddingX * 2 + iconWidth + iconGap + measuredTextWidth
        // Two lines at line height 9 give 2*9 + 2 = 20, so the height is 32 unless the icon is
        // taller.
        height = paddingY * 2 + maxOf(iconHeight, textBlockHeight(font.field_2000))
        layoutFont = font
        layoutDirty = false
    }

    /**
     * Spacing goes only between lines, never after the last; no lines means a height of 0.
     */
    private fun textBlockHeight(lineHeight: Int): Int =
        if (lines.isEmpty()) 0 else lines.size * lineHeight + (lines.size - 1) * LINE_SPACING

    override fun render(context: UiContext, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (!visible) return
        val graphics = context.graphics
        val font = context.font
        // Layout is also redone when a different font instance arrives, because wrapping and
        // measured sizes depend on it.
        if (layoutDirty || layoutFont !== font) layout(font)

        context.theme.drawPanel(graphics, x, y, width, height, alpha)

        val contentTop = y + paddingY
        val contentHeight = height - paddingY * 2
        var textLeft = x + paddingX

        // Icon, vertically centered in the padded area.
        icon?.let { tooltipIcon ->
            val iconY = contentTop + (contentHeight - tooltipIcon.height) / 2
            tooltipIcon.render(graphics, x + paddingX, iconY, alpha, partialTick)
            textLeft = x + paddingX + tooltipIcon.width + ICON_GAP
        }

        // The font draws any colour with an alpha byte under 4 fully opaque, so faint text is skipped.
        if (alpha < 4f / 255f) return
        val textRight = x + width - paddingX
        // Kept at 0 or more when the icon and padding exceed a fixed width.
        val textAreaWidth = (textRight - textLeft).coerceAtLeast(0)
        val theme = context.theme
        // Base color for the lines; segments with their own style color keep it.
        val styleFallback = theme.withAlpha(textColor ?: theme.textColor, alpha)
        val shadow = textShadowColor
        // Centers the text block vertically when the icon is taller than the text.
        var lineY = contentTop + (contentHeight - textBlockHeight(font.field_2000)) / 2
        for (line in lines) {
            val lineWidth = font.method_30880(line)
            val lineX = when (align) {
                TextAlign.LEFT -> textLeft
                TextAlign.CENTER -> textLeft + (textAreaWidth - lineWidth) / 2
                TextAlign.RIGHT -> textRight - lineWidth
            }
            // The shadow is drawn first so the main line paints over it.
            shadow?.let {
                graphics.method_51430(font, line, lineX + 1, lineY + 1, theme.withAlpha(it, alpha), false)
            }
            // The false flag turns off the font's own shadow; only textShadowColor adds one.
            graphics.method_51430(font, line, lineX, lineY, styleFallback, false)
            lineY += font.field_2000 + LINE_SPACING
        }
    }

    companion object {
        /** Default wrap width when no [fixedWidth] is set. */
        const val DEFAULT_MAX_WIDTH = 200
        private const val PADDING_X = 6
        private const val PADDING_Y = 6
        /** Gap between the icon and the text block, in pixels. */
        private const val ICON_GAP = 8
        /** Extra pixels between wrapped lines. */
        private const val LINE_SPACING = 2
    }
}
