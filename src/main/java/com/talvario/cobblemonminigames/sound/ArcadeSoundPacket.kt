/*
 * Carries a sound identifier, volume and pitch from the server to one client, which plays them
 * through ArcadeSoundClient.play when handle runs. TYPE keys the payload under the
 * cobblemonminigames:arcade_sound id. STREAM_CODEC writes an instance into a buffer and rebuilds
 * it from one.
 */
package com.talvario.cobblemonminigames.sound

import com.talvario.cobblemonminigames.client.sound.ArcadeSoundClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Custom-payload packet that tells the client to play a sound on itself.
 */
class ArcadeSoundPacket(
    val sound: class_2960,
    val volume: Float,
    val pitch: Float,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        ArcadeSoundClient.play(sound, volume, pitch)
    }

    companion object {
        val TYPE: class_8710.class_9154<ArcadeSoundPacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "arcade_sound"),
        )

        /**
         * The decoder reads the identifier and then the two floats in the same order the encoder
         * writes them, because Kotlin evaluates constructor arguments left to right. Changing the
         * order on only one side would silently swap volume and pitch.
         */
        val STREAM_CODEC: class_9139<class_9129, ArcadeSoundPacket> =
            class_9139.method_56437(
                { buf, packet ->
                    buf.method_10812(packet.sound)
                    buf.method_52941(packet.volume)
                    buf.method_52941(packet.pitch)
                },
                { buf ->
                    ArcadeSoundPacket(buf.method_10810(), buf.readFloat(), buf.readFloat())
                },
            )
    }
}
