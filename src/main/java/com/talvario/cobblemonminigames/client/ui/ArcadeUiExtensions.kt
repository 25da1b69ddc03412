/*
 * Adds drawing helpers to the GUI graphics context and builds the text lines for the
 * not-enough-coins dialog. The backdrop covers the whole scaled window and uses a chroma-key
 * colour while ScreenCaptureRoutine is active. The item-icon helper pushes its own pose, sets
 * blending and alpha, and then draws. Its finally block restores an opaque shader colour and pops
 * the pose, so an exception during the draw still leaves both balanced.
 */
package com.talvario.cobblemonminigames.client.ui

import com.talvario.cobblemonminigames.client.dev.ScreenCaptureRoutine
import com.talvario.cobblemonminigames.client.ui.theme.ArcadeTheme
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

internal fun class_332.drawArcadeBackdrop() {
    val window = class_310.method_1551().method_22683()
    val color = if (ScreenCaptureRoutine.active) ScreenCaptureRoutine.CHROMA_KEY else ArcadeTheme.BACKDROP_OVERLAY
    this.method_25294(0, 0, window.method_4486(), window.method_4502(), color)
}

internal fun class_332.renderIsolatedItemIcon(
    stack: class_1799,
    x: Int,
    y: Int,
    alpha: Float = 1f,
    scale: Float = 1f,
    showDecorations: Boolean = false,
    font: class_327 = class_310.method_1551().field_1772,
) {
    // An empty stack returns before any render state is touched.
    if (stack.method_7960()) return
    method_51452()
    method_51448().method_22903()
    try {
        method_51448().method_46416(x.toFloat(), y.toFloat(), 0f)
        // The scale is applied after the translation, so the icon grows right and down from (x,
        // y).
        if (scale != 1f) method_51448().method_22905(scale, scale, 1f)
        RenderSystem.enableBlend()
        // Alpha goes through the global shader colour, which is why the finally block resets it to
        // opaque.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha)
        method_51427(stack, 0, 0)
        if (showDecorations) method_51431(font, stack, 0, 0)
    } finally {
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        method_51448().method_22909()
        method_51452()
    }
}

/**
 * Each base key becomes one line, in order, followed by a cost line whose value is raised to at
 * least 1, so a cost of 0 reads as 1.
 */
internal fun noCoinsDialogLines(baseKeys: Array<String>, cost: Int): List<class_2561> =
    baseKeys.map(class_2561::method_43471) + class_2561.method_43469(
        "text.cobblemonminigames.no_coins.cost",
        cost.coerceAtLeast(1),
    )
