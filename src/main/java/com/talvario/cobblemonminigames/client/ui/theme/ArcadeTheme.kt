/*
 * Draws the widgets of the mod's client UI skin from PNG textures: windows, frames, buttons, tabs,
 * scrollbars, item slots, currency icons and decoration rows, plus the colour constants callers
 * use for text and fills. Public draw methods pick a texture and its border sizes, clamp the
 * requested size, and hand off to the nine-slice, three-slice or button-plate helpers, which cut
 * the texture into corner, edge and centre pieces. All pieces end in the private blit, which skips
 * empty rectangles and zero alpha and applies partial alpha through the shader colour, resetting
 * it to opaque afterwards. Window tabs are drawn rotated inside a saved transform and return the
 * rectangle left free for an icon.
 */
package com.talvario.cobblemonminigames.client.ui.theme

import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_7833
import kotlin.math.roundToInt

/**
 * Client-only singleton implementation of UiTheme; it holds no mutable state, so its methods can
 * be called in any order during rendering.
 */
@Environment(EnvType.CLIENT)
object ArcadeTheme : UiTheme {
    /**
     * Colours are packed ARGB with a fully opaque alpha byte; the hex literals exceed
     * Int.MAX_VALUE, so Kotlin types them as Long, and toInt() keeps the same 32 bits as a
     * negative Int.
     */
    const val TEXT_COLOR: Int = 0xFF565972.toInt()
    const val TEXT_SHADOW: Int = 0xFF2E2C3B.toInt()
    const val TEXT_DISABLED: Int = 0xFF747D88.toInt()

    const val BACKGROUND: Int = 0xFF2E2C3B.toInt()
    const val SURFACE_COLOR: Int = 0xFF3E415F.toInt()
    const val SURFACE_MUTED: Int = 0xFF55607D.toInt()
    const val BORDER_COLOR: Int = 0xFF747D88.toInt()
    const val ACCENT_COLOR: Int = 0xFF41DE95.toInt()
    const val ACCENT_DARK: Int = 0xFF2AA4AA.toInt()
    const val BLUE: Int = 0xFF3B77A6.toInt()
    const val GREEN_DARK: Int = 0xFF249337.toInt()
    const val GREEN: Int = 0xFF56BE44.toInt()
    const val LIME: Int = 0xFFC6DE78.toInt()
    const val YELLOW: Int = 0xFFF3C220.toInt()
    const val ORANGE: Int = 0xFFC4651C.toInt()
    const val RED: Int = 0xFFB54131.toInt()
    const val PURPLE: Int = 0xFF61407A.toInt()
    const val MAGENTA: Int = 0xFF8F3DA7.toInt()
    const val PINK: Int = 0xFFEA619D.toInt()
    const val CYAN_TEXT: Int = 0xFFC1E5EA.toInt()

    /**
     * Texture identifiers are built once here; each resolves to textures/gui/ui/<path>.png in the
     * cobblemonminigames namespace, so "window" becomes textures/gui/ui/window.png.
     */
    private val WINDOW: class_2960 = uiTexture("window")
    private val FRAME_DARK: class_2960 = uiTexture("frame/frame_dark")
    private val FRAME_LIGHT: class_2960 = uiTexture("frame/frame_light")
    private val FRAME_PREVIEW: class_2960 = uiTexture("frame/frame_preview")
    private val FRAME_FLOATING: class_2960 = uiTexture("frame/frame_floating")
    private val TAB_ACTIVE: class_2960 = uiTexture("tab/tab_active")
    private val TAB_INACTIVE: class_2960 = uiTexture("tab/tab_inactive")
    private val BUTTON: class_2960 = uiTexture("button/button")
    private val SQUARE_BUTTON: class_2960 = uiTexture("button/square/square_button")
    private val SQUARE_BACK_BUTTON: class_2960 = uiTexture("button/square/square_button_back")
    private val SQUARE_CROSS_BUTTON: class_2960 = uiTexture("button/square/square_button_cross")
    private val SQUARE_BUY_BUTTON: class_2960 = uiTexture("button/square/square_buy_button")
    private val SCROLLBAR_BG_DARK_VERTICAL: class_2960 = uiTexture("scrollbar/scrollbar_bg_dark_vertical")
    private val SCROLLBAR_BG_DARK_HORIZONTAL: class_2960 = uiTexture("scrollbar/scrollbar_bg_dark_horizontal")
    private val SCROLLBAR_BG_LIGHT_VERTICAL: class_2960 = uiTexture("scrollbar/scrollbar_bg_light_vertical")
    private val SCROLLBAR_BG_LIGHT_HORIZONTAL: class_2960 = uiTexture("scrollbar/scrollbar_bg_light_horizontal")
    private val SCROLLBAR_BG_DARK_NO_BORDER_VERTICAL: class_2960 = uiTexture("scrollbar/scrollbar_bg_dark_without_border_vertical")
    private val SCROLLBAR_BG_DARK_NO_BORDER_HORIZONTAL: class_2960 = uiTexture("scrollbar/scrollbar_bg_dark_without_border_horizontal")
    private val SCROLLBAR_BUTTON_VERTICAL: class_2960 = uiTexture("scrollbar/scrollbar_button_vertical")
    private val SCROLLBAR_BUTTON_HORIZONTAL: class_2960 = uiTexture("scrollbar/scrollbar_button_horizontal")
    private val SLOT_ITEM: class_2960 = uiTexture("slot/slot_item")
    private val SLOT_ITEM_HOVER: class_2960 = uiTexture("slot/slot_item_hover")

