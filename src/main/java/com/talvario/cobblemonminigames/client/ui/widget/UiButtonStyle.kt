/*
 * Selects which of UiButton's drawing paths a button takes.
 */
package com.talvario.cobblemonminigames.client.ui.widget

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
enum class UiButtonStyle {
    PRIMARY,
    IMAGE,
    ICON
}
