/*
 * Carries one pinball input from a client to the server: a token, an action code and an optional
 * input that defaults to 0. The stream codec writes the token as a long and the other two as
 * var-ints, then reads them back in that same order. handle passes all three values to
 * PinballController.action for the sending player.
 */
package com.talvario.cobblemonminigames.games.pinball

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class PinballActionPacket(
    val token: Long,
    val action: Int,
    val input: Int = 0,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PinballActionPacket> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<PinballActionPacket> = class_8710.class_9154<PinballActionPacket>(
            class_2960.method_60655("cobblemonminigames", "pinball_action")
        )

        /**
         * Both lambdas must keep the order token, action, input, or the values would be read into
         * the wrong fields.
         */
        val STREAM_CODEC: class_9139<class_9129, PinballActionPacket> =
            class_9139.method_56437<class_9129, PinballActionPacket>(
                { buf, packet ->
                    buf.method_52974(packet.token)
                    buf.method_10804(packet.action)
                    buf.method_10804(packet.input)
                },
                { buf ->
                    PinballActionPacket(buf.readLong(), buf.method_10816(), buf.method_10816())
                }
            )
    }

    fun handle(context: NetworkManager.PacketContext) {
        // If the context player is not a server player, the packet is dropped before it reaches
        // the controller.
        val player = context.player as? class_3222 ?: return
        PinballController.action(
            player = player,
            token = token,
            action = action,
            input = input,
        )
    }
}