    /**
     * Minimum heights or sides applied before slicing, so the frame and button art never has to be
     * squeezed below these sizes; frames and buttons clamp only the height, preview and floating
     * frames clamp both sides.
     */
    private const val MIN_BUTTON_HEIGHT = 18
    private const val MIN_FRAME_SIZE = 20
    private const val MIN_PREVIEW_SIZE = 24
    private const val MIN_FLOATING_SIZE = 24
    /**
     * Tab art is stored unrotated at 30 wide by 25 tall; for left and right tabs the on-screen box
     * swaps these to 25 by 30.
     */
    private const val TAB_SOURCE_WIDTH = 30
    private const val TAB_SOURCE_HEIGHT = 25
    /**
     * An active tab shows 25 - 1 = 24 px outside the window edge and covers 1 px of the window; an
     * inactive tab shows only 17 px, so it covers 8 px of the window.
     */
    private const val TAB_WINDOW_OVERLAP = 1
    private const val TAB_INACTIVE_VISIBLE_EXTENT = 17
    /**
     * Insets of the icon area inside a tab: TOP is measured from the tab's outer edge, BOTTOM from
     * the edge touching the window, SIDE from each of the two other edges.
     */
    private const val TAB_SAFE_TOP = 8
    private const val TAB_SAFE_SIDE = 5
    private const val TAB_SAFE_BOTTOM = 2

    /**
     * UiTheme text colours map onto this theme's constants.
     */
    override val textColor: Int
        get() = TEXT_COLOR

    override val disabledTextColor: Int
        get() = TEXT_DISABLED

    /**
     * Same RGB as SURFACE_COLOR with a partial alpha byte, so it tints what is drawn beneath
     * instead of hiding it.
     */
    const val BACKDROP_OVERLAY: Int = 0x993E415F.toInt()
    const val PANEL_TEXT_COLOR: Int = TEXT_COLOR
    const val PANEL_TEXT_SHADOW: Int = TEXT_SHADOW
    const val WINDOW_PADDING: Int = 6
    /**
     * Size of the floating title plate drawn by drawFloatingTitle, independent of the window
     * width.
     */
    const val TITLE_FLOAT_WIDTH: Int = 116
    const val TITLE_FLOAT_HEIGHT: Int = 24
    const val DECORATION_GAP: Int = 5

    /**
     * Added by centeredTextY after centring, pushing text one pixel lower.
     */
    private const val BUTTON_TEXT_VERTICAL_OFFSET = 1

    /**
     * Builds a fresh identifier for the given path under the mod's UI texture folder; callers that
     * pass enum paths rebuild it on every draw.
     */
    private fun uiTexture(path: String): class_2960 =
        class_2960.method_60655("cobblemonminigames", "textures/gui/ui/$path.png")

    /**
     * Each entry's width and height are both the full texture size and the on-screen size, since
     * drawCurrencyIcon draws the whole image unscaled.
     */
    enum class CurrencyIconSize(val path: String, val width: Int, val height: Int) {
        MINI("icons/icon_currency_mini", 12, 11),
        SMALL("icons/icon_currency_small", 15, 13),
        BIG("icons/icon_currency_big", 24, 22),
    }

    /**
     * Small repeatable motifs for drawDecorationLine; width is the texture width used both to
     * space the copies and to crop the last one.
     */
    enum class Decoration(val path: String, val width: Int, val height: Int) {
        CIRCLE_LIGHT("decoration/decoration_circle_light", 4, 4),
        SQUARE_LIGHT("decoration/decoration_square_light", 4, 4),
        STAR_DARK("decoration/decoration_star_dark", 5, 5),
        STAR_LIGHT("decoration/decoration_star_light", 5, 5),
    }

    /**
     * Pairs the vertical and horizontal track textures of one look, so a single style choice
     * serves both scrollbar orientations.
     */
    enum class ScrollbarStyle(val verticalTrack: class_2960, val horizontalTrack: class_2960) {
        DARK(SCROLLBAR_BG_DARK_VERTICAL, SCROLLBAR_BG_DARK_HORIZONTAL),
        LIGHT(SCROLLBAR_BG_LIGHT_VERTICAL, SCROLLBAR_BG_LIGHT_HORIZONTAL),
        DARK_WITHOUT_BORDER(SCROLLBAR_BG_DARK_NO_BORDER_VERTICAL, SCROLLBAR_BG_DARK_NO_BORDER_HORIZONTAL),
    }

    /**
     * Scales the colour's existing alpha byte rather than replacing it: 0xFF with alpha 0.5 gives
     * 255 * 0.5 = 127.5, rounded to 128 (0x80); alpha at or above 1 returns the colour unchanged,
     * and results are clamped to 0..255 so negative alpha yields a transparent colour.
     */
    override fun withAlpha(color: Int, alpha: Float): Int {
        if (alpha >= 1f) {
            return color
        }

        val channel = (((color ushr 24) and 0xFF) * alpha).roundToInt().coerceIn(0, 255)
        return (color and 0x00FFFFFF) or (channel shl 24)
    }

    /**
     * Centre verticalement une ligne de texte, decalee d'un pixel vers le bas.
     */
    override fun centeredTextY(y: Int, height: Int, lineHeight: Int): Int =
        y + (height - lineHeight) / 2 + BUTTON_TEXT_VERTICAL_OFFSET

    /**
     * Nine-slices the 32x32 window texture with 6 px sides, a 13 px top and a 7 px bottom kept at
     * native size and everything between stretched; at height 20 the top becomes min(13, 10) = 10
     * px, the bottom 7 px, leaving a 3 px centre.
     */
    override fun drawPanel(graphics: class_332, x: Int, y: Int, width: Int, height: Int, alpha: Float) {
        if (alpha <= 0f) {
            return
        }

        drawNineSlice(
            graphics = graphics,
            texture = WINDOW,
            x = x,
            y = y,
            width = width,
            height = height,
            textureWidth = 32,
            textureHeight = 32,
            sourceLeft = 6,
            sourceRight = 6,
            sourceTop = 13,
            sourceBottom = 7,
            destinationLeft = 6,
            destinationRight = 6,
            destinationTop = 13,
            destinationBottom = 7,
            alpha = alpha,
        )
    }

