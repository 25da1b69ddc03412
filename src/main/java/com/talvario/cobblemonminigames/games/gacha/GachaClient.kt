package com.talvario.cobblemonminigames.games.gacha

import com.talvario.cobblemonminigames.client.navigation.ClientScreenRouter
import com.talvario.cobblemonminigames.games.gacha.network.GachaStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

/**
 * Client-only, so common or server code must not reference this object.
 */
@Environment(EnvType.CLIENT)
object GachaClient {

    fun open(machine: GachaMachine) {
        ClientScreenRouter.open { GachaScreen(machine) }
    }

    /**
     * A state packet that arrives while no gacha screen is open is dropped, not kept for later.
     */
    fun update(packet: GachaStatePacket) {
        val client = class_310.method_1551()
        // Only refresh the screen if the gacha screen is still the one being shown
        client.execute {
            (client.field_1755 as? GachaScreen)?.applyState(packet)
        }
    }
}
