/*
 * Builds the debug panel once, at construction, with one button per action laid out in a grid. On
 * every frame it draws the panel inside the game's logical viewport and prints the status lines
 * over the panel's top. Clicks are converted from screen to logical coordinates before they reach
 * the panel. Both drawing and clicking check the debug switch on every call, so turning it on or
 * off needs no rebuild.
 */
package com.talvario.cobblemonminigames.client.debug

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.debug.ArcadeDebug
import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.client.ui.core.UiContext
import com.talvario.cobblemonminigames.client.ui.theme.ArcadeTheme
import com.talvario.cobblemonminigames.client.ui.widget.UiButton
import com.talvario.cobblemonminigames.client.ui.widget.UiPanel
import com.talvario.cobblemonminigames.client.ui.widget.UiPanelStyle
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Floating panel in the viewport's top-left corner: status lines at the top, action buttons in
 * [columns] columns at the bottom. Drawn and clickable only while debug is on for [game]. Callers
 * pass raw screen coordinates and the game's viewport; the overlay applies the viewport itself.
 */
@Environment(EnvType.CLIENT)
class GameDebugOverlay(
    private val game: ArcadeGame,
    panelHeight: Int,
    columns: Int = 3,
    actions: List<DebugAction>,
    private val statusProvider: () -> List<String>,
    sendAction: (Int) -> Unit,
) {
    /**
     * The panel sits MARGIN pixels in from the viewport's top-left corner.
     */
    private val panel = UiPanel(MARGIN, MARGIN, PANEL_WIDTH, panelHeight, UiPanelStyle.FLOATING)

    init {
        // Example: with 3 columns, (112 - 12 - 8) / 3 = 30 pixels per button, and any remainder is
        // dropped.
        val buttonWidth = (PANEL_WIDTH - PADDING * 2 - GAP * (columns - 1)) / columns
        // This is ceiling division: 7 actions in 3 columns make 3 rows.
        val rows = (actions.size + columns - 1) / columns
        // Rows are stacked upward from the panel's bottom padding.
        val top = MARGIN + panelHeight - PADDING - rows * BUTTON_HEIGHT - (rows - 1) * GAP
        // Buttons fill left to right, then downward: index 4 in 3 columns lands on row 1, column
        // 1. For example, with panelHeight 100 and 3 rows, top = 4 + 100 - 6 - 54 - 8 = 36.
        actions.forEachIndexed { index, action ->
            panel.add(
                UiButton(
                    x = MARGIN + PADDING + index % columns * (buttonWidth + GAP),
                    y = top + index / columns * (BUTTON_HEIGHT + GAP),
                    width = buttonWidth,
                    height = BUTTON_HEIGHT,
                    label = class_2561.method_43470(action.label),
                ) { sendAction(action.actionId) },
            )
        }
    }

    fun render(graphics: class_332, font: class_327, viewport: LogicalViewport) {
        // The switch is checked every frame, so a change to the property shows at once.
        if (!ArcadeDebug.isEnabled(game)) return
        // begin and end bracket all of the drawing, so the panel and the status text share the
        // viewport's transform.
        viewport.begin(graphics)
        // The caller passes no cursor, so the buttons draw without hover.
        panel.render(UiContext(graphics, font, ArcadeTheme), -1, -1, 0f)
        // Status lines start at the panel's inner top-left and move down by the font height plus
        // one pixel each.
        var lineY = MARGIN + PADDING
        for (line in statusProvider()) {
            graphics.method_51433(font, line, MARGIN + PADDING, lineY, ArcadeTheme.TEXT_COLOR, false)
            lineY += font.field_2000 + 1
        }
        viewport.end(graphics)
    }

    /**
     * When debug is off this returns false, so the caller can pass the click on to the game.
     */
    fun mouseClicked(mouseX: Int, mouseY: Int, viewport: LogicalViewport): Boolean =
        ArcadeDebug.isEnabled(game) && panel.mouseClicked(viewport.toLogicalX(mouseX), viewport.toLogicalY(mouseY))

    /**
     * All of these sizes are in logical viewport pixels.
     */
    private companion object {
        const val MARGIN = 4
        const val PANEL_WIDTH = 112
        const val PADDING = 6
        const val GAP = 4
        const val BUTTON_HEIGHT = 18
    }
}
