/*
 * Turns one game screen's sizes and scale limits into viewport fitting and window drawing. A
 * screen gets its LogicalViewport from createViewport, and drawWindow or updateViewport refits it
 * to the current screen size. When a window layout is present, the insets tell the viewport how
 * much artwork surrounds the fitted area. drawWindow always draws the backdrop; only when a window
 * exists does it also draw the window texture, the title and an optional coin count between the
 * viewport's begin and end. Layout boxes are in window-texture coordinates, so sidePanel and
 * drawWindow shift them by the window origin.
 */
package com.talvario.cobblemonminigames.client.ui.screen

import com.talvario.cobblemonminigames.client.ui.CompactNumberFormatter
import com.talvario.cobblemonminigames.client.ui.assets.GameTextures
import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.client.ui.drawArcadeBackdrop
import com.talvario.cobblemonminigames.client.ui.theme.ArcadeTheme
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Shared geometry for a game screen.
 *
 * [contentWidth] and [contentHeight] describe the game artwork. [viewportWidth] and
 * [viewportHeight] describe the part that is fitted to the screen and default to the content
 * size. When [window] is present, the viewport is placed at the window's origin and the window
 * artwork is drawn around it.
 */
data class GameScreenSpec(
    val assetFolder: String,
    val contentWidth: Int = DEFAULT_WIDTH,
    val contentHeight: Int = DEFAULT_HEIGHT,
    val viewportWidth: Int = contentWidth,
    val viewportHeight: Int = contentHeight,
    val margin: Int = DEFAULT_MARGIN,
    val minScale: Float = DEFAULT_MIN_SCALE,
    val maxScale: Float = DEFAULT_MAX_SCALE,
    val window: GameWindowLayout? = null,
) {
    /**
     * Because this is a body property, it is not among the data class's equals, hashCode or copy
     * parameters, and each copy builds its own GameTextures.
     */
    private val textures = GameTextures(assetFolder)

    init {
        // Every size must be positive and the scale range non-empty; otherwise construction throws
        // IllegalArgumentException.
        require(contentWidth > 0 && contentHeight > 0)
        require(viewportWidth > 0 && viewportHeight > 0)
        require(margin >= 0)
        require(minScale > 0f && maxScale >= minScale)
    }

    fun createViewport(): LogicalViewport =
        LogicalViewport(margin, minScale, maxScale)

    fun updateViewport(viewport: LogicalViewport, screenWidth: Int, screenHeight: Int) {
        val window = window
        if (window == null) {
            viewport.update(screenWidth, screenHeight, viewportWidth, viewportHeight)
        } else {
            // The insets are the artwork on each side of the fitted area. For example, a 300-wide
            // window texture with originX 20 and viewportWidth 240 gives insetLeft 20 and
            // insetRight 300 - 20 - 240 = 40.
            viewport.update(
                screenWidth,
                screenHeight,
                viewportWidth,
                viewportHeight,
                insetLeft = window.originX,
                insetTop = window.originY,
                insetRight = window.textureWidth - window.originX - viewportWidth,
                insetBottom = window.textureHeight - window.originY - viewportHeight,
            )
        }
    }

    fun texture(path: String): class_2960 = textures.get(path)

    /** Side-panel bounds translated into viewport coordinates. */
    fun sidePanel(): GameWindowLayout.Box? {
        val window = window ?: return null
        val sidePanel = window.sidePanel ?: return null
        // Example: a panel at x 270 with originX 20 becomes x 250 in viewport space; its width and
        // height are kept.
        return sidePanel.copy(
            x = sidePanel.x - window.originX,
            y = sidePanel.y - window.originY,
        )
    }

    /** Draws the window artwork, title and optional coin count into [viewport]. */
    fun drawWindow(
        graphics: class_332,
        viewport: LogicalViewport,
        screenWidth: Int,
        screenHeight: Int,
        title: class_2561,
        windowTexture: String = "window",
        coins: Long? = null,
    ) {
        graphics.drawArcadeBackdrop()
        // The refit runs even without a window, so windowless screens still get the backdrop and a
        // viewport matched to the current screen from this call.
        updateViewport(viewport, screenWidth, screenHeight)

        val window = window ?: return

        viewport.begin(graphics)
        graphics.method_51448().method_22903()
        // Translating by minus the origin lets all drawing below use window-texture coordinates,
        // with the texture's corner at 0,0. The push here and the pop before viewport.end keep the
        // pose stack balanced inside begin and end.
        graphics.method_51448().method_46416(-window.originX.toFloat(), -window.originY.toFloat(), 0f)
        // Blending is on only while the window texture is drawn, so its transparent parts show
        // what is underneath, and it is switched off right afterward.
        RenderSystem.enableBlend()
        graphics.method_25290(
            texture(windowTexture),
            0,
            0,
            0f,
            0f,
            window.textureWidth,
            window.textureHeight,
            window.textureWidth,
            window.textureHeight,
        )
        RenderSystem.disableBlend()
        drawTitle(graphics, window.titlePlate, title)
        // Coins are drawn only when a count is passed and the layout has a coin slot.
        if (coins != null && window.coinSlot != null) {
            drawCoins(graphics, window.coinSlot, coins)
        }
        graphics.method_51448().method_22909()
        viewport.end(graphics)
    }

    private fun drawTitle(
        graphics: class_332,
        plate: GameWindowLayout.Box,
        title: class_2561,
    ) {
        val font: class_327 = class_310.method_1551().field_1772
        val titleWidth = font.method_27525(title)
        val available = plate.width - TITLE_PADDING * 2
        // A title wider than the plate, less 6 px padding on each side, is shrunk to fit and is
        // never enlarged. For example, a 100-wide plate leaves 88, so a 110-wide title is scaled
        // by 0.8 down to 88.
        val scale = if (titleWidth > available) available.toFloat() / titleWidth else 1f

        graphics.method_51448().method_22903()
        // Centering uses the scaled size; in the example, x is plate.x + (100 - 88) / 2 = plate.x
        // + 6, and the extra 1 moves the text down one pixel.
        graphics.method_51448().method_46416(
            plate.x + (plate.width - titleWidth * scale) / 2f,
            plate.y + (plate.height - font.field_2000 * scale) / 2f + 1f,
            0f,
        )
        // Scaling comes after the translation, so the text shrinks toward its own top-left corner
        // and stays centered.
        graphics.method_51448().method_22905(scale, scale, 1f)
        graphics.method_51439(font, title, 0, 0, WINDOW_TEXT_COLOR, true)
        graphics.method_51448().method_22909()
    }

    private fun drawCoins(graphics: class_332, slot: GameWindowLayout.Box, coins: Long) {
        val font: class_327 = class_310.method_1551().field_1772
        val icon = ArcadeTheme.CurrencyIconSize.MINI
        val label = CompactNumberFormatter.format(coins)

        // The icon sits 4 px inside the slot's right edge, and the label ends 2 px to its left; a
        // label 20 px wide starts at iconX - 22.
        val iconX = slot.x + slot.width - COIN_PADDING - icon.width
        val labelX = iconX - COIN_GAP - font.method_1727(label)
        graphics.method_51433(
            font,
            label,
            labelX,
            slot.y + (slot.height - font.field_2000) / 2 + 1,
            WINDOW_TEXT_COLOR,
            true,
        )
        ArcadeTheme.drawCurrencyIcon(
            graphics,
            iconX,
            slot.y + (slot.height - icon.height) / 2,
            icon,
        )
    }

    companion object {
        const val DEFAULT_WIDTH = 240
        const val DEFAULT_HEIGHT = 160
        const val DEFAULT_MARGIN = 12
        const val DEFAULT_MIN_SCALE = 0.01f
        const val DEFAULT_MAX_SCALE = 2f

        /** Light cream used for text drawn on the window artwork. */
        const val WINDOW_TEXT_COLOR = 0xFFF8F0D8.toInt()
        const val WINDOW_LABEL_COLOR = 0xFFB8A8C0.toInt()

        private const val TITLE_PADDING = 6
        private const val COIN_PADDING = 4
        private const val COIN_GAP = 2
    }
}
