/*
 * Base for icons drawn beside tooltip text; subclasses draw at a given position with a fade alpha
 * and a partial tick.
 */
package com.talvario.cobblemonminigames.client.ui.widget

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/** An icon drawn at the left of a UiTooltip; width and height reserve its space in the layout. */
@Environment(EnvType.CLIENT)
abstract class TooltipIcon(val width: Int, val height: Int) {
    abstract fun render(graphics: class_332, x: Int, y: Int, alpha: Float, partialTick: Float)
}
