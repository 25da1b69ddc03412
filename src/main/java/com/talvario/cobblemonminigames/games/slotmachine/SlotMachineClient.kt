/*
 * Passes slot machine packets to the client screen. open() shows a new SlotMachineScreen through
 * ClientScreenRouter, and the two update paths apply either a full state or only the spin's
 * elapsed ticks to whichever screen is open.
 */
package com.talvario.cobblemonminigames.games.slotmachine

import com.talvario.cobblemonminigames.client.navigation.ClientScreenRouter
import com.talvario.cobblemonminigames.games.slotmachine.network.SlotMachineReelSyncPacket
import com.talvario.cobblemonminigames.games.slotmachine.network.SlotMachineStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object SlotMachineClient {
    fun open() {
        ClientScreenRouter.open { SlotMachineScreen() }
    }

    // Both run on the client thread and are dropped when no slot machine screen is open by then.
    fun update(packet: SlotMachineStatePacket) {
        ClientScreenRouter.update<SlotMachineScreen> { applyState(packet) }
    }

    fun reelSync(packet: SlotMachineReelSyncPacket) {
        ClientScreenRouter.update<SlotMachineScreen> { applyReelSync(packet.spinElapsedTicks) }
    }
}
