/*
 * Carries a slot machine action code and an integer argument from a player to
 * SlotMachineController. The codec writes action and then value, and reads them back in that
 * order. handle drops the packet unless the context player is a class_3222 with an active slot
 * machine game, and otherwise passes both numbers to the controller.
 */
package com.talvario.cobblemonminigames.games.slotmachine.network

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.games.slotmachine.SlotMachineController

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class SlotMachineActionPacket(val action: Int, val value: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // If the context player is not a class_3222, the packet is dropped silently.
        val player = context.player as? class_3222 ?: return
        // Actions that arrive while the player has no active slot machine game are ignored.
        if (!SessionManager.isGameActive(player, ArcadeGame.SLOT_MACHINE)) return
        SlotMachineController.handleAction(player, action, value)
    }

    companion object {
        val TYPE: class_8710.class_9154<SlotMachineActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "slot_machine_action"))

        val STREAM_CODEC: class_9139<class_9129, SlotMachineActionPacket> =
            class_9139.method_56437(
                { buf: class_9129, packet: SlotMachineActionPacket ->
                    buf.method_10804(packet.action)
                    // The reader must take these values in the same order. Kotlin evaluates the
                    // constructor arguments left to right, so the first method_10816 read becomes
                    // action and the second becomes value.
                    buf.method_10804(packet.value)
                },
                { it: class_9129 ->
                    SlotMachineActionPacket(it.method_10816(), it.method_10816())
                }
            )
    }
}
