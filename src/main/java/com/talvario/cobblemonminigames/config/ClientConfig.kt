/*
 * Keeps two client preferences, a volume and a sound category, read from client.yml under the
 * platform config folder. reload creates the file with defaults when it is absent and reads it as
 * a YAML map. It then parses each key with its own fallback and writes back any default keys the
 * file lacks, keeping the user's entries. The two fields change only through reload. loadConfig
 * swallows failures at startup, while ReloadClientConfigPacket turns them into a message.
 */
package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import org.yaml.snakeyaml.Yaml
import dev.architectury.platform.Platform
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_3419

/** Client-local preferences loaded only on the game's client side. */
@Environment(EnvType.CLIENT)
object ClientConfig {
    private const val CONFIG_FILE = "client.yml"
    private const val VOLUME_KEY = "volume"
    private const val CHANNEL_KEY = "channel"
    private const val DEFAULT_VOLUME = 1.0
    private val DEFAULT_CHANNEL: class_3419 = class_3419.field_15250

    /**
     * Stays within 0.0 to 1.0, since parseVolume clamps every number it parses.
     */
    @Volatile
    var volume: Float = DEFAULT_VOLUME.toFloat()
        private set

    @Volatile
    var channel: class_3419 = DEFAULT_CHANNEL
        private set

    /** A broken file at startup is logged by reload and the current values stay. */
    fun loadConfig() {
        runCatching { reload() }
    }

    fun reload() {
        // If the config folder can't be resolved, reload returns quietly and the current values
        // stay unchanged.
        val path = configPath() ?: return
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.parent)
                write(path, defaults())
                MiniGamesArcade.LOGGER.info("Created default $CONFIG_FILE")
            }

            // An empty document or one whose top level isn't a map reads as an empty map. Both
            // keys then fall back, and the file is rewritten with only the defaults.
            val loaded = Files.newBufferedReader(path).use { reader ->
                Yaml().load<Any?>(reader) as? Map<*, *> ?: emptyMap<Any?, Any?>()
            }
            volume = parseVolume(loaded[VOLUME_KEY])
            channel = parseChannel(loaded[CHANNEL_KEY])
            addMissingDefaults(path, loaded)
        } catch (throwable: Throwable) {
            // Logged and rethrown so reloadclient reports it; a value assigned before the failure
            // stays.
            MiniGamesArcade.LOGGER.error("Failed to load $CONFIG_FILE: ${throwable.message}")
            throw throwable
        }
    }

    private fun defaults(): Map<String, Any> = linkedMapOf(
        VOLUME_KEY to DEFAULT_VOLUME,
        CHANNEL_KEY to DEFAULT_CHANNEL.method_14840(),
    )

    private fun addMissingDefaults(path: Path, loaded: Map<*, *>) {
        val defaults = defaults()
        // Returns when every default key is present, even if its value is invalid, so bad values
        // are warned about but never corrected on disk.
        if (defaults.keys.all { loaded.containsKey(it) }) return

        val merged = linkedMapOf<Any?, Any?>().apply {
            putAll(loaded)
            // putIfAbsent keeps existing and unknown entries; a file holding only volume: 0.5
            // gains the default channel after it.
            defaults.forEach { (key, value) -> putIfAbsent(key, value) }
        }
        write(path, merged)
        MiniGamesArcade.LOGGER.info("Updated $CONFIG_FILE with missing defaults")
    }

    private fun write(path: Path, data: Map<*, *>) {
        Files.newBufferedWriter(path).use { writer ->
            ConfigYaml.dump(data, writer)
        }
    }

    /**
     * Strings are trimmed before parsing. Non-finite or unparsable values log a warning and give
     * 1.0, and a missing key gives 1.0 with no warning. A value of 2 clamps to 1.0, and -3 clamps
     * to 0.0.
     */
    private fun parseVolume(value: Any?): Float {
        val number = when (value) {
            is Number -> value.toDouble()
            is String -> value.trim().toDoubleOrNull()
            else -> null
        }
        if (number == null || !number.isFinite()) {
            if (value != null) {
                MiniGamesArcade.LOGGER.warn("[$CONFIG_FILE] $VOLUME_KEY must be a number from 0.0 to 1.0; using $DEFAULT_VOLUME")
            }
            return DEFAULT_VOLUME.toFloat()
        }
        return number.coerceIn(0.0, 1.0).toFloat()
    }

    private fun parseChannel(value: Any?): class_3419 {
        // Non-string, blank or missing values return the default without a warning; " Music " is
        // matched as music.
        val name = (value as? String)?.trim()?.lowercase()?.takeIf(String::isNotEmpty)
            ?: return DEFAULT_CHANNEL
        // Accept either the sound category's name or its enum constant name
        return class_3419.entries.firstOrNull { it.method_14840() == name || it.name.lowercase() == name }
            ?: run {
                MiniGamesArcade.LOGGER.warn(
                    "[$CONFIG_FILE] Unknown $CHANNEL_KEY '${value}'; using ${DEFAULT_CHANNEL.method_14840()}. " +
                        "Valid values: ${class_3419.entries.joinToString { it.method_14840() }}"
                )
                DEFAULT_CHANNEL
            }
    }

    private fun configPath(): Path? = runCatching {
        Platform.getConfigFolder()
            .resolve("cobblemonminigames")
            .resolve(CONFIG_FILE)
    }.getOrNull()
}
