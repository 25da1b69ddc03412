/*
 * Bundles the graphics context, font and theme used for drawing; minecraft() fills it with the
 * running client's font and ArcadeTheme.
 */
package com.talvario.cobblemonminigames.client.ui.core

import com.talvario.cobblemonminigames.client.ui.theme.ArcadeTheme
import com.talvario.cobblemonminigames.client.ui.theme.UiTheme
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

data class UiContext(
    val graphics: class_332,
    val font: class_327,
    val theme: UiTheme,
) {
    companion object {
        fun minecraft(graphics: class_332): UiContext {
            val minecraft = class_310.method_1551()
            return UiContext(graphics, minecraft.field_1772, ArcadeTheme)
        }
    }
}