    /**
     * Title bars and plain surfaces share the dark frame, including its 20 px minimum height.
     */
    fun drawTitleBar(graphics: class_332, x: Int, y: Int, width: Int, height: Int, alpha: Float = 1f) {
        drawFrameDark(graphics, x, y, width, height, alpha)
    }

    /**
     * Disabled buttons are drawn at 0.55 alpha; the height is raised to at least 18 px while the
     * width is used as given.
     */
    override fun drawButton(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        hovered: Boolean,
        enabled: Boolean,
    ) {
        drawButtonPlate(
            graphics = graphics,
            texture = BUTTON,
            x = x,
            y = y,
            width = width,
            height = height.coerceAtLeast(MIN_BUTTON_HEIGHT),
            alpha = if (enabled) 1f else 0.55f,
        )
    }

    /**
     * Same drawing as drawTitleBar; both are aliases of drawFrameDark.
     */
    fun drawSurface(graphics: class_332, x: Int, y: Int, width: Int, height: Int, alpha: Float = 1f) {
        drawFrameDark(graphics, x, y, width, height, alpha)
    }

    /**
     * Inset surfaces use the light frame, which has the same 22x22 layout as the dark one.
     */
    fun drawInsetSurface(graphics: class_332, x: Int, y: Int, width: Int, height: Int, alpha: Float = 1f) {
        drawFrameLight(graphics, x, y, width, height, alpha)
    }

    /**
     * 22x22 texture with a 2 px left border and 1 px right, top and bottom borders; only the
     * height is clamped to at least 20, so narrow widths shrink the corners through
     * drawNineSlice's halving rule.
     */
    fun drawFrameDark(graphics: class_332, x: Int, y: Int, width: Int, height: Int, alpha: Float = 1f) {
        drawNineSlice(
            graphics = graphics,
            texture = FRAME_DARK,
            x = x,
            y = y,
            width = width,
            height = height.coerceAtLeast(MIN_FRAME_SIZE),
            textureWidth = 22,
            textureHeight = 22,
            sourceLeft = 2,
            sourceRight = 1,
            sourceTop = 1,
            sourceBottom = 1,
            destinationLeft = 2,
            destinationRight = 1,
            destinationTop = 1,
            destinationBottom = 1,
            alpha = alpha,
        )
    }

    /**
     * Identical geometry to drawFrameDark, differing only in the texture.
     */
    fun drawFrameLight(graphics: class_332, x: Int, y: Int, width: Int, height: Int, alpha: Float = 1f) {
        drawNineSlice(
            graphics = graphics,
            texture = FRAME_LIGHT,
            x = x,
            y = y,
            width = width,
            height = height.coerceAtLeast(MIN_FRAME_SIZE),
            textureWidth = 22,
            textureHeight = 22,
            sourceLeft = 2,
            sourceRight = 1,
            sourceTop = 1,
            sourceBottom = 1,
            destinationLeft = 2,
            destinationRight = 1,
            destinationTop = 1,
            destinationBottom = 1,
            alpha = alpha,
        )
    }

    /**
     * 20x20 texture with 3 px borders on every side; both dimensions are raised to at least 24
     * before slicing.
     */
    fun drawFramePreview(graphics: class_332, x: Int, y: Int, width: Int, height: Int, alpha: Float = 1f) {
        drawNineSlice(
            graphics = graphics,
            texture = FRAME_PREVIEW,
            x = x,
            y = y,
            width = width.coerceAtLeast(MIN_PREVIEW_SIZE),
            height = height.coerceAtLeast(MIN_PREVIEW_SIZE),
            textureWidth = 20,
            textureHeight = 20,
            sourceLeft = 3,
            sourceRight = 3,
            sourceTop = 3,
            sourceBottom = 3,
            destinationLeft = 3,
            destinationRight = 3,
            destinationTop = 3,
            destinationBottom = 3,
            alpha = alpha,
        )
    }

    /**
     * 20x20 texture with 4 px left and right borders and 5 px top and bottom borders; both
     * dimensions are raised to at least 24.
     */
    override fun drawFrameFloating(graphics: class_332, x: Int, y: Int, width: Int, height: Int, alpha: Float) {
        drawNineSlice(
            graphics = graphics,
            texture = FRAME_FLOATING,
            x = x,
            y = y,
            width = width.coerceAtLeast(MIN_FLOATING_SIZE),
            height = height.coerceAtLeast(MIN_FLOATING_SIZE),
            textureWidth = 20,
            textureHeight = 20,
            sourceLeft = 4,
            sourceRight = 4,
            sourceTop = 5,
            sourceBottom = 5,
            destinationLeft = 4,
            destinationRight = 4,
            destinationTop = 5,
            destinationBottom = 5,
            alpha = alpha,
        )
    }

    /**
     * Centres a fixed 116x24 floating frame on the given span and straddles y, with its top at y -
     * 12; for x = 10 and width 200 it starts at 10 + (200 - 116) / 2 = 52, and a span narrower
     * than 116 gives a negative offset so the plate overhangs both ends.
     */
    fun drawFloatingTitle(graphics: class_332, x: Int, y: Int, width: Int, alpha: Float = 1f) {
        val titleWidth = TITLE_FLOAT_WIDTH
        drawFrameFloating(
            graphics = graphics,
            x = x + (width - titleWidth) / 2,
            y = y - TITLE_FLOAT_HEIGHT / 2,
            width = titleWidth,
            height = TITLE_FLOAT_HEIGHT,
            alpha = alpha,
        )
    }

