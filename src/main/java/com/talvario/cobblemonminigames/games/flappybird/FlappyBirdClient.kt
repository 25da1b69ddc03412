/*
 * Client-side entry points for Flappy Bird: open shows a fresh FlappyBirdScreen through
 * ClientScreenRouter, and update passes each state packet to that screen if it is open.
 */
package com.talvario.cobblemonminigames.games.flappybird

import com.talvario.cobblemonminigames.client.navigation.ClientScreenRouter
import com.talvario.cobblemonminigames.games.flappybird.network.FlappyBirdStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object FlappyBirdClient {
    fun open() = ClientScreenRouter.open { FlappyBirdScreen() }

    fun update(packet: FlappyBirdStatePacket) {
        val minecraft = class_310.method_1551()
        // The screen lookup and applyState run inside execute, so both happen on the client's main
        // thread rather than where the packet arrived.
        minecraft.execute {
            // Only forward the state when the Flappy Bird screen is the one currently shown
            val screen = minecraft.field_1755 as? FlappyBirdScreen ?: return@execute
            screen.applyState(packet)
        }
    }
}
