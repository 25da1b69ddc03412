/*
 * Sends button clicks through ArcadeSoundClient.playUi, so they play at the fixed UI volume scaled
 * by the client config.
 */
package com.talvario.cobblemonminigames.client.ui.core

import com.talvario.cobblemonminigames.client.sound.ArcadeSoundClient
import net.minecraft.class_3417

object MinecraftUiSoundPlayer : UiSoundPlayer {
    override fun playButtonClick() {
        ArcadeSoundClient.playUi(class_3417.field_15015.comp_349())
    }
}
