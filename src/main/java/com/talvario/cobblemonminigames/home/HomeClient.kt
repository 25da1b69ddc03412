/*
 * Opens HomeScreen with a game mask and remembers the mask, so homeScreen() can later build a
 * fresh screen with the same enabled games.
 */
package com.talvario.cobblemonminigames.home

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object HomeClient {
    /**
     * Stays -1 until open is first called, so an earlier homeScreen() passes -1.
     */
    private var lastEnabledGameMask: Int = -1

    fun open(enabledGameMask: Int) {
        lastEnabledGameMask = enabledGameMask
        val minecraft = class_310.method_1551()
        minecraft.execute {
            minecraft.method_1507(HomeScreen(enabledGameMask))
        }
    }

    fun homeScreen(): HomeScreen = HomeScreen(lastEnabledGameMask)
}
