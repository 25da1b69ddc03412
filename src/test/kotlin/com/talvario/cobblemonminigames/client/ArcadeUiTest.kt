package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.arcade.economy.CoinCaseScreen
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.home.HomeScreen
import com.talvario.cobblemonminigames.shop.client.ShopScreen
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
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
 * centred on (528, 86). The coin case's deposit and withdraw buttons are centred on (262, 202)
 * and (377, 202).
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
        assertTrue(drawnText().containsAll(games), drawnText().toString())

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
        assertFalse("Snake" in text)
    }

    @Test
    fun `coin case shows the balance and its buttons deposit and withdraw`() {
        val player = Launcher.player
        // Coins go to the inventory while there is no case; the case then replaces the main hand.
        Launcher.input("/cobblemonminigames givecoins 100 Player")
        Launcher.input("useitem arcade_coin_case")
        assertInstanceOf(CoinCaseScreen::class.java, Launcher.client.field_1755)
        val inventory = CoinEconomy.countPhysicalArcadeCoins(player)
        val stored = CoinEconomy.countStoredArcadeCoins(player)
        assertTrue(inventory > 0 && inventory.toString() in drawnText(), drawnText().toString())

        Launcher.input("click 262 202")
        assertEquals(0L, CoinEconomy.countPhysicalArcadeCoins(player))
        assertEquals(stored + inventory, CoinEconomy.countStoredArcadeCoins(player))
        assertTrue((stored + inventory).toString() in drawnText(), drawnText().toString())

        Launcher.input("click 377 202")
        assertEquals(minOf(64L, stored + inventory), CoinEconomy.countPhysicalArcadeCoins(player))
        Launcher.input("key escape")
    }

    @Test
    fun `a button click plays the click sound at the client config volume and channel`() {
        val config = File(configDir, "client.yml")
        val original = config.readText()
        try {
            config.writeText("volume: 0.5\nchannel: voice\n")
            Launcher.input("/cobblemonminigames reloadclient")
            Launcher.input("/cobblemonminigames home")
            HostOutput.clear()
            Launcher.input("click 528 86")
            assertTrue("[sound] minecraft:ui.button.click voice vol=0.125" in HostOutput.lines(), HostOutput.lines().toString())
        } finally {
            config.writeText(original)
            Launcher.input("/cobblemonminigames reloadclient")
        }
    }
}
