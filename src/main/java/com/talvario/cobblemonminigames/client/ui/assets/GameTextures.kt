/*
 * Builds identifiers in the cobblemonminigames namespace under one game's folder in
 * textures/gui/games, adding .png when the path lacks it.
 */
package com.talvario.cobblemonminigames.client.ui.assets

import net.minecraft.class_2960

class GameTextures(gameFolder: String) {
    private val root = "textures/gui/games/$gameFolder"

    fun get(path: String): class_2960 {
        val fileName = if (path.endsWith(".png")) path else "$path.png"
        return class_2960.method_60655("cobblemonminigames", "$root/$fileName")
    }
}
