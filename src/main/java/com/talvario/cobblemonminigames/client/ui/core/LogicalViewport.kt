/*
 * Fits a fixed logical canvas, plus optional insets, onto the screen with one uniform scale,
 * centred inside a margin. update must run first, because every other member reads the scale and
 * origin it stores. The origin is the canvas's top-left corner, placed past the scaled left and
 * top insets. begin and end wrap drawing in logical coordinates by pushing and popping one
 * transform, and both calls need the same scissor flag.
 */
package com.talvario.cobblemonminigames.client.ui.core

import net.minecraft.class_332
import kotlin.math.roundToInt

class LogicalViewport(
    private val margin: Int,
    private val minScale: Float = 0.01f,
    private val maxScale: Float = Float.MAX_VALUE,
) {
    var logicalWidth = 0
        private set
    var logicalHeight = 0
        private set
    var scale = 1f
        private set
    var originX = 0
        private set
    var originY = 0
        private set

    fun update(
        screenWidth: Int,
        screenHeight: Int,
        logicalWidth: Int,
        logicalHeight: Int,
        insetLeft: Int = 0,
        insetTop: Int = 0,
        insetRight: Int = 0,
        insetBottom: Int = 0,
    ) {
        // A zero or negative logical size throws IllegalArgumentException.
        require(logicalWidth > 0 && logicalHeight > 0)
        this.logicalWidth = logicalWidth
        this.logicalHeight = logicalHeight
        val totalWidth = logicalWidth + insetLeft + insetRight
        val totalHeight = logicalHeight + insetTop + insetBottom
        // Clamping to at least 1 keeps the scale positive on a screen smaller than the margins,
        // and minScale then bounds it.
        val availableWidth = (screenWidth - margin * 2).coerceAtLeast(1)
        val availableHeight = (screenHeight - margin * 2).coerceAtLeast(1)
        // For a 400x300 screen, margin 10, a 200x100 canvas and no insets, the scale is
        // min(380/200, 280/100) = 1.9 and the origin is (10, 55).
        scale = minOf(
            availableWidth.toFloat() / totalWidth,
            availableHeight.toFloat() / totalHeight,
        ).coerceIn(minScale, maxScale)
        originX = ((screenWidth - totalWidth * scale) / 2f + insetLeft * scale).toInt()
        originY = ((screenHeight - totalHeight * scale) / 2f + insetTop * scale).toInt()
    }

    /**
     * Division truncates toward zero, so a point 1 pixel left of the origin maps to 0 rather than
     * -1.
     */
    fun toLogicalX(screenX: Int): Int = ((screenX - originX) / scale).toInt()

    fun toLogicalY(screenY: Int): Int = ((screenY - originY) / scale).toInt()

    fun begin(graphics: class_332, scissor: Boolean = false) {
        if (scissor) {
            graphics.method_44379(
                originX,
                originY,
                originX + (logicalWidth * scale).roundToInt(),
                originY + (logicalHeight * scale).roundToInt(),
            )
        }
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)
    }

    fun end(graphics: class_332, scissor: Boolean = false) {
        graphics.method_51448().method_22909()
        if (scissor) graphics.method_44380()
    }

    /**
     * Clips to a rectangle given in logical coordinates, converted with the origin and scale from
     * the last update.
     */
    fun enableScissor(graphics: class_332, left: Int, top: Int, right: Int, bottom: Int) {
        graphics.method_44379(
            originX + (left * scale).roundToInt(),
            originY + (top * scale).roundToInt(),
            originX + (right * scale).roundToInt(),
            originY + (bottom * scale).roundToInt(),
        )
    }
}
