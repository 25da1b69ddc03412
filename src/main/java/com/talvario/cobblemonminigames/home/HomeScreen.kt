/*
 * Client screen that lists the enabled arcade games as image buttons in a centred grid, with a
 * close icon. Everything is drawn on a fixed logical canvas that LogicalViewport offsets and
 * scales onto the real window. method_25426 computes the window, the content area and the grid,
 * then rebuilds homeButtons. Rendering and clicks convert the mouse into logical coordinates
 * through the same viewport. Clicking a game sends HomeActionPacket with its networkId, and
 * closing sends ArcadeViewActionPacket.ACTION_CLOSE before the screen closes locally.
 */
package com.talvario.cobblemonminigames.home

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.client.ui.drawArcadeBackdrop
import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.client.ui.theme.ArcadeTheme
import com.talvario.cobblemonminigames.client.ui.widget.UiButton
import com.talvario.cobblemonminigames.client.ui.widget.UiButtonStyle
import dev.architectury.networking.NetworkManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class HomeScreen(private val enabledGameMask: Int) : class_437(class_2561.method_43471("text.cobblemonminigames.home.title")) {
    private var windowX = 0
    private var windowY = 0
    private var windowWidth = 0
    private var windowHeight = 0
    /**
     * renderScale, originX and originY read the viewport on each access, so they reflect the
     * latest update call.
     */
    private val viewport = LogicalViewport(SIDE_OVERHANG, MIN_SCALE, MAX_SCALE)
    private val renderScale: Float
        get() = viewport.scale
    private val originX: Int
        get() = viewport.originX
    private val originY: Int
        get() = viewport.originY

    /**
     * After method_25426, index 0 is the close button and the rest are game buttons in entry
     * order; rendering relies on this order to draw the close button last.
     */
    private val homeButtons = mutableListOf<UiButton>()

    override fun method_25426() {
        // Clearing first means each call rebuilds the buttons instead of appending duplicates.
        homeButtons.clear()
        val entries = HomeEntry.entries.filter { it.isEnabled(enabledGameMask) }
        // More than 10 entries switches to a third column and widens the window by one button
        // width plus one gap: 288 + 124 + 4 = 416.
        val columns = if (entries.size > 10) HOME_COLUMNS + 1 else HOME_COLUMNS
        windowWidth = MAX_WINDOW_WIDTH.let { width ->
            if (columns == HOME_COLUMNS + 1) width + HOME_BUTTON_WIDTH + HOME_COLUMN_GAP else width
        }
        windowHeight = MAX_WINDOW_HEIGHT
        windowX = SCREEN_MARGIN
        windowY = TOP_OVERHANG
        // The canvas adds SIDE_OVERHANG on both sides and TOP_OVERHANG above the window, where the
        // floating title and the close icon are placed; a 288 by 200 window gives a 304 by 212
        // canvas.
        val canvasWidth = windowWidth + SIDE_OVERHANG * 2
        val canvasHeight = windowHeight + TOP_OVERHANG
        viewport.update(field_22789, field_22790, canvasWidth, canvasHeight)

        // With windowY at 12, content runs from 35 (18 + 17 + 0) to 189, so availableHeight is
        // 154.
        val contentTop = contentTop()
        val contentBottom = contentBottom()
        val availableHeight = (contentBottom - contentTop).coerceAtLeast(1)
        // Ceiling division: 13 entries in 3 columns gives 5 rows.
        val rows = (entries.size + columns - 1) / columns
        // The smaller gap is used only when the rows do not fit at BUTTON_GAP; 5 rows need 5 * 22
        // + 4 * 8 = 142, which fits in 154.
        val buttonGap = if (availableHeight < rows * HOME_BUTTON_HEIGHT + (rows - 1) * BUTTON_GAP) {
            COMPACT_BUTTON_GAP
        } else {
            BUTTON_GAP
        }
        // Floored at MIN_BUTTON_WIDTH per column; with 3 columns the width is 416 - 24 - 12 = 380.
        val availableColumnWidth = (contentWidth() - HOME_BUTTON_SIDE_INSET * 2)
            .coerceAtLeast(MIN_BUTTON_WIDTH * columns)
        // The per-column share is capped at HOME_COLUMN_GAP, so 380 / 3 = 126 becomes 4.
        val columnGap = (availableColumnWidth / columns).coerceAtLeast(0)
            .coerceAtMost(HOME_COLUMN_GAP)
        // (380 - 2 * 4) / 3 = 124, the same as HOME_BUTTON_WIDTH; the two-column window also gives
        // (252 - 4) / 2 = 124.
        val buttonWidth = ((availableColumnWidth - columnGap * (columns - 1)) / columns)
            .coerceAtLeast(MIN_BUTTON_WIDTH)
        val buttonHeight = HOME_BUTTON_HEIGHT
        val totalHeight = rows * buttonHeight + (rows - 1) * buttonGap
        // Centres the grid vertically: (154 - 142) / 2 = 6, so the first row starts at 41. Integer
        // division drops an odd pixel.
        val startY = contentTop + ((availableHeight - totalHeight) / 2)
        val totalColumnWidth = columns * buttonWidth + (columns - 1) * columnGap
        // Centres horizontally inside the inset; here totalColumnWidth equals 380, so startX is 20
        // + 6 = 26.
        val startX = contentX() + HOME_BUTTON_SIDE_INSET + ((availableColumnWidth - totalColumnWidth) / 2)

        // Placed 8 left of the window's right edge and 8 above its top, so the icon straddles that
        // corner and its right edge reaches windowX + windowWidth + 8.
        homeButtons.add(
            UiButton(
                x = windowX + windowWidth - CLOSE_RIGHT_PADDING,
                y = windowY - CLOSE_TOP_PADDING,
                width = CLOSE_SIZE,
                height = CLOSE_SIZE,
                label = class_2561.method_43473(),
                style = UiButtonStyle.ICON,
                CLOSE_ICON,
                CLOSE_ICON_SIZE,
                CLOSE_ICON_SIZE,
            ) { method_25419() },
        )
        // Entries fill row by row: with three columns, index 4 lands in column 1 of row 1.
        entries.forEachIndexed { index, entry ->
            val column = index % columns
            val row = index / columns
            homeButtons.add(
                UiButton(
                    x = startX + column * (buttonWidth + columnGap),
                    y = startY + row * (buttonHeight + buttonGap),
                    width = buttonWidth,
                    height = buttonHeight,
                    label = class_2561.method_43471(entry.titleKey),
                    style = UiButtonStyle.IMAGE,
                    homeButtonTexture(entry.textureName),
                    HOME_BUTTON_WIDTH,
                    HOME_BUTTON_HEIGHT,
                ) {
                    // Only the game's networkId is sent; HomeActionPacket then checks on the
                    // server that the home view is still active.
                    NetworkManager.sendToServer(HomeActionPacket(entry.game.networkId))
                },
            )
        }
    }

    /**
     * The server is told to close the active view before super closes the screen locally; the
     * close icon's action also goes through here.
     */
    override fun method_25419() {
        NetworkManager.sendToServer(ArcadeViewActionPacket(ArcadeViewActionPacket.ACTION_CLOSE))
        super.method_25419()
    }

    /**
     * Draws in logical coordinates, because method_25394 calls it after the pose has been
     * translated and scaled.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
        ArcadeTheme.drawPanel(context, windowX, windowY, windowWidth, windowHeight)
        drawDecorations(context)
    }

    /**
     * The title text is drawn 12 above windowY, in the TOP_OVERHANG strip, and centred on the
     * window width.
     */
    private fun drawChrome(context: class_332) {
        ArcadeTheme.drawFloatingTitle(context, windowX, windowY, windowWidth)
        val titleText = field_22785.method_30937()
        context.method_51430(
            field_22793,
            titleText,
            windowX + (windowWidth - field_22793.method_30880(titleText)) / 2,
            windowY - 12 + ArcadeTheme.centeredTextY(0, ArcadeTheme.TITLE_FLOAT_HEIGHT, field_22793.field_2000),
            ArcadeTheme.TEXT_COLOR,
            false,
        )
    }

    private fun drawDecorations(context: class_332) {
        ArcadeTheme.drawDecorationLine(
            context,
            decorationX(),
            topDecorationY(),
            decorationWidth(),
            ArcadeTheme.Decoration.STAR_LIGHT,
            DECORATION_SIZE,
            1.0f,
        )
        ArcadeTheme.drawDecorationLine(
            context,
            decorationX(),
            bottomDecorationY(),
            decorationWidth(),
            ArcadeTheme.Decoration.STAR_LIGHT,
            DECORATION_SIZE,
            1.0f,
        )
    }

    /**
     * Only the backdrop is drawn in raw screen coordinates. Everything between the push and the
     * pop is offset by the viewport origin and scaled, and the mouse is converted once so that
     * button hover tests match what is drawn.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
        context.drawArcadeBackdrop()
        val logicalMouseX = toLogicalX(mouseX)
        val logicalMouseY = toLogicalY(mouseY)
        context.method_51448().method_22903()
        context.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0.0f)
        context.method_51448().method_22905(renderScale, renderScale, 1.0f)
        method_25420(context, logicalMouseX, logicalMouseY, deltaTicks)
        renderContentSections(context)
        // drop(1) skips the close button at index 0, which is drawn on its own after the title.
        homeButtons.drop(1).forEach { it.render(context, logicalMouseX, logicalMouseY, deltaTicks) }
        drawChrome(context)
        // The close button is drawn after the title chrome so it stays on top.
        homeButtons.firstOrNull()?.render(context, logicalMouseX, logicalMouseY, deltaTicks)
        // Pops the pose pushed above; without it, later drawing would stay translated and scaled.
        context.method_51448().method_22909()
    }

    private fun toLogicalX(screenX: Int): Int = viewport.toLogicalX(screenX)

    private fun toLogicalY(screenY: Int): Int = viewport.toLogicalY(screenY)

    private fun renderContentSections(context: class_332) {
        ArcadeTheme.drawFrameDark(context, contentX(), contentTop(), contentWidth(), contentHeight())
    }

    /**
     * Non-left clicks go straight to super, while left clicks are tested against the buttons in
     * logical coordinates.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.method_25402(mouseX, mouseY, button)
        }
        val logicalX = toLogicalX(mouseX.toInt())
        val logicalY = toLogicalY(mouseY.toInt())
        // Walks from the last game button back to the close button and stops at the first hovered
        // button whose mouseClicked returns true. Because && short-circuits, mouseClicked is only
        // called on hovered buttons.
        for (homeButton in homeButtons.asReversed()) {
            if (homeButton.isMouseOver(logicalX, logicalY) && homeButton.mouseClicked(logicalX, logicalY)) {
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25421(): Boolean = false

    private fun contentX(): Int = windowX + CONTENT_SIDE_PADDING

    private fun contentWidth(): Int = windowWidth - CONTENT_SIDE_PADDING * 2

    private fun decorationX(): Int = windowX + DECORATION_INSET

    private fun decorationWidth(): Int = windowWidth - DECORATION_INSET * 2

    private fun topDecorationRowY(): Int = windowY + DECORATION_ROW_PADDING

    /**
     * The bottom row sits DECORATION_ROW_PADDING above the window's bottom edge: 12 + 200 - 6 - 17
     * = 189.
     */
    private fun bottomDecorationRowY(): Int = windowY + windowHeight - DECORATION_ROW_PADDING - DECORATION_ROW_HEIGHT

    /**
     * Centres the DECORATION_SIZE star line in its row: (17 - 5) / 2 = 6.
     */
    private fun topDecorationY(): Int = topDecorationRowY() + (DECORATION_ROW_HEIGHT - DECORATION_SIZE) / 2

    private fun bottomDecorationY(): Int = bottomDecorationRowY() + (DECORATION_ROW_HEIGHT - DECORATION_SIZE) / 2

    private fun contentTop(): Int = topDecorationRowY() + DECORATION_ROW_HEIGHT + CONTENT_GAP

    private fun contentBottom(): Int = bottomDecorationRowY() - CONTENT_GAP

    /**
     * Clamped at zero so the dark frame never gets a negative height.
     */
    private fun contentHeight(): Int =
        (contentBottom() - contentTop()).coerceAtLeast(0)

    /**
     * Declaration order sets grid order, and an entry appears only when isEnabled accepts the
     * screen's mask.
     */
    private enum class HomeEntry(
        val titleKey: String,
        val game: ArcadeGame,
        val textureName: String,
    ) {
        SHOP("text.cobblemonminigames.shop.title", ArcadeGame.SHOP, "home_shop"),
        ROULETTE("text.cobblemonminigames.roulette.title", ArcadeGame.ROULETTE, "home_roulette"),
        SLOT_MACHINE("text.cobblemonminigames.slot.title", ArcadeGame.SLOT_MACHINE, "home_slotmachine"),
        DERBY("text.cobblemonminigames.derby.title", ArcadeGame.DERBY, "home_derby"),
        VOLTORB_FLIP("text.cobblemonminigames.voltorb_flip.title", ArcadeGame.VOLTORB_FLIP, "home_voltorbflip"),
        BLACKJACK("text.cobblemonminigames.blackjack.title", ArcadeGame.BLACKJACK, "home_blackjack"),
        FLAPPY_BIRD("text.cobblemonminigames.flappybird.title", ArcadeGame.FLAPPY_BIRD, "home_flappybird"),
        BLOCK_STACKER("text.cobblemonminigames.block_stacker.title", ArcadeGame.BLOCK_STACKER, "home_blockstacker"),
        SNAKE("text.cobblemonminigames.snake.title", ArcadeGame.SNAKE, "home_snake"),
        PINBALL_MEOWTH("text.cobblemonminigames.pinball.table.meowth", ArcadeGame.PINBALL_MEOWTH, "home_pinball_meowth"),
        PINBALL_DIGLETT("text.cobblemonminigames.pinball.table.diglett", ArcadeGame.PINBALL_DIGLETT, "home_pinball_diglett"),
        PINBALL_SEEL("text.cobblemonminigames.pinball.table.seel", ArcadeGame.PINBALL_SEEL, "home_pinball_seel"),
        PINBALL_GENGAR("text.cobblemonminigames.pinball.table.gengar", ArcadeGame.PINBALL_GENGAR, "home_pinball_gengar"),
        ;

        // Defers to ArcadeGame.isIncludedIn, so what each bit of the mask means is decided there.
        fun isEnabled(gameMask: Int): Boolean = game.isIncludedIn(gameMask)
    }

    private companion object {
        private const val BUTTON_GAP = 8
        private const val COMPACT_BUTTON_GAP = 6
        private const val HOME_COLUMNS = 2
        private const val HOME_COLUMN_GAP = 4
        private const val HOME_BUTTON_SIDE_INSET = 6
        private const val MIN_BUTTON_WIDTH = 72
        private const val MIN_BUTTON_HEIGHT = 22
        private const val HOME_BUTTON_WIDTH = 124
        private const val HOME_BUTTON_HEIGHT = 22
        private const val CONTENT_GAP = 0
        private const val CONTENT_HORIZONTAL_PADDING = 6
        /**
         * Works out to 12, which is used both as the content side padding and as DECORATION_INSET.
         */
        private const val CONTENT_SIDE_PADDING = CONTENT_HORIZONTAL_PADDING + 6
        private const val DECORATION_ROW_HEIGHT = 17
        private const val DECORATION_INSET = CONTENT_SIDE_PADDING
        private const val DECORATION_ROW_PADDING = 6
        private const val DECORATION_SIZE = 5
        private const val CLOSE_SIZE = 16
        private const val CLOSE_ICON_SIZE = 16
        private const val CLOSE_RIGHT_PADDING = 8
        private const val CLOSE_TOP_PADDING = 8
        private const val MAX_WINDOW_WIDTH = 288
        private const val MAX_WINDOW_HEIGHT = 200
        private const val SCREEN_MARGIN = 8
        private const val TOP_OVERHANG = 12
        private const val SIDE_OVERHANG = 8
        private const val MAX_SCALE = 1.0f
        private const val MIN_SCALE = 0.25f

        private val CLOSE_ICON: class_2960 = class_2960.method_60655(
            "cobblemonminigames",
            "textures/gui/ui/button/square/square_button_cross.png",
        )

        /**
         * Builds a texture id from an entry's textureName; for example, home_snake becomes
         * textures/gui/ui/home/home_snake.png.
         */
        private fun homeButtonTexture(name: String): class_2960 =
            class_2960.method_60655("cobblemonminigames", "textures/gui/ui/home/$name.png")
    }
}
