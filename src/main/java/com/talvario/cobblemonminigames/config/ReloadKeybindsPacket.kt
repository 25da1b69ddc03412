/*
 * Payload-free request whose handler calls KeybindsConfig.reload and builds a translated result
 * text from the outcome. A normal return gives keybinds_reloaded_success in class_124.field_1060.
 * Any exception gives keybinds_reloaded_failed in field_1061, with its message, or an empty string
 * when it has none, as the argument.
 */
package com.talvario.cobblemonminigames.config

import dev.architectury.networking.NetworkManager
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_5250
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Tells the client to reload its keybinds config. */
class ReloadKeybindsPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val component: class_5250 = runCatching { KeybindsConfig.reload() }
            .fold(
                onSuccess = {
                    class_2561.method_43471("text.cobblemonminigames.keybinds_reloaded_success")
                        .method_27692(class_124.field_1060)
                },
                onFailure = { error ->
                    class_2561.method_43469(
                        "text.cobblemonminigames.keybinds_reloaded_failed",
                        error.message ?: "",
                    ).method_27692(class_124.field_1061)
                },
            )
        // The text is dropped when field_1724 is null; the keybinds reload has happened either
        // way.
        class_310.method_1551().field_1724?.method_7353(component, false)
    }

    companion object {
        val TYPE: class_8710.class_9154<ReloadKeybindsPacket> =
            class_8710.class_9154(
                class_2960.method_60655("cobblemonminigames", "reload_keybinds")
            )

        /**
         * Encoding writes nothing and decoding always builds a new instance, because the packet
         * type by itself is the signal.
         */
        val STREAM_CODEC: class_9139<class_9129, ReloadKeybindsPacket> =
            class_9139.method_56437(
                { _, _ -> },
                { ReloadKeybindsPacket() },
            )
    }
}
