/*
 * Client-to-server request for one coin case action, carried as two ints: an action id and an
 * amount. The codec writes and reads them in the same order. handle forwards a decoded request to
 * CoinCaseController only for a server player whose coin case session is active.
 */
package com.talvario.cobblemonminigames.arcade.economy

import com.talvario.cobblemonminigames.arcade.core.SessionManager
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class CoinCaseActionPacket(
    val actionId: Int,
    val amount: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<CoinCaseActionPacket>(
            class_2960.method_60655("cobblemonminigames", "coin_case_action")
        )

        val STREAM_CODEC: class_9139<class_9129, CoinCaseActionPacket> = class_9139.method_56437<class_9129, CoinCaseActionPacket>(
            { buf, packet ->
                buf.method_10804(packet.actionId)
                buf.method_10804(packet.amount)
            },
            { buf -> CoinCaseActionPacket(buf.method_10816(), buf.method_10816()) }
        )
    }

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        if (!SessionManager.isCoinCaseActive(player)) {
            return
        }
        // amount arrives as the client sent it; handleAction clamps negatives to zero. Unknown
        // action ids are dropped.
        CoinCaseController.handleAction(player, CoinCaseAction.byId(actionId) ?: return, amount)
    }
}
