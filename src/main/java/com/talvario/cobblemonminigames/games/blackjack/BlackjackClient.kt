/*
 * Client-side entry for blackjack. open() routes to a new BlackjackScreen, and update() hands each
 * state packet to client.execute, where it is applied to that screen. State that arrives while
 * another screen, or none, is shown is dropped and not queued.
 */
package com.talvario.cobblemonminigames.games.blackjack

import com.talvario.cobblemonminigames.client.navigation.ClientScreenRouter
import com.talvario.cobblemonminigames.games.blackjack.network.BlackjackStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object BlackjackClient {
    fun open() {
        ClientScreenRouter.open { BlackjackScreen() }
    }

    fun update(packet: BlackjackStatePacket) {
        val client = class_310.method_1551()
        client.execute {
            val screen = client.field_1755 as? BlackjackScreen ?: return@execute
            screen.applyState(packet)
        }
    }
}
