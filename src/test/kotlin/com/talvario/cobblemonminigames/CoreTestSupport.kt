/*
 * Collects the shared setup of the core tests: start boots the host in target/test-run and clears
 * its output, lines and text let tests compare output with translated strings, withConfig edits a
 * config file around a block, and clearInventory and close undo state between tests.
 */
package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.arcade.core.SessionManager
import java.io.File
import net.minecraft.class_1799
import net.minecraft.class_2561
import standin.HostOutput
import standin.Launcher

/** Shared steps of the core tests: one started host, config edits that are undone, clean-up. */
internal object CoreTest {
    private val configDir = File("target/test-run/config/cobblemonminigames")

    fun start() {
        Launcher.start(File("target/test-run"))
        HostOutput.clear()
    }

    /** Lines of one kind, without their "[kind] " prefix. */
    fun lines(kind: String): List<String> =
        HostOutput.lines().filter { it.startsWith("[$kind] ") }.map { it.removePrefix("[$kind] ") }

    fun text(key: String, vararg args: Any): String = class_2561.method_43469(key, *args).string

    /** Runs [block] with [name] edited, then restores the file and runs [reload] to re-read it. */
    fun withConfig(name: String, edit: (String) -> String, reload: String, block: () -> Unit) {
        val file = File(configDir, name)
        // The original text is kept in memory and written back in finally, so the file is restored
        // even if block throws; the reload command then makes the running game read it again.
        val original = file.readText()
        file.writeText(edit(original))
        try {
            block()
        } finally {
            file.writeText(original)
            Launcher.input(reload)
        }
    }

    /** Empties the player's main inventory and offhand, so coin counts start at zero. */
    fun clearInventory() {
        val inventory = Launcher.player.method_31548()
        for (slots in listOf(inventory.field_7547, inventory.field_7544)) slots.indices.forEach { slots[it] = class_1799.field_8037 }
    }

    /** Leaves no screen and no active view behind (a game's session stays, as after any view change). */
    fun close() {
        // Permission level 4 is put back because some tests lower it.
        Launcher.player.standinSetPermissionLevel(4)
        Launcher.client.method_1507(null)
        SessionManager.closeActiveView(Launcher.player)
    }
}
