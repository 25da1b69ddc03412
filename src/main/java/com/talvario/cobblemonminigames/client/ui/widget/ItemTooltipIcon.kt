/*
 * Wraps an item stack as a tooltip icon, passing 16, 16 to TooltipIcon. Drawing is left to the
 * shared renderIsolatedItemIcon helper.
 */
package com.talvario.cobblemonminigames.client.ui.widget

import com.talvario.cobblemonminigames.client.ui.renderIsolatedItemIcon
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
class ItemTooltipIcon(
    private val stack: class_1799,
    private val showDecorations: Boolean = true,
) : TooltipIcon(16, 16) {
    /**
     * Forwards position, alpha and the decorations flag unchanged. partialTick is not used.
     */
    override fun render(
        graphics: class_332,
        x: Int,
        y: Int,
        alpha: Float,
        partialTick: Float,
    ) {
        graphics.renderIsolatedItemIcon(
            stack = stack,
            x = x,
            y = y,
            alpha = alpha,
            showDecorations = showDecorations,
        )
    }
}
