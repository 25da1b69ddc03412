/*
 * Client hooks for the derby screen: open shows a fresh DerbyScreen through ClientScreenRouter,
 * and update passes server state to it.
 */
package com.talvario.cobblemonminigames.games.derby

import com.talvario.cobblemonminigames.client.navigation.ClientScreenRouter
import com.talvario.cobblemonminigames.games.derby.network.DerbyStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object DerbyClient {
    fun open() {
        ClientScreenRouter.open { DerbyScreen() }
    }

    fun update(packet: DerbyStatePacket) {
        val minecraft = class_310.method_1551()
        // The check runs inside execute on the client thread, so state that arrives after the
        // derby screen closes or is replaced is dropped.
        minecraft.execute {
            val active = minecraft.field_1755
            if (active is DerbyScreen) active.applyState(packet)
        }
    }
}
