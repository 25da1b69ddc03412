/*
 * Tests the main cobblemonminigames commands through typed input: opening screens, permission
 * checks, config reload and giving coins. Output is read by kind, such as feedback, error or
 * system, through CoreTest.lines and compared with text built by CoreTest.text. Config edits go
 * through withConfig, which puts the file back and runs reload again, so each test leaves the
 * defaults in force.
 */
package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.CoreTest.lines
import com.talvario.cobblemonminigames.CoreTest.text
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.home.HomeScreen
import com.talvario.cobblemonminigames.registry.ModItems
import net.minecraft.class_1799
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Launcher

class CoreCommandsTest {
    @BeforeEach
    fun setUp() = CoreTest.start()

    @AfterEach
    fun tearDown() = CoreTest.close()

    @Test
    fun `home command opens the home screen`() {
        Launcher.input("/cobblemonminigames home")
        assertInstanceOf(HomeScreen::class.java, Launcher.client.field_1755)
        assertTrue(text("text.cobblemonminigames.command.open.success", "home", 1) in lines("feedback"))
    }

    @Test
    fun `a disabled game is refused`() {
        // The edit depends on config.yml containing exactly snakeEnabled: true; if the text
        // differs, replace changes nothing and the test fails.
        CoreTest.withConfig("config.yml", { it.replace("snakeEnabled: true", "snakeEnabled: false") }, "/cobblemonminigames reload") {
            Launcher.input("/cobblemonminigames reload")
            Launcher.input("/cobblemonminigames snake")
            assertNull(Launcher.client.field_1755)
            assertTrue(text("text.cobblemonminigames.command.open.failed", "snake") in lines("error"))
        }
    }

    @Test
    fun `open commands need permission level 2`() {
        // Coins are counted first, since the inventory is not cleared here.
        val coins = CoinEconomy.countArcadeCoins(Launcher.player)
        // At level 0 both commands must fail, giving two error lines and an unchanged coin count.
        Launcher.player.standinSetPermissionLevel(0)
        Launcher.input("/cobblemonminigames home")
        Launcher.input("/cobblemonminigames givecoins 5 Player")
        assertNull(Launcher.client.field_1755)
        assertEquals(2, lines("error").size)
        assertEquals(coins, CoinEconomy.countArcadeCoins(Launcher.player))
    }

    @Test
    fun `reload re-reads the config and warns when a crafting flag changed`() {
        CoreTest.withConfig("config.yml", { it.replace("arcadeCoinCrafting: true", "arcadeCoinCrafting: false") }, "/cobblemonminigames reload") {
            Launcher.input("/cobblemonminigames reload")
            assertFalse(DefaultConfig.arcadeCoinCrafting)
            assertTrue(text("text.cobblemonminigames.config_reloaded_success") in lines("feedback"))
            // Checked loosely: some feedback line must mention a restart after a crafting flag
            // changed.
            assertTrue(lines("feedback").any { "restart" in it })
        }
        // Outside the block withConfig has restored the file and reloaded, so the flag is back to
        // true.
        assertTrue(DefaultConfig.arcadeCoinCrafting)
    }

    @Test
    fun `a broken config fails the reload and keeps the old values`() {
        CoreTest.withConfig("config.yml", { it.replace("snakeCoinToPlay: 5", "snakeCoinToPlay: lots") }, "/cobblemonminigames reload") {
            Launcher.input("/cobblemonminigames reload")
            // 5 is the value the file held before the edit, so the failed reload kept it.
            assertEquals(5, DefaultConfig.snakeCoinToPlay)
            val message = "snakeCoinToPlay must be a number of at least 0, not 'lots'"
            assertEquals(listOf(text("text.cobblemonminigames.config_reloaded_failed", message)), lines("error"))
        }
    }

    @Test
    fun `givecoins gives the coins to the player`() {
        // Clearing first makes the count equal exactly what givecoins added.
        CoreTest.clearInventory()
        Launcher.input("/cobblemonminigames givecoins 100 Player")
        assertEquals(100L, CoinEconomy.countArcadeCoins(Launcher.player))
        assertTrue(text("text.cobblemonminigames.command.givecoins.received", 100) in lines("system"))
        CoreTest.clearInventory()
    }

    @Test
    fun `givecoins to a full inventory without a coin case gives nothing`() {
        CoreTest.clearInventory()
        val slots = Launcher.player.method_31548().field_7547
        // Every main slot is filled with arcade block items, leaving no room for coins.
        slots.indices.forEach { slots[it] = class_1799(ModItems.ARCADE_BLOCK_ITEM.get()) }
        // The finally clears the slots even when an assertion fails, so the full inventory does
        // not reach the next test.
        try {
            Launcher.input("/cobblemonminigames givecoins 10 Player")
            assertEquals(0L, CoinEconomy.countArcadeCoins(Launcher.player))
            assertTrue(text("text.cobblemonminigames.command.givecoins.no_space.no_coin_case", 10) in lines("system"))
        } finally {
            CoreTest.clearInventory()
        }
    }
}
