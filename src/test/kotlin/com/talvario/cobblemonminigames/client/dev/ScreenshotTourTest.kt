/*
 * Runs the launcher in a separate JVM, using this JVM's java binary and class path, with the
 * cobblemonminigames.screenshots property set. The test then waits up to five minutes for it to
 * exit. A zero exit code, plus exactly one file named cmg_<name>.png for each listed screen, shows
 * that the tour visited every screen and then stopped the client on its own.
 */
package com.talvario.cobblemonminigames.client.dev

import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ScreenshotTourTest {
    @Test
    fun `the screenshot tour captures every listed screen, then stops the client`() {
        // The tour is switched on only at start-up, so it runs in a launcher of its own.
        val runDir = File("target/tour-run").apply { deleteRecursively() }
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Standard error is merged into standard output, and both go to target/tour-run.log, so a
        // failed run leaves its output to inspect.
        val process = ProcessBuilder(
            java, "-Dcobblemonminigames.screenshots", "-cp", System.getProperty("java.class.path"),
            "standin.LauncherKt", runDir.path,
        ).redirectErrorStream(true).redirectOutput(File("target/tour-run.log")).start()
        assertTrue(process.waitFor(5, TimeUnit.MINUTES), "the tour stops by itself")
        assertEquals(0, process.exitValue())

        // list() gives null if the folder was never created, and orEmpty turns that into an empty
        // list, so the assertion reports the missing shots instead of throwing. Both sides are
        // sorted, so file order does not matter.
        val shots = File(runDir, "screenshots").list().orEmpty().sorted()
        val names = listOf("home", "shop", "roulette", "slotmachine", "blockstacker", "snake", "flappybird", "derby",
            "voltorbflip", "blackjack", "gacha_basic", "gacha_great", "gacha_ultra", "gacha_master",
            "pinball_meowth", "pinball_diglett", "pinball_seel", "pinball_gengar")
        assertEquals(names.map { "cmg_$it.png" }.sorted(), shots)
    }
}
