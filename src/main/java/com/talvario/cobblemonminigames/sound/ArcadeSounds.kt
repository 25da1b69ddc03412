/*
 * Sends a sound to a single player by turning it into its identifier and wrapping that in an
 * ArcadeSoundPacket, with volume and pitch defaulting to 1.
 */
package com.talvario.cobblemonminigames.sound

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_3414

object ArcadeSounds {
    fun play(player: class_3222, sound: class_3414, volume: Float = 1f, pitch: Float = 1f) {
        NetworkManager.sendToPlayer(
            player,
            ArcadeSoundPacket(sound.method_14833(), volume, pitch),
        )
    }
}
