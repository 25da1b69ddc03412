/*
 * Declares the drawing contract for UI themes: text colours, alpha blending, vertical text
 * centering, and routines that draw panels, floating frames and the three button kinds onto a
 * class_332. Widgets can take a UiTheme rather than drawing these pieces directly.
 */
package com.talvario.cobblemonminigames.client.ui.theme

import net.minecraft.class_2960
import net.minecraft.class_332

interface UiTheme {
    val textColor: Int
    val disabledTextColor: Int

    /**
     * Combines a colour with an alpha factor. The frame, panel and square-button calls default
     * their own alpha to 1f, meaning fully opaque.
     */
    fun withAlpha(color: Int, alpha: Float): Int

    fun centeredTextY(y: Int, height: Int, lineHeight: Int): Int

    fun drawPanel(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        alpha: Float = 1f,
    )

    fun drawFrameFloating(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        alpha: Float = 1f,
    )

    fun drawButton(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        hovered: Boolean,
        enabled: Boolean,
    )

    fun drawIconButton(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        hovered: Boolean,
        enabled: Boolean,
    )

    fun drawSquareButton(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        texture: class_2960,
        alpha: Float = 1f,
    )
}
