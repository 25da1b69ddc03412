/*
 * Tests the client reload commands by typing them through Launcher and reading chat output; each
 * case edits a config file through CoreTest.withConfig, which restores the file and reruns the
 * same command afterwards, and checks both the message and whether the new keys took effect or the
 * old ones stayed.
 */
package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.CoreTest.lines
import com.talvario.cobblemonminigames.CoreTest.text
import com.talvario.cobblemonminigames.config.KeybindsConfig
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Launcher

class ClientReloadTest {
    @BeforeEach
    fun setUp() = CoreTest.start()

    @AfterEach
    fun tearDown() = CoreTest.close()

    @Test
    fun `reloadkeybind applies the edited keys and reports success`() {
        CoreTest.withConfig("keybinds.yml", { "snake:\n  start: [G]\n" }, "/cobblemonminigames reloadkeybind") {
            // Permission level 0 still succeeds, so reloadkeybind is shown to need no operator
            // rights.
            Launcher.player.standinSetPermissionLevel(0)
            Launcher.input("/cobblemonminigames reloadkeybind")
            assertEquals(listOf(text("text.cobblemonminigames.keybinds_reloaded_success")), lines("chat"))
            assertTrue(KeybindsConfig.matches("snake", "start", 'G'.code))
        }
    }

    @Test
    fun `reloadkeybind reports a broken file and keeps the keys`() {
        CoreTest.withConfig("keybinds.yml", { "snake:\n  up: [NO_SUCH_KEY]\n" }, "/cobblemonminigames reloadkeybind") {
            Launcher.input("/cobblemonminigames reloadkeybind")
            val message = "Unknown key 'NO_SUCH_KEY' for snake.up"
            assertEquals(listOf(text("text.cobblemonminigames.keybinds_reloaded_failed", message)), lines("chat"))
            // W is still bound to snake up, so the failed reload left the previous keys in place.
            assertTrue(KeybindsConfig.matches("snake", "up", 'W'.code))
        }
    }

    @Test
    fun `reloadclient reports success`() {
        Launcher.input("/cobblemonminigames reloadclient")
        assertEquals(listOf(text("text.cobblemonminigames.client_config_reloaded_success")), lines("chat"))
    }

    @Test
    fun `reloadclient reports a broken client yml`() {
        CoreTest.withConfig("client.yml", { "volume: [0.5\n" }, "/cobblemonminigames reloadclient") {
            Launcher.input("/cobblemonminigames reloadclient")
            val failed = text("text.cobblemonminigames.client_config_reloaded_failed", "while parsing a flow sequence")
            // Only the start is compared, since the parser's message continues past these first
            // words.
            assertTrue(lines("chat").single().startsWith(failed))
        }
    }
}
