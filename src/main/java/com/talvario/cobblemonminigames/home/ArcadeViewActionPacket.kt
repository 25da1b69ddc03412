/*
 * Carries one int action code from client to server, where handle turns it into a SessionManager
 * call for the sending player. TYPE names the payload, and STREAM_CODEC writes only the action int
 * and rebuilds the packet from it. HomeScreen sends ACTION_CLOSE from its method_25419.
 */
package com.talvario.cobblemonminigames.home

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class ArcadeViewActionPacket(
    val action: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val serverPlayer = context.player as? class_3222 ?: return
        // Codes other than ACTION_CLOSE and ACTION_SHOP_HOME match no branch and are dropped
        // without effect.
        when (action) {
            ACTION_CLOSE -> SessionManager.closeActiveView(serverPlayer)
            ACTION_SHOP_HOME -> {
                // Home is opened only while the shop game is active for this player; otherwise the
                // request does nothing.
                if (SessionManager.isGameActive(serverPlayer, ArcadeGame.SHOP)) {
                    SessionManager.openHome(serverPlayer)
                }
            }
        }
    }

    companion object {
        const val ACTION_CLOSE: Int = 0
        const val ACTION_SHOP_HOME: Int = 1

        val TYPE: class_8710.class_9154<ArcadeViewActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "arcade_view_action"))
        val STREAM_CODEC: class_9139<class_9129, ArcadeViewActionPacket> =
            class_9139.method_56437<class_9129, ArcadeViewActionPacket>(
                { buf, packet -> buf.method_10804(packet.action) },
                { buf -> ArcadeViewActionPacket(buf.method_10816()) },
            )
    }
}
