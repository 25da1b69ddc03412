/*
 * Client-only setup: it loads keybind and client config, gives three groups of machine blocks the
 * render type class_1921.method_23581(), then starts ScreenCaptureRoutine.
 */
package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.client.dev.ScreenCaptureRoutine
import com.talvario.cobblemonminigames.config.ClientConfig
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.registry.ModBlocks

import dev.architectury.registry.client.rendering.RenderTypeRegistry

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1921

@Environment(EnvType.CLIENT)
object MiniGamesArcadeClient {
    fun init() {
        KeybindsConfig.loadConfig()
        ClientConfig.loadConfig()
        RenderTypeRegistry.register(
            class_1921.method_23581(),
            *ModBlocks.registeredArcadeMachines()
        )
        // Dedicated machine blocks use the cutout render type.
        RenderTypeRegistry.register(
            class_1921.method_23581(),
            *ModBlocks.dedicatedMachines.values.map { it.get() }.toTypedArray()
        )
        // The dedicatedMachines and pinballMachines maps hold suppliers, and get() resolves each
        // of them to its block at this call.
        RenderTypeRegistry.register(
            class_1921.method_23581(),
            *ModBlocks.pinballMachines.values.map { it.get() }.toTypedArray()
        )
        ScreenCaptureRoutine.init()
    }
}
