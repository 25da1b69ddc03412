/*
 * Client side of Snake: open shows a new SnakeScreen through ClientScreenRouter, and update passes
 * each state packet to execute, where it is applied only if the screen in field_1755 is a
 * SnakeScreen.
 */
package com.talvario.cobblemonminigames.games.snake

import com.talvario.cobblemonminigames.client.navigation.ClientScreenRouter
import com.talvario.cobblemonminigames.games.snake.network.SnakeStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object SnakeClient {
    fun open() {
        ClientScreenRouter.open(::SnakeScreen)
    }

    fun update(packet: SnakeStatePacket) {
        val minecraft = class_310.method_1551()
        minecraft.execute {
            val screen = minecraft.field_1755
            if (screen is SnakeScreen) screen.applyState(packet)
        }
    }
}
