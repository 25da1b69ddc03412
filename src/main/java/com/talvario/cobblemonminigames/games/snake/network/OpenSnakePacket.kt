/*
 * Defines a payload under the open_snake id that carries no data. When one is handled, it calls
 * SnakeClient.open.
 */
package com.talvario.cobblemonminigames.games.snake.network

import com.talvario.cobblemonminigames.games.snake.SnakeClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenSnakePacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        SnakeClient.open()
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenSnakePacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "open_snake")
        )

        /**
         * The encoder writes nothing and the decoder always builds a fresh empty packet. Only the
         * payload's type tells the receiver to act.
         */
        val STREAM_CODEC: class_9139<class_9129, OpenSnakePacket> = class_9139.method_56437(
            { _, _ -> },
            { _ -> OpenSnakePacket() }
        )
    }
}
