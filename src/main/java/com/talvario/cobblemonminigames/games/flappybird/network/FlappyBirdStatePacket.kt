/*
 * Carries a full Flappy Bird game snapshot to FlappyBirdClient, which receives the whole packet
 * through update. The snapshot covers the bird's motion, scroll offsets, obstacles, timers, coin
 * and score figures and a message. The codec has no field tags: the decoder rebuilds the packet
 * purely by read order. That order must match both the encoder's write order and the constructor's
 * parameter order.
 */
package com.talvario.cobblemonminigames.games.flappybird.network

import com.talvario.cobblemonminigames.games.flappybird.FlappyBirdClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * coins is the only Long and message the only String, and each uses its own write and read call,
 * so changing either field's type means changing both its write and its matching read.
 */
class FlappyBirdStatePacket(
    val coins: Long,
    val cost: Int,
    val score: Int,
    val payout: Int,
    val hiScore: Int,
    val state: Int,
    val posY: Int,
    val speedY: Int,
    val scrollFg: Int,
    val scrollBg: Int,
    val obstacle1: Int,
    val obstacle2: Int,
    val timer: Int,
    val timerDelay: Int,
    val tickCounter: Int,
    val trailY: Int,
    val damageY: Int,
    val damageRotation: Int,
    val message: String
) : class_8710 {

    companion object {
        val TYPE = class_8710.class_9154<FlappyBirdStatePacket>(
            class_2960.method_60655("cobblemonminigames", "flappybird_state")
        )

        /**
         * Writes go coins, then the integers in declaration order, then message; the decoder's
         * reads follow the same sequence. Swapping two integer writes would still decode without
         * error but put each value in the other's field, for example posY showing speedY's value.
         */
        val STREAM_CODEC: class_9139<class_9129, FlappyBirdStatePacket> = class_9139.method_56437<class_9129, FlappyBirdStatePacket>(
            { buf, packet ->
                buf.method_10791(packet.coins)
                buf.method_10804(packet.cost)
                buf.method_10804(packet.score)
                buf.method_10804(packet.payout)
                buf.method_10804(packet.hiScore)
                buf.method_10804(packet.state)
                buf.method_10804(packet.posY)
                buf.method_10804(packet.speedY)
                buf.method_10804(packet.scrollFg)
                buf.method_10804(packet.scrollBg)
                buf.method_10804(packet.obstacle1)
                buf.method_10804(packet.obstacle2)
                buf.method_10804(packet.timer)
                buf.method_10804(packet.timerDelay)
                buf.method_10804(packet.tickCounter)
                buf.method_10804(packet.trailY)
                buf.method_10804(packet.damageY)
                buf.method_10804(packet.damageRotation)
                // message is written last and read last by method_19772, after every numeric field
                // has been consumed.
                buf.method_10814(packet.message)
            },
            { buf ->
                FlappyBirdStatePacket(
                    buf.method_10792(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_19772()
                )
            }
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * No checks happen here; every received snapshot replaces the client's view through update, in
     * arrival order.
     */
    fun handle(context: NetworkManager.PacketContext) {
        FlappyBirdClient.update(this)
    }
}