    /**
     * Places a tab against one side of the window at offset along that side, draws it rotated from
     * the horizontal art, and returns the icon rectangle in screen coordinates; for an active left
     * tab on a window at x = 100 the box starts at 100 - 24 = 76 and spans 25 px, ending 1 px
     * inside the window.
     */
    fun drawWindowTab(
        graphics: class_332,
        windowX: Int,
        windowY: Int,
        windowWidth: Int,
        windowHeight: Int,
        offset: Int,
        active: Boolean,
        side: WindowTabSide = WindowTabSide.LEFT,
        alpha: Float = 1f,
    ): WindowTabIconArea {
        // The active tab reaches 24 px beyond the window edge, the inactive one 17 px, which lets
        // the active tab stand out further.
        val texture = if (active) TAB_ACTIVE else TAB_INACTIVE

        // Les sources restent en horizontal; on les tourne selon le cote du window.
        val visibleExtent = if (active) TAB_SOURCE_HEIGHT - TAB_WINDOW_OVERLAP else TAB_INACTIVE_VISIBLE_EXTENT
        // These are assigned in each branch of the exhaustive when over the enum, so Kotlin
        // accepts them as definitely initialised vals.
        val x: Int
        val y: Int
        val rotation: Float
        val drawWidth: Int
        val drawHeight: Int
        when (side) {
            WindowTabSide.LEFT -> {
                drawWidth = TAB_SOURCE_HEIGHT
                drawHeight = TAB_SOURCE_WIDTH
                x = windowX - visibleExtent
                y = windowY + offset
                rotation = -90f
            }
            // Right and bottom tabs start inside the window by the hidden part, 25 -
            // visibleExtent: 1 px for active, 8 px for inactive, so the visible part ends at the
            // same distance beyond the edge as on the left and top sides.
            WindowTabSide.RIGHT -> {
                drawWidth = TAB_SOURCE_HEIGHT
                drawHeight = TAB_SOURCE_WIDTH
                x = windowX + windowWidth - (TAB_SOURCE_HEIGHT - visibleExtent)
                y = windowY + offset
                rotation = 90f
            }
            WindowTabSide.TOP -> {
                drawWidth = TAB_SOURCE_WIDTH
                drawHeight = TAB_SOURCE_HEIGHT
                x = windowX + offset
                y = windowY - visibleExtent
                rotation = 0f
            }
            WindowTabSide.BOTTOM -> {
                drawWidth = TAB_SOURCE_WIDTH
                drawHeight = TAB_SOURCE_HEIGHT
                x = windowX + offset
                y = windowY + windowHeight - (TAB_SOURCE_HEIGHT - visibleExtent)
                rotation = 180f
            }
        }

        // The rotation values passed here must be exactly 0, 90, -90 or 180, because
        // drawRotatedTab matches them by equality.
        drawRotatedTab(
            graphics = graphics,
            texture = texture,
            x = x,
            y = y,
            rotation = rotation,
            alpha = alpha,
        )

        // The icon area uses the rotated box size, not the source size, so left and right tabs get
        // a box 25 wide and 30 tall.
        return tabIconArea(x, y, drawWidth, drawHeight, side)
    }

    /**
     * Insets the tab box so the icon avoids the rounded outer end and the edge overlapping the
     * window; for a TOP tab at (100, 50) the area is (105, 58, 30 - 10 = 20, 25 - 8 - 2 = 15), and
     * for LEFT the 8 px inset goes on the left, the outer side.
     */
    private fun tabIconArea(x: Int, y: Int, width: Int, height: Int, side: WindowTabSide): WindowTabIconArea =
        when (side) {
            WindowTabSide.LEFT -> WindowTabIconArea(
                x = x + TAB_SAFE_TOP,
                y = y + TAB_SAFE_SIDE,
                width = width - TAB_SAFE_TOP - TAB_SAFE_BOTTOM,
                height = height - TAB_SAFE_SIDE * 2,
            )
            // On the right the outer end is the right edge, so only the 2 px window-side inset is
            // added to x while the width still loses 8 + 2 px.
            WindowTabSide.RIGHT -> WindowTabIconArea(
                x = x + TAB_SAFE_BOTTOM,
                y = y + TAB_SAFE_SIDE,
                width = width - TAB_SAFE_TOP - TAB_SAFE_BOTTOM,
                height = height - TAB_SAFE_SIDE * 2,
            )
            WindowTabSide.TOP -> WindowTabIconArea(
                x = x + TAB_SAFE_SIDE,
                y = y + TAB_SAFE_TOP,
                width = width - TAB_SAFE_SIDE * 2,
                height = height - TAB_SAFE_TOP - TAB_SAFE_BOTTOM,
            )
            // A bottom tab hangs downward, so its window side is at the top and y moves by only 2
            // px.
            WindowTabSide.BOTTOM -> WindowTabIconArea(
                x = x + TAB_SAFE_SIDE,
                y = y + TAB_SAFE_BOTTOM,
                width = width - TAB_SAFE_SIDE * 2,
                height = height - TAB_SAFE_TOP - TAB_SAFE_BOTTOM,
            )
        }

