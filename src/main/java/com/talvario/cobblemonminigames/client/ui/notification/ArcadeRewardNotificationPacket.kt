/*
 * Carries one reward item from server to client. When the packet is handled, it queues that item
 * as a notification card through ArcadeNotificationManager.addReward; TYPE identifies the packet
 * and STREAM_CODEC gives its wire form.
 */
package com.talvario.cobblemonminigames.client.ui.notification

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** S2C packet showing a reward item as a notification. */
class ArcadeRewardNotificationPacket(val reward: class_1799) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // The call is deferred to the client's main executor, so the notification list, which has
        // no locking, is changed only on that thread.
        class_310.method_1551().execute {
            ArcadeNotificationManager.addReward(reward)
        }
    }

    companion object {
        val TYPE: class_8710.class_9154<ArcadeRewardNotificationPacket> =
            class_8710.class_9154(
                class_2960.method_60655(
                    "cobblemonminigames",
                    "arcade_reward_notification",
                )
            )

        /**
         * Only the reward field is written, and on decoding it is passed straight to the
         * constructor.
         */
        val STREAM_CODEC: class_9139<class_9129, ArcadeRewardNotificationPacket> =
            class_9139.method_56434(
                class_1799.field_49268,
                ArcadeRewardNotificationPacket::reward,
                ::ArcadeRewardNotificationPacket,
            )
    }
}
