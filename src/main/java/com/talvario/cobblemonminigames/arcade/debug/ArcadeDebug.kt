/*
 * Tells whether debug tools are on by checking a JVM system property every time it is asked.
 */
package com.talvario.cobblemonminigames.arcade.debug

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame

/**
 * Debug actions and overlays, switched on for every game when the JVM is launched with
 * `-Dcobblemonminigames.debug`. Only the property's presence counts; it is read on each call.
 */
object ArcadeDebug {
    fun isEnabled(game: ArcadeGame): Boolean = System.getProperty("cobblemonminigames.debug") != null
}
