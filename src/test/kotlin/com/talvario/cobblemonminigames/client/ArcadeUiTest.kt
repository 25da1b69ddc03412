/*
 * Drives the home menu through the client the way a player would. Typed commands open it, clicks
 * at fixed window coordinates press its buttons, and the drawn text shows which buttons exist.
 * Config changes are made by rewriting files in the run's config folder and reloading. Each test
 * restores the original file in finally, so a failed assertion does not leave the edit behind for
 * the next test. HostOutput is cleared at the start, so any sound line checked later can only come
 * from the test itself.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.home.HomeScreen
import com.talvario.cobblemonminigames.shop.client.ShopScreen
import java.io.File
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.HostOutput
import standin.Launcher

/**
 * Clicks are in the 640x360 stand-in window. Home with more than 10 games has 3 columns of
 * 124x22 buttons at scale 1, the first (Prize Shop) centred on (192, 126); its close button is
 * centred on (528, 86).
 */
class ArcadeUiTest {
    private val run = File("target/test-run")
    private val configDir = File(run, "config/cobblemonminigames")

    @BeforeEach
    fun start() {
        Launcher.start(run)
        HostOutput.clear()
    }

    private fun drawnText(): List<String> = Launcher.client.standinDrawnText()

    /**
     * Returns the home screen's text with Snake disabled in config.yml. The return value is
     * computed before finally runs. finally then presses Escape, writes the original file back and
     * reloads, so later tests see Snake enabled again.
     */
    private fun homeWithoutSnake(): List<String> {
        val config = File(configDir, "config.yml")
        val original = config.readText()
        try {
            config.writeText(original.replace("snakeEnabled: true", "snakeEnabled: false"))
            Launcher.input("/cobblemonminigames reload")
            Launcher.input("/cobblemonminigames home")
            return drawnText()
        } finally {
            Launcher.input("key escape")
            config.writeText(original)
            Launcher.input("/cobblemonminigames reload")
        }
    }

    @Test
    fun `home has a button per enabled game and a click launches it`() {
        Launcher.input("/cobblemonminigames home")
        assertInstanceOf(HomeScreen::class.java, Launcher.client.field_1755)
        val games = listOf("Prize Shop", "Roulette", "Slot Machine", "Derby", "Voltorb Flip", "Blackjack",
            "Flappy Bird", "Block Stacker", "Snake")
        // The drawn text is passed as the failure message, so a missing button name shows what was
        // drawn instead.
        assertTrue(drawnText().containsAll(games), drawnText().toString())

        // The click lands on the first button, Prize Shop, so the shop must open; Escape then
        // leaves the shop.
        Launcher.input("click 192 126")
        assertInstanceOf(ShopScreen::class.java, Launcher.client.field_1755)
        Launcher.input("key escape")
    }

    @Test
    fun `home close button closes the view`() {
        Launcher.input("/cobblemonminigames home")
        Launcher.input("click 528 86")
        assertNull(Launcher.client.field_1755)
    }

    @Test
    fun `a disabled game has no home button`() {
        val text = homeWithoutSnake()
        assertTrue("Roulette" in text, text.toString())
        // Seeing "Roulette" proves the buttons were drawn, so the missing "Snake" comes from the
        // config and not from an empty screen.
        assertFalse("Snake" in text)
    }

    @Test
    fun `a button click plays the click sound at the client config volume and channel`() {
        val config = File(configDir, "client.yml")
        val original = config.readText()
        try {
            // Replaces client.yml with only a volume of 0.5 and the voice channel; reloadclient
            // applies it before home opens.
            config.writeText("volume: 0.5\nchannel: voice\n")
            Launcher.input("/cobblemonminigames reloadclient")
            Launcher.input("/cobblemonminigames home")
            // Cleared after home opens, so the only sound line checked is the one from the
            // close-button click.
            HostOutput.clear()
            Launcher.input("click 528 86")
            // With the configured volume of 0.5, the click is expected on the voice channel at
            // vol=0.125.
            assertTrue("[sound] minecraft:ui.button.click voice vol=0.125" in HostOutput.lines(), HostOutput.lines().toString())
        } finally {
            config.writeText(original)
            Launcher.input("/cobblemonminigames reloadclient")
        }
    }
}
