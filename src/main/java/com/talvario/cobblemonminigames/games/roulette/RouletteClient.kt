/*
 * Client-side entry points for roulette: open shows a fresh RouletteScreen through
 * ClientScreenRouter, and update hands a state packet to that screen on the client thread,
 * dropping it if another screen is showing.
 */
package com.talvario.cobblemonminigames.games.roulette

import com.talvario.cobblemonminigames.client.navigation.ClientScreenRouter
import com.talvario.cobblemonminigames.games.roulette.network.RouletteStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object RouletteClient {

    fun open() {
        ClientScreenRouter.open { RouletteScreen() }
    }

    fun update(packet: RouletteStatePacket) {
        val client = class_310.method_1551()
        client.execute {
            val screen = client.field_1755 as? RouletteScreen ?: return@execute
            screen.applyState(packet)
        }
    }
}