    /**
     * The art is always drawn at the local origin with its native 30x25 size; the translation
     * before the rotation moves that origin so the turned image lands exactly in the box whose
     * top-left is (x, y), for example (x + 25, y) for 90 degrees so the rotated 25-wide image ends
     * at x.
     */
    private fun drawRotatedTab(
        graphics: class_332,
        texture: class_2960,
        x: Int,
        y: Int,
        rotation: Float,
        alpha: Float,
    ) {
        if (alpha <= 0f) {
            return
        }

        // The transform is saved here and restored after the draw, so the translation and rotation
        // never leak into later rendering; any early return must stay before this call to keep the
        // pair balanced.
        graphics.method_51448().method_22903()
        when (rotation) {
            90f -> {
                graphics.method_51448().method_46416((x + TAB_SOURCE_HEIGHT).toFloat(), y.toFloat(), 0f)
                graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(90f))
            }
            -90f -> {
                graphics.method_51448().method_46416(x.toFloat(), (y + TAB_SOURCE_WIDTH).toFloat(), 0f)
                graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-90f))
            }
            180f -> {
                graphics.method_51448().method_46416((x + TAB_SOURCE_WIDTH).toFloat(), (y + TAB_SOURCE_HEIGHT).toFloat(), 0f)
                graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(180f))
            }
            else -> graphics.method_51448().method_46416(x.toFloat(), y.toFloat(), 0f)
        }

        blit(
            graphics = graphics,
            texture = texture,
            x = 0,
            y = 0,
            width = TAB_SOURCE_WIDTH,
            height = TAB_SOURCE_HEIGHT,
            u = 0,
            v = 0,
            sourceWidth = TAB_SOURCE_WIDTH,
            sourceHeight = TAB_SOURCE_HEIGHT,
            textureWidth = TAB_SOURCE_WIDTH,
            textureHeight = TAB_SOURCE_HEIGHT,
            alpha = alpha,
        )
        graphics.method_51448().method_22909()
    }

    /**
     * Draws the whole icon texture at its native size; the identifier is rebuilt from the enum
     * path on each call.
     */
    fun drawCurrencyIcon(
        graphics: class_332,
        x: Int,
        y: Int,
        size: CurrencyIconSize = CurrencyIconSize.SMALL,
        alpha: Float = 1f,
    ) {
        blit(
            graphics = graphics,
            texture = uiTexture(size.path),
            x = x,
            y = y,
            width = size.width,
            height = size.height,
            u = 0,
            v = 0,
            sourceWidth = size.width,
            sourceHeight = size.height,
            textureWidth = size.width,
            textureHeight = size.height,
            alpha = alpha,
        )
    }

    /**
     * The 18x18 slot art is stretched to the requested width and height, which default to its
     * native size.
     */
    fun drawItemSlot(
        graphics: class_332,
        x: Int,
        y: Int,
        hovered: Boolean,
        width: Int = 18,
        height: Int = 18,
        alpha: Float = 1f,
    ) {
        blit(
            graphics = graphics,
            texture = if (hovered) SLOT_ITEM_HOVER else SLOT_ITEM,
            x = x,
            y = y,
            width = width,
            height = height,
            u = 0,
            v = 0,
            sourceWidth = 18,
            sourceHeight = 18,
            textureWidth = 18,
            textureHeight = 18,
            alpha = alpha,
        )
    }

    /**
     * Repeats the motif every decoration.width + gap pixels starting at x; with SQUARE_LIGHT, gap
     * 4 and width 20 copies land at x, x + 8 and x + 16, and with width 18 the last copy is cut to
     * 2 px.
     */
    fun drawDecorationLine(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        decoration: Decoration = Decoration.SQUARE_LIGHT,
        gap: Int = 4,
        alpha: Float = 1f,
    ) {
        if (width <= 0 || alpha <= 0f) return

        val texture = uiTexture(decoration.path)
        // A negative gap is treated as 0, so copies touch rather than overlap.
        val step = decoration.width + gap.coerceAtLeast(0)
        var cursor = x
        while (cursor < x + width) {
            // The source width is cut together with the destination width, so a partial last copy
            // shows the motif's left part instead of squeezing the whole motif.
            val drawWidth = minOf(decoration.width, x + width - cursor)
            blit(
                graphics = graphics,
                texture = texture,
                x = cursor,
                y = y,
                width = drawWidth,
                height = decoration.height,
                u = 0,
                v = 0,
                sourceWidth = drawWidth,
                sourceHeight = decoration.height,
                textureWidth = decoration.width,
                textureHeight = decoration.height,
                alpha = alpha,
            )
            cursor += step.coerceAtLeast(1)
        }
    }

    /**
     * Vertical scrollbar with the default dark track style.
     */
    fun drawScrollbar(graphics: class_332, x: Int, y: Int, width: Int, height: Int, thumbY: Int, thumbHeight: Int) {
        drawVerticalScrollbar(graphics, x, y, width, height, thumbY, thumbHeight)
    }

    /**
     * Track texture is 5x18: 6-row caps at v 0 and v 12 are kept, and the 6 rows from v 6 are
     * stretched over the rest, all stretched horizontally to width; the thumb is then drawn on
     * top.
     */
    fun drawVerticalScrollbar(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        thumbY: Int,
        thumbHeight: Int,
        style: ScrollbarStyle = ScrollbarStyle.DARK,
    ) {
        if (width <= 0 || height <= 0) {
            return
        }

        val sourceTop = 6
        val sourceBottom = 6
        val middleHeight = (height - sourceTop - sourceBottom).coerceAtLeast(0)

        // When height is 12 or less there is no middle: with height 8 the top cap takes 6 px and
        // the bottom cap min(6, 8 - 6) = 2 px, squeezing its 6 source rows into 2.
        blit(graphics, style.verticalTrack, x, y, width, sourceTop.coerceAtMost(height), 0, 0, 5, 6, 5, 18)
        if (middleHeight > 0) {
            blit(graphics, style.verticalTrack, x, y + sourceTop, width, middleHeight, 0, 6, 5, 6, 5, 18)
        }
        if (height > sourceTop) {
            val drawBottom = sourceBottom.coerceAtMost(height - sourceTop)
            blit(graphics, style.verticalTrack, x, y + height - drawBottom, width, drawBottom, 0, 12, 5, 6, 5, 18)
        }

        // The thumb top is kept between y + 1 and y + height - 2, and its height between 7 and
        // height - 2; coerceIn throws if the upper bound is below the lower, so these lines need a
        // track at least 9 px tall.
        val clampedThumbY = thumbY.coerceIn(y + 1, y + height - 2)
        val thumbWidth = 9
        val clampedThumbHeight = thumbHeight.coerceIn(7, height - 2)
        // The thumb is 9 px wide and centred on the track: for a 5 px track it starts 2 px left of
        // x. Its 9x7 texture keeps 3-row caps and stretches the single middle row.
        drawVerticalThreeSlice(
            graphics = graphics,
            texture = SCROLLBAR_BUTTON_VERTICAL,
            x = x - (thumbWidth - width) / 2,
            y = clampedThumbY,
            width = thumbWidth,
            height = clampedThumbHeight,
            textureWidth = 9,
            textureHeight = 7,
            sourceTop = 3,
            sourceBottom = 3,
        )
    }

    /**
     * Mirror of drawVerticalScrollbar on an 18x5 track with 6-column caps; the thumb width is
     * clamped between 6 and width - 2, so the track must be at least 8 px wide.
     */
    fun drawHorizontalScrollbar(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        thumbX: Int,
        thumbWidth: Int,
        style: ScrollbarStyle = ScrollbarStyle.DARK,
    ) {
        if (width <= 0 || height <= 0) {
            return
        }

        val sourceLeft = 6
        val sourceRight = 6
        val middleWidth = (width - sourceLeft - sourceRight).coerceAtLeast(0)

        blit(graphics, style.horizontalTrack, x, y, sourceLeft.coerceAtMost(width), height, 0, 0, 6, 5, 18, 5)
        if (middleWidth > 0) {
            blit(graphics, style.horizontalTrack, x + sourceLeft, y, middleWidth, height, 6, 0, 6, 5, 18, 5)
        }
        if (width > sourceLeft) {
            val drawRight = sourceRight.coerceAtMost(width - sourceLeft)
            blit(graphics, style.horizontalTrack, x + width - drawRight, y, drawRight, height, 12, 0, 6, 5, 18, 5)
        }

        val clampedThumbX = thumbX.coerceIn(x + 1, x + width - 2)
        val thumbHeight = 9
        val clampedThumbWidth = thumbWidth.coerceIn(6, width - 2)
        // The thumb is 9 px tall and centred on the track, starting 2 px above y for a 5 px track;
        // its 6x9 texture keeps 2-column caps and stretches the 2 middle columns.
        drawHorizontalThreeSlice(
            graphics = graphics,
            texture = SCROLLBAR_BUTTON_HORIZONTAL,
            x = clampedThumbX,
            y = y - (thumbHeight - height) / 2,
            width = clampedThumbWidth,
            height = thumbHeight,
            textureWidth = 6,
            textureHeight = 9,
            sourceLeft = 2,
            sourceRight = 2,
        )
    }

    /**
     * Disabled icon buttons get 0.55 alpha; only an enabled, hovered button gets the highlight.
     */
    override fun drawIconButton(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        hovered: Boolean,
        enabled: Boolean,
    ) {
        val alpha = if (enabled) 1f else 0.55f
        drawSquareButton(
            graphics = graphics,
            x = x,
            y = y,
            width = width,
            height = height,
            texture = SQUARE_BUTTON,
            alpha = alpha,
        )

        if (hovered && enabled) {
            // Fills the area inset 3 px from each edge with the accent RGB at a low alpha byte,
            // drawn after the button so it tints its face.
            graphics.method_25294(x + 3, y + 3, x + width - 3, y + height - 3, 0x2241DE95)
        }
    }

    /**
     * Stretches the whole 16x16 button texture to the requested rectangle; nothing is drawn for an
     * empty rectangle or zero alpha.
     */
    override fun drawSquareButton(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        texture: class_2960,
        alpha: Float,
    ) {
        if (width <= 0 || height <= 0 || alpha <= 0f) {
            return
        }

        blit(
            graphics = graphics,
            texture = texture,
            x = x,
            y = y,
            width = width,
            height = height,
            u = 0,
            v = 0,
            sourceWidth = 16,
            sourceHeight = 16,
            textureWidth = 16,
            textureHeight = 16,
            alpha = alpha,
        )
    }

    /**
     * Disabling multiplies the caller's alpha by 0.55, so a back button already at 0.5 alpha is
     * drawn at 0.275.
     */
    fun drawBackButton(graphics: class_332, x: Int, y: Int, size: Int, enabled: Boolean = true, alpha: Float = 1f) {
        drawSquareButton(graphics, x, y, size, size, SQUARE_BACK_BUTTON, if (enabled) alpha else alpha * 0.55f)
    }

    fun drawCloseButton(graphics: class_332, x: Int, y: Int, size: Int, enabled: Boolean = true, alpha: Float = 1f) {
        drawSquareButton(graphics, x, y, size, size, SQUARE_CROSS_BUTTON, if (enabled) alpha else alpha * 0.55f)
    }

    /**
     * Drawn through blit directly because its texture is 48x48 rather than the 16x16 that
     * drawSquareButton assumes; disabling scales alpha by 0.55 as for the other square buttons.
     */
    fun drawBuyButton(graphics: class_332, x: Int, y: Int, size: Int, enabled: Boolean = true, alpha: Float = 1f) {
        blit(
            graphics = graphics,
            texture = SQUARE_BUY_BUTTON,
            x = x,
            y = y,
            width = size,
            height = size,
            u = 0,
            v = 0,
            sourceWidth = 48,
            sourceHeight = 48,
            textureWidth = 48,
            textureHeight = 48,
            alpha = if (enabled) alpha else alpha * 0.55f,
        )
    }

    /**
     * Draws four corners, then the top and bottom edges, then the left and right edges, then the
     * centre, each source piece stretched onto its destination rectangle. Destination borders
     * shrink to fit: left is capped at half the width and right at what remains, and likewise top
     * and bottom; with the panel at width 10, left and right both become 5, the centre width is 0,
     * and the edge and centre pieces are skipped. Source borders never shrink, so shrunken corners
     * are squeezed versions of the full corner art.
     */
    private fun drawNineSlice(
        graphics: class_332,
        texture: class_2960,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        textureWidth: Int,
        textureHeight: Int,
        sourceLeft: Int,
        sourceRight: Int,
        sourceTop: Int,
        sourceBottom: Int,
        destinationLeft: Int,
        destinationRight: Int,
        destinationTop: Int,
        destinationBottom: Int,
        alpha: Float,
    ) {
        if (width <= 0 || height <= 0 || alpha <= 0f) {
            return
        }

        val left = minOf(destinationLeft, width / 2)
        val right = minOf(destinationRight, width - left)
        val top = minOf(destinationTop, height / 2)
        val bottom = minOf(destinationBottom, height - top)
        val centerWidth = (width - left - right).coerceAtLeast(0)
        val centerHeight = (height - top - bottom).coerceAtLeast(0)
        // Right and bottom source pieces are taken from the texture's far edges, so callers give
        // border thicknesses rather than coordinates.
        val sourceRightStart = textureWidth - sourceRight
        val sourceBottomStart = textureHeight - sourceBottom
        val sourceCenterWidth = (textureWidth - sourceLeft - sourceRight).coerceAtLeast(0)
        val sourceCenterHeight = (textureHeight - sourceTop - sourceBottom).coerceAtLeast(0)

        blit(graphics, texture, x, y, left, top, 0, 0, sourceLeft, sourceTop, textureWidth, textureHeight, alpha)
        blit(graphics, texture, x + width - right, y, right, top, sourceRightStart, 0, sourceRight, sourceTop, textureWidth, textureHeight, alpha)
        blit(graphics, texture, x, y + height - bottom, left, bottom, 0, sourceBottomStart, sourceLeft, sourceBottom, textureWidth, textureHeight, alpha)
        blit(graphics, texture, x + width - right, y + height - bottom, right, bottom, sourceRightStart, sourceBottomStart, sourceRight, sourceBottom, textureWidth, textureHeight, alpha)
        if (centerWidth > 0) {
            blit(graphics, texture, x + left, y, centerWidth, top, sourceLeft, 0, sourceCenterWidth, sourceTop, textureWidth, textureHeight, alpha)
            blit(graphics, texture, x + left, y + height - bottom, centerWidth, bottom, sourceLeft, sourceBottomStart, sourceCenterWidth, sourceBottom, textureWidth, textureHeight, alpha)
        }
        if (centerHeight > 0) {
            blit(graphics, texture, x, y + top, left, centerHeight, 0, sourceTop, sourceLeft, sourceCenterHeight, textureWidth, textureHeight, alpha)
            blit(graphics, texture, x + width - right, y + top, right, centerHeight, sourceRightStart, sourceTop, sourceRight, sourceCenterHeight, textureWidth, textureHeight, alpha)
        }
        if (centerWidth > 0 && centerHeight > 0) {
            blit(graphics, texture, x + left, y + top, centerWidth, centerHeight, sourceLeft, sourceTop, sourceCenterWidth, sourceCenterHeight, textureWidth, textureHeight, alpha)
        }
    }

    /**
     * Fixed three-row layout of the 24x16 art: rows 0..4 hold the top corners and edge, rows 4..13
     * the sides and face, rows 13..16 the bottom corners and edge. At 60x18 the top corners are 4
     * px, the bottom corners 3 px, the middle band 18 - 4 - 3 = 11 px and the face 60 - 6 = 54 px
     * wide; at width 4 the corners and sides drop to 2 px and the top edge disappears.
     */
    private fun drawButtonPlate(
        graphics: class_332,
        texture: class_2960,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        alpha: Float = 1f,
    ) {
        if (width <= 0 || height <= 0 || alpha <= 0f) {
            return
        }

        // Texture 24x16 : coins hauts de 4 px, coins bas et bords lateraux de 3 px.
        val topCorner = minOf(4, minOf(width / 2, height / 2))
        val bottomCorner = minOf(3, minOf(width / 2, height - topCorner))
        val sideWidth = minOf(3, width / 2)
        val topHeight = topCorner
        val bottomHeight = bottomCorner
        val middleHeight = (height - topHeight - bottomHeight).coerceAtLeast(0)
        val topMiddleWidth = (width - topCorner * 2).coerceAtLeast(0)
        val middleWidth = (width - sideWidth * 2).coerceAtLeast(0)
        val bottomMiddleWidth = (width - bottomCorner * 2).coerceAtLeast(0)

        // Top-left corner from u 0 and top-right corner from u 20, each 4x4 in the source.
        blit(
            graphics,
            texture,
            x,
            y,
            topCorner,
            topHeight,
            0,
            0,
            4,
            4,
            24,
            16,
            alpha,
        )
        blit(
            graphics,
            texture,
            x + width - topCorner,
            y,
            topCorner,
            topHeight,
            20,
            0,
            4,
            4,
            24,
            16,
            alpha,
        )
        if (topMiddleWidth > 0) {
            blit(graphics, texture, x + topCorner, y, topMiddleWidth, topHeight, 4, 0, 16, 4, 24, 16, alpha)
        }
        if (middleHeight > 0) {
            // The sides take columns 0..3 and 21..24 and the face the 18 columns between, all
            // stretched over the middle band.
            blit(graphics, texture, x, y + topHeight, sideWidth, middleHeight, 0, 4, 3, 9, 24, 16, alpha)
            blit(graphics, texture, x + width - sideWidth, y + topHeight, sideWidth, middleHeight, 21, 4, 3, 9, 24, 16, alpha)
            if (middleWidth > 0) {
                blit(graphics, texture, x + sideWidth, y + topHeight, middleWidth, middleHeight, 3, 4, 18, 9, 24, 16, alpha)
            }
        }
        // The bottom row is drawn even when the middle band is empty, so very short buttons still
        // show both top and bottom edges.
        blit(graphics, texture, x, y + height - bottomHeight, bottomCorner, bottomHeight, 0, 13, 3, 3, 24, 16, alpha)
        blit(graphics, texture, x + width - bottomCorner, y + height - bottomHeight, bottomCorner, bottomHeight, 21, 13, 3, 3, 24, 16, alpha)
        if (bottomMiddleWidth > 0) {
            blit(graphics, texture, x + bottomCorner, y + height - bottomHeight, bottomMiddleWidth, bottomHeight, 3, 13, 18, 3, 24, 16, alpha)
        }
    }

    /**
     * Stretches the full texture width over width and splits the height into a top cap, a middle
     * and a bottom cap; for the 7-row scrollbar thumb at height 7 this gives 3 + 1 + 3, and at
     * height 20 the single middle source row is stretched to 14 px. The caps are capped at half
     * the height the same way as in drawNineSlice.
     */
    private fun drawVerticalThreeSlice(
        graphics: class_332,
        texture: class_2960,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        textureWidth: Int,
        textureHeight: Int,
        sourceTop: Int,
        sourceBottom: Int,
        alpha: Float = 1f,
    ) {
        if (width <= 0 || height <= 0 || alpha <= 0f) {
            return
        }

        val top = minOf(sourceTop, height / 2)
        val bottom = minOf(sourceBottom, height - top)
        val middle = (height - top - bottom).coerceAtLeast(0)
        val sourceMiddleHeight = (textureHeight - sourceTop - sourceBottom).coerceAtLeast(0)

        blit(graphics, texture, x, y, width, top, 0, 0, textureWidth, sourceTop, textureWidth, textureHeight, alpha)
        if (middle > 0) {
            blit(graphics, texture, x, y + top, width, middle, 0, sourceTop, textureWidth, sourceMiddleHeight, textureWidth, textureHeight, alpha)
        }
        blit(graphics, texture, x, y + height - bottom, width, bottom, 0, textureHeight - sourceBottom, textureWidth, sourceBottom, textureWidth, textureHeight, alpha)
    }

    /**
     * Horizontal counterpart of drawVerticalThreeSlice: left cap, stretched middle, right cap,
     * each using the full texture height; the 6-column thumb at width 6 splits into 2 + 2 + 2.
     */
    private fun drawHorizontalThreeSlice(
        graphics: class_332,
        texture: class_2960,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        textureWidth: Int,
        textureHeight: Int,
        sourceLeft: Int,
        sourceRight: Int,
        alpha: Float = 1f,
    ) {
        if (width <= 0 || height <= 0 || alpha <= 0f) {
            return
        }

        val left = minOf(sourceLeft, width / 2)
        val right = minOf(sourceRight, width - left)
        val middle = (width - left - right).coerceAtLeast(0)
        val sourceMiddleWidth = (textureWidth - sourceLeft - sourceRight).coerceAtLeast(0)

        blit(graphics, texture, x, y, left, height, 0, 0, sourceLeft, textureHeight, textureWidth, textureHeight, alpha)
        if (middle > 0) {
            blit(graphics, texture, x + left, y, middle, height, sourceLeft, 0, sourceMiddleWidth, textureHeight, textureWidth, textureHeight, alpha)
        }
        blit(graphics, texture, x + width - right, y, right, height, textureWidth - sourceRight, 0, sourceRight, textureHeight, textureWidth, textureHeight, alpha)
    }

    /**
     * Single point where texture pieces reach the screen; zero or negative sizes and non-positive
     * alpha draw nothing, so callers can pass degenerate pieces without checking.
     */
    private fun blit(
        graphics: class_332,
        texture: class_2960,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        u: Int,
        v: Int,
        sourceWidth: Int,
        sourceHeight: Int,
        textureWidth: Int,
        textureHeight: Int,
        alpha: Float = 1f,
    ) {
        if (width <= 0 || height <= 0 || sourceWidth <= 0 || sourceHeight <= 0 || alpha <= 0f) {
            return
        }

        // Blending is switched on for every piece, and nothing here switches it off again.
        RenderSystem.enableBlend()
        // The shader colour is changed only for partial alpha and reset to opaque white
        // afterwards; with alpha at or above 1 it is left as found, so opaque draws rely on it
        // already being white.
        if (alpha < 1f) {
            RenderSystem.setShaderColor(1f, 1f, 1f, alpha)
        }
        graphics.method_25293(
            texture,
            x,
            y,
            width,
            height,
            u.toFloat(),
            v.toFloat(),
            sourceWidth,
            sourceHeight,
            textureWidth,
            textureHeight,
        )
        if (alpha < 1f) {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        }
    }

    /**
     * Side of the window a tab is attached to; it sets both the tab's rotation and which edges the
     * icon insets apply to.
     */
    enum class WindowTabSide {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    /**
     * Screen-space rectangle returned by drawWindowTab where callers place the tab's icon.
     */
    data class WindowTabIconArea(val x: Int, val y: Int, val width: Int, val height: Int)
}
