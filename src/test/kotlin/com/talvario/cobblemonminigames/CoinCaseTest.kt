/*
 * Drives the coin case through its item and screen buttons and checks totals from CoinEconomy,
 * counting stored coins and inventory coins apart. Each test starts and ends with an empty
 * inventory, so the counts reflect only the stacks it places.
 */
package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.arcade.economy.CoinCaseScreen
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.registry.ModItems
import net.minecraft.class_1799
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Launcher

class CoinCaseTest {
    private val player get() = Launcher.player
    private val slots get() = player.method_31548().field_7547

    @BeforeEach
    fun setUp() {
        CoreTest.start()
        CoreTest.clearInventory()
    }

    @AfterEach
    fun tearDown() {
        CoreTest.close()
        CoreTest.clearInventory()
    }

    /** Clicks the deposit-all (left) or withdraw-stack (right) button of the centred coin case window. */
    private fun click(deposit: Boolean) {
        val screen = Launcher.client.field_1755!!
        // Buttons sit 58 left or 57 right of the window centre and 22 below it; a change to the
        // coin case screen layout must be mirrored here.
        Launcher.input("click ${screen.field_22789 / 2 + if (deposit) -58 else 57} ${screen.field_22790 / 2 + 22}")
    }

    @Test
    fun `coin case opens, deposits all and withdraws a stack`() {
        // Two stacks of 50 in slots 1 and 2 give 100 coins to deposit.
        slots[1] = class_1799(ModItems.ARCADE_COIN.get(), 50)
        slots[2] = class_1799(ModItems.ARCADE_COIN.get(), 50)
        Launcher.input("useitem arcade_coin_case")
        assertInstanceOf(CoinCaseScreen::class.java, Launcher.client.field_1755)

        click(deposit = true)
        assertEquals(100L, CoinEconomy.countStoredArcadeCoins(player))
        assertEquals(0L, CoinEconomy.countPhysicalArcadeCoins(player))

        click(deposit = false)
        // Withdraw takes one stack of 64 out of the 100 stored, leaving 36.
        assertEquals(36L, CoinEconomy.countStoredArcadeCoins(player))
        assertEquals(64L, CoinEconomy.countPhysicalArcadeCoins(player))
    }

    @Test
    fun `withdrawing with no coins stored changes nothing`() {
        slots[1] = class_1799(ModItems.ARCADE_COIN.get(), 5)
        Launcher.input("useitem arcade_coin_case")
        click(deposit = false)
        assertEquals(0L, CoinEconomy.countStoredArcadeCoins(player))
        assertEquals(5L, CoinEconomy.countPhysicalArcadeCoins(player))
        // The stack of 5 stays as it was in slot 1.
        assertEquals(5, slots[1].method_7947())
    }
}
