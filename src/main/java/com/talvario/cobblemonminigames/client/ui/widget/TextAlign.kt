package com.talvario.cobblemonminigames.client.ui.widget

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Horizontal text alignment.
 */
@Environment(EnvType.CLIENT)
enum class TextAlign { LEFT, CENTER, RIGHT }
