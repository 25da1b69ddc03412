/*
 * Single-method hook that widgets use to play the button click sound.
 */
package com.talvario.cobblemonminigames.client.ui.core

fun interface UiSoundPlayer {
    fun playButtonClick()
}
