/*
 * Plays client sounds, with every volume multiplied by ClientConfig.volume. Identifier calls look
 * up a sound event first and then follow the same path as event calls: scale the volume, skip if
 * silent, build an instance on ClientConfig.channel and pass it to the client's sound manager. The
 * loop builders only return looping instances, and the caller starts and stops them. Music
 * instances use a fixed source category instead of the configured channel.
 */
package com.talvario.cobblemonminigames.client.sound

import com.talvario.cobblemonminigames.config.ClientConfig
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1113
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_5819
import net.minecraft.class_7923

@Environment(EnvType.CLIENT)
object ArcadeSoundClient {
    /**
     * This is a base level that scale still multiplies, so with a config volume of 0.8 a UI click
     * plays at 0.2.
     */
    private const val UI_VOLUME = 0.25f

    fun play(sound: class_2960, volume: Float, pitch: Float) {
        // An identifier with no registered event returns without playing anything and without an
        // error.
        val event = class_7923.field_41172.method_10223(sound) ?: return
        play(event, volume, pitch)
    }

    fun play(sound: class_3414, volume: Float = 1f, pitch: Float = 1f) {
        val finalVolume = scale(volume)
        // A result of zero or below, for example when the config volume is 0, creates no instance
        // at all.
        if (finalVolume <= 0f) return
        class_310.method_1551().method_1483().method_4873(instance(sound, ClientConfig.channel, finalVolume, pitch, false))
    }

    fun playUi(sound: class_3414, pitch: Float = 1f) {
        play(sound, UI_VOLUME, pitch)
    }

    /**
     * Unlike play, this builds the instance even when the scaled volume is 0, and it never starts
     * it.
     */
    fun loopEffect(sound: class_3414, volume: Float): class_1109 =
        instance(sound, ClientConfig.channel, scale(volume), 1f, true)

    fun loopMusic(sound: class_3414, volume: Float): class_1109 =
        instance(sound, class_3419.field_15253, scale(volume), 1f, true)

    /**
     * Only sounds with this event's id on ClientConfig.channel are addressed, so loopMusic
     * instances in their other category are not matched.
     */
    fun stop(sound: class_3414) {
        class_310.method_1551().method_1483().method_4875(sound.method_14833(), ClientConfig.channel)
    }

    /**
     * The config is read on every call, so 0.5 requested at a config volume of 0.5 gives 0.25.
     */
    private fun scale(volume: Float): Float = volume * ClientConfig.volume

    // Non-positional sound relative to the listener, without attenuation.
    private fun instance(
        event: class_3414,
        source: class_3419,
        volume: Float,
        pitch: Float,
        looping: Boolean,
    ): class_1109 = class_1109(
        event.method_14833(),
        source,
        volume,
        pitch,
        class_5819.method_43047(),
        looping,
        0,
        class_1113.class_1114.field_5478,
        0.0,
        0.0,
        0.0,
        true,
    )
}
