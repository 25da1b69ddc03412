/*
 * Lets the client ask the server to start a game from the home view. HomeScreen's buttons send the
 * game's networkId, and handle maps it back through ArcadeGame.fromNetworkId before calling
 * SessionManager.openGameFromHome. STREAM_CODEC writes and reads just that one int.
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

class HomeActionPacket(
    val gameId: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val serverPlayer = context.player as? class_3222 ?: return
        // Requests from players without an active home view are ignored, and so are ids that
        // fromNetworkId cannot map.
        if (!SessionManager.isHomeActive(serverPlayer)) {
            return
        }
        val game = ArcadeGame.fromNetworkId(gameId) ?: return
        SessionManager.openGameFromHome(serverPlayer, game)
    }

    companion object {
        val TYPE: class_8710.class_9154<HomeActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "home_action"))
        val STREAM_CODEC: class_9139<class_9129, HomeActionPacket> =
            class_9139.method_56437<class_9129, HomeActionPacket>(
                { buf, packet -> buf.method_10804(packet.gameId) },
                { buf -> HomeActionPacket(buf.method_10816()) },
            )
    }
}
