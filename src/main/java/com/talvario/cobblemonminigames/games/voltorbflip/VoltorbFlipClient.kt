/*
 * Opens the Voltorb Flip screen through the screen router and feeds incoming state packets into
 * that screen.
 */
package com.talvario.cobblemonminigames.games.voltorbflip

import com.talvario.cobblemonminigames.client.navigation.ClientScreenRouter
import com.talvario.cobblemonminigames.games.voltorbflip.network.VoltorbFlipStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object VoltorbFlipClient {

    fun open() {
        ClientScreenRouter.open { VoltorbFlipScreen() }
    }

    fun update(packet: VoltorbFlipStatePacket) {
        val client = class_310.method_1551()
        // State is applied on the client's own thread, and if some other screen is showing, the
        // packet is dropped.
        client.execute {
            (client.field_1755 as? VoltorbFlipScreen)?.applyState(packet)
        }
    }
}
