/*
 * Opens a new PinballScreen for packets marked open. Any other packet updates the current screen
 * only when it is a PinballScreen with a matching token.
 */
package com.talvario.cobblemonminigames.games.pinball

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object PinballClient {
    fun update(packet: PinballStatePacket) {
        val minecraft = class_310.method_1551()
        if (packet.open) {
            minecraft.method_1507(PinballScreen(packet))
        } else {
            (minecraft.field_1755 as? PinballScreen)
                ?.takeIf { it.token == packet.token }
                ?.applyState(packet)
        }
    }
}
