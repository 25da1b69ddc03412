/*
 * Client-side key bindings for every arcade game. DEFAULTS holds each game's actions with their
 * default keys, written as space-separated names. The same table is dumped as the default file. It
 * is also the only source of which games and actions exist: parse walks DEFAULTS and ignores
 * anything else in the file. Parsing turns names into GLFW key codes held in sets, and matches()
 * looks up a game, an action and a pressed code. The bindings map is replaced whole and is
 * volatile, so a reload leaves readers with either the old bindings or the new ones.
 */
package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import dev.architectury.platform.Platform
import java.nio.file.Files
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.yaml.snakeyaml.Yaml

/**
 * Game keys from `<config>/cobblemonminigames/keybinds.yml`: game, then action, then a list of
 * keys. A key is a letter or digit, a name from KEY_NAMES, or a GLFW key code. Actions missing
 * from the file keep their default keys. Escape quits every game whatever this file says.
 */
@Environment(EnvType.CLIENT)
object KeybindsConfig {
    private const val CONFIG_FILE = "keybinds.yml"

    /**
     * Named keys map to their GLFW codes. Letters and digits need no entry here, because their
     * GLFW codes equal their uppercase ASCII codes.
     */
    private val KEY_NAMES = mapOf(
        "SPACE" to 32, "ESCAPE" to 256, "ENTER" to 257, "TAB" to 258, "BACKSPACE" to 259,
        "RIGHT" to 262, "LEFT" to 263, "DOWN" to 264, "UP" to 265,
        "LEFT_SHIFT" to 340, "LEFT_CONTROL" to 341, "RIGHT_SHIFT" to 344, "RIGHT_CONTROL" to 345,
    )

    /**
     * WASD plus arrow-key pairs, spread into several of the games below.
     */
    private val MOVE = arrayOf("up" to "W UP", "down" to "S DOWN", "left" to "A LEFT", "right" to "D RIGHT")

    /**
     * linkedMapOf keeps the games in this order in the written file.
     */
    private val DEFAULTS: Map<String, Map<String, List<String>>> = linkedMapOf(
        "snake" to keys("quit" to "Q", *MOVE, "start" to "SPACE ENTER"),
        "flappybird" to keys("quit" to "Q", "flap" to "SPACE W UP"),
        "slotmachine" to keys("quit" to "Q", "primary" to "SPACE ENTER", "bet" to "B", "max_bet" to "M", "info" to "I"),
        "blackjack" to keys("quit" to "Q", "confirm" to "SPACE ENTER", "up" to "W UP", "down" to "S DOWN"),
        "derby" to keys("quit" to "Q", *MOVE, "confirm" to "SPACE ENTER", "back" to "BACKSPACE X"),
        "blockstacker" to keys("primary" to "SPACE ENTER", "left" to "A LEFT", "right" to "D RIGHT", "back" to "BACKSPACE X", "quit" to "Q"),
        "gacha" to keys("quit" to "Q", *MOVE, "confirm" to "SPACE ENTER"),
        "roulette" to keys("quit" to "Q", "confirm" to "SPACE ENTER", *MOVE, "bet_up" to "R", "bet_down" to "F"),
        "voltorbflip" to keys("quit" to "Q", "confirm" to "SPACE ENTER", "back" to "BACKSPACE X", *MOVE, "note_prev" to "Z", "note_next" to "C"),
        "pinball" to keys("quit" to "Q", "start" to "SPACE ENTER", "left_flipper" to "A LEFT", "right_flipper" to "D RIGHT"),
    )

    @Volatile
    private var bindings: Map<String, Map<String, Set<Int>>> = parse(emptyMap<Any?, Any?>())

    /** A broken file at startup is logged and the defaults stay. */
    fun loadConfig() {
        // A failure keeps the previous bindings, because reload assigns only after parse has
        // succeeded.
        runCatching { reload() }.onFailure { MiniGamesArcade.LOGGER.error("Failed to load $CONFIG_FILE: ${it.message}") }
    }

    /**
     * Throws when the file cannot be read or names an unknown key; the current bindings then stay.
     */
    fun reload() {
        val path = Platform.getConfigFolder().resolve(MiniGamesArcade.MOD_ID).resolve(CONFIG_FILE)
        if (!Files.exists(path)) {
            Files.createDirectories(path.parent)
            Files.newBufferedWriter(path).use { ConfigYaml.dump(DEFAULTS, it) }
            MiniGamesArcade.LOGGER.info("Created default $CONFIG_FILE")
        }
        // parse runs before the assignment, so an unknown key throws and leaves bindings
        // untouched.
        bindings = parse(Files.newBufferedReader(path).use { Yaml().load<Any?>(it) as? Map<*, *> ?: emptyMap<Any?, Any?>() })
    }

    fun matches(game: String, action: String, keyCode: Int): Boolean =
        bindings[game]?.get(action)?.contains(keyCode) == true

    private fun keys(vararg actions: Pair<String, String>): Map<String, List<String>> =
        actions.associate { (action, keys) -> action to keys.split(' ') }

    private fun parse(file: Map<*, *>): Map<String, Map<String, Set<Int>>> =
        DEFAULTS.mapValues { (game, actions) ->
            val section = file[game] as? Map<*, *>
            // A file entry replaces an action's default keys entirely; it does not add to them.
            actions.mapValues { (action, defaultKeys) ->
                // A single key may be written without a list.
                when (val keys = section?.get(action) ?: defaultKeys) {
                    is List<*> -> keys.map { keyCode("$game.$action", it) }.toSet()
                    else -> setOf(keyCode("$game.$action", keys))
                }
            }
        }

    private fun keyCode(where: String, key: Any?): Int {
        val name = key.toString().trim().uppercase()
        return when {
            // A raw integer is used as the key code as it stands.
            key is Int -> key
            // Matching is case-insensitive: "w" and "W" both give 87.
            name.length == 1 && (name[0] in 'A'..'Z' || name[0] in '0'..'9') -> name[0].code
            else -> KEY_NAMES[name] ?: throw IllegalArgumentException("Unknown key '$key' for $where")
        }
    }
}
