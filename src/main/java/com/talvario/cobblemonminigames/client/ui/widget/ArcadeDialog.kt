/*
 * Builds a modal dialog once, in its constructor, as a UiPanel filled with child labels and
 * buttons. Body text is wrapped to the content width, and the body plus any action-button row is
 * centered vertically below the title. A close button goes in the top-right corner when a callback
 * is given. After construction the layout is fixed. render draws the panel at a raised depth, and
 * mouseClicked hands clicks to the same panel.
 */
package com.talvario.cobblemonminigames.client.ui.widget

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * General purpose informational modal dialog.
 * Contains an optional title, wrapped body lines, optional action buttons and an
 * optional close button.
 *
 * Exposes [render] and [mouseClicked] so dialogs can be composed as overlays
 * inside any screen.
 *
 * @param actions Optional action buttons (label + onClick) centered below the
 *   body text. Empty (default) renders nothing extra.
 */
@Environment(EnvType.CLIENT)
class ArcadeDialog(
    centerX: Int,
    centerY: Int,
    width: Int,
    height: Int,
    titleKey: String?,
    bodyKeys: List<String>,
    onClose: (() -> Unit)?,
    bodyComponents: List<class_2561>? = null,
    actions: List<Action> = emptyList(),
) {
    data class Action(val label: class_2561, val onClick: () -> Unit)
    /**
     * Holds every child widget. Its positions are absolute screen coordinates worked out in init,
     * so a new layout needs a new dialog.
     */
    private val panel: UiPanel

    init {
        // The center coordinates are turned into a top-left corner. Integer division means an odd
        // width shifts the dialog half a pixel to the left.
        val left = centerX - width / 2
        val top = centerY - height / 2

        panel = UiPanel(left, top, width, height, UiPanelStyle.WINDOW)

        // With no onClose there is no close button at all. The caller must then supply some other
        // way to dismiss the dialog, such as an action.
        if (onClose != null) {
            panel.add(
                UiButton(
                    x = left + width - CLOSE_SIZE - PADDING,
                    y = top + PADDING,
                    width = CLOSE_SIZE,
                    height = CLOSE_SIZE,
                    label = class_2561.method_43473(),
                    style = UiButtonStyle.ICON,
                    icon = CLOSE_ICON,
                    iconWidth = CLOSE_ICON_SIZE,
                    iconHeight = CLOSE_ICON_SIZE,
                    onClick = onClose,
                ),
            )
        }

        // Reads the font from the running client instance, so the dialog can only be built while
        // the client exists.
        val font = class_310.method_1551().field_1772
        val lineStep = font.field_2000 + BODY_LINE_GAP
        val contentLeft = left + PADDING
        val contentWidth = width - PADDING * 2
        val titleTop = top + PADDING
        // A title takes 20 pixels below the top padding (16 plus a 4-pixel gap). Without a title
        // the body area starts right at the padding.
        val titleBottom = if (titleKey != null) titleTop + 16 + 4 else titleTop

        if (titleKey != null) {
            panel.add(
                UiLabel(
                    x = contentLeft,
                    y = top + PADDING + BODY_TEXT_VERTICAL_CENTER_OFFSET,
                    width = contentWidth,
                    text = class_2561.method_43471(titleKey),
                    color = 0xFF565972.toInt(),
                    shadow = false,
                    outlineColor = 0xFF2E2C3B.toInt(),
                ),
            )
        }

        // Prebuilt components take priority over translation keys. If bodyComponents is given,
        // bodyKeys is ignored.
        val bodyTexts = bodyComponents ?: bodyKeys.map { class_2561.method_43471(it) }

        // Wrap each body text to the content width, keeping the source text's style per line.
        val wrappedLines = bodyTexts.flatMap { text ->
            font.method_1728(text, contentWidth).map { line ->
                val sb = StringBuilder()
                // Collects the code points of each wrapped line into a plain string. The line is
                // then rebuilt with the source text's top-level style, so styling inside one
                // component is flattened to that style.
                line.accept { _, _, cp -> sb.appendCodePoint(cp); true }
                class_2561.method_43470(sb.toString()).method_10862(text.method_10866())
            }
        }

        // Vertically center [body + action buttons] block inside their allowed
        // content area. The top boundary is the bottom of the title (or top
        // padding without title); the bottom boundary is just above the modal
        // bottom padding.
        val bodyBlockHeight = if (wrappedLines.isEmpty()) 0 else wrappedLines.size * font.field_2000 + (wrappedLines.size - 1) * BODY_LINE_GAP
        // The 10-pixel gap is added only when both body text and buttons exist, so a block with
        // only one of them has no stray spacing.
        val buttonGap = if (wrappedLines.isNotEmpty() && actions.isNotEmpty()) BODY_TO_BUTTON_GAP else 0
        val buttonHeight = if (actions.isEmpty()) 0 else BUTTON_HEIGHT
        val totalBlockHeight = bodyBlockHeight + buttonGap + buttonHeight

        val contentTop = titleBottom
        val actualBottom = top + height - PADDING
        // Example, assuming a 9-pixel line height: two lines plus buttons give 21+10+18=49. For
        // top 0, height 100 and no title, contentTop is 6 and the bottom is 94, so blockTop is
        // 6+(88-49)/2=25. A block taller than the area pushes blockTop above contentTop.
        val blockTop = contentTop + (actualBottom - contentTop - totalBlockHeight) / 2
        var bodyY = blockTop + BODY_TEXT_VERTICAL_CENTER_OFFSET

        for (line in wrappedLines) {
            panel.add(
                UiLabel(
                    x = contentLeft,
                    y = bodyY,
                    width = contentWidth,
                    text = line,
                    color = 0xFF565972.toInt(),
                    shadow = false,
                    outlineColor = 0xFF2E2C3B.toInt(),
                ),
            )
            bodyY += lineStep
        }

        if (actions.isNotEmpty()) {
            // The button row starts directly below the measured body height plus the gap. This
            // matches the total height that was centered.
            val buttonsTop = blockTop + bodyBlockHeight + buttonGap

            // Every action button gets the same fixed width; the row is centered horizontally.
            val totalGap = BUTTON_GAP * (actions.size - 1).coerceAtLeast(0)
            val buttonWidths = actions.map { ACTION_BUTTON_WIDTH }
            val rowWidth = buttonWidths.sum() + totalGap
            // Example: two actions need 74*2+6=154 pixels. In a dialog 200 wide the first button
            // starts at left+23.
            var actionX = left + (width - rowWidth) / 2

            actions.forEachIndexed { index, action ->
                val buttonWidth = buttonWidths[index]
                panel.add(
                    UiButton(
                        x = actionX,
                        y = buttonsTop,
                        width = buttonWidth,
                        height = BUTTON_HEIGHT,
                        label = action.label,
                        onClick = action.onClick,
                    ),
                )
                actionX += buttonWidth + BUTTON_GAP
            }
        }
    }

    fun render(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Pushes the pose and moves it 400 along z so the modal draws over content at lower depth.
        // The matching pop restores the matrix for later drawing.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(0f, 0f, MODAL_Z)
        panel.render(graphics, mouseX, mouseY, partialTick)
        graphics.method_51448().method_22909()
    }

    fun mouseClicked(mouseX: Int, mouseY: Int): Boolean {
        // Returns whatever the panel reports for the click.
        return panel.mouseClicked(mouseX, mouseY)
    }

    companion object {
        private const val CLOSE_SIZE = 16
        private const val PADDING = 6
        private const val BODY_LINE_GAP = 3
        private const val BODY_TEXT_VERTICAL_CENTER_OFFSET = 1
        private const val BUTTON_HEIGHT = 18
        private const val BUTTON_GAP = 6
        private const val BODY_TO_BUTTON_GAP = 10
        private const val ACTION_BUTTON_WIDTH = 74
        private const val CLOSE_ICON_SIZE = 16
        private const val MODAL_Z = 400f
        private val CLOSE_ICON = class_2960.method_60655(
            "cobblemonminigames",
            "textures/gui/ui/button/square/square_button_cross.png",
        )
    }
}
