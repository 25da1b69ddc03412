/*
 * Carries a request with no payload; handle runs ClientConfig.reload and reports the outcome as
 * translated text. On success it uses the client_config_reloaded_success key styled with
 * class_124.field_1060. On any thrown failure it uses the failed key styled with field_1061,
 * passing the exception message, or an empty string, as the argument.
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

/** Tells the client to reload its client.yml preferences. */
class ReloadClientConfigPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val message: class_5250 = runCatching { ClientConfig.reload() }
            .fold(
                onSuccess = {
                    class_2561.method_43471("text.cobblemonminigames.client_config_reloaded_success")
                        .method_27692(class_124.field_1060)
                },
                onFailure = { error ->
                    class_2561.method_43469(
                        "text.cobblemonminigames.client_config_reloaded_failed",
                        error.message ?: "",
                    ).method_27692(class_124.field_1061)
                },
            )
        // Skipped when field_1724 is null, though the reload has already run by then.
        class_310.method_1551().field_1724?.method_7353(message, false)
    }

    companion object {
        val TYPE: class_8710.class_9154<ReloadClientConfigPacket> =
            class_8710.class_9154(
                class_2960.method_60655("cobblemonminigames", "reload_client_config")
            )

        /**
         * Writes nothing and decodes into a fresh instance, since the packet's type alone carries
         * the request.
         */
        val STREAM_CODEC: class_9139<class_9129, ReloadClientConfigPacket> =
            class_9139.method_56437(
                { _, _ -> },
                { ReloadClientConfigPacket() },
            )
    }
}
