/*
 * Tests the coin shop: opening and closing, tab and subcategory switching, and buying items and
 * Pokémon, with coins, party and PC checked afterwards. Clicks are given in the screen's logical
 * coordinates and mapped to real ones through its private viewport, with positions read from
 * private ShopScreen layout methods by reflection, so renaming those members breaks these tests.
 * Purchases go either through the buy button or straight to the server as a ShopBuyPacket; a tick
 * later the outcome is readable as the "shop_buy_result" state.
 */
package com.talvario.cobblemonminigames.shop

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.games.GameTestKit
import com.talvario.cobblemonminigames.games.GameTestKit.coins
import com.talvario.cobblemonminigames.games.GameTestKit.run
import com.talvario.cobblemonminigames.games.GameTestKit.screen
import com.talvario.cobblemonminigames.games.GameTestKit.state
import com.talvario.cobblemonminigames.home.HomeScreen
import com.talvario.cobblemonminigames.shop.client.ShopScreen
import com.talvario.cobblemonminigames.shop.model.purchaseKey
import com.talvario.cobblemonminigames.shop.network.ShopBuyPacket
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_7923
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.HostOutput
import standin.Launcher

class ShopTest {
    private val shop get() = screen as ShopScreen

    @BeforeEach
    fun boot() = GameTestKit.boot()

    @AfterEach
    fun close() = GameTestKit.close()

    /**
     * Calls the named private no-argument ShopScreen method on the open shop, e.g. "listX"; a
     * wrong name throws NoSuchMethodException.
     */
    private fun layout(name: String): Int =
        ShopScreen::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(shop) as Int

    /** Clicks at a point of the shop's own (logical) coordinates. */
    private fun click(x: Int, y: Int) {
        val viewport = ShopScreen::class.java.getDeclaredField("viewport").apply { isAccessible = true }.get(shop) as LogicalViewport
        // Aims at the centre of a logical pixel: x = 10 with originX 30 and scale 2 gives 30 +
        // 10.5 x 2 = 51; the tick lets the click be handled.
        run("click ${(viewport.originX + (x + 0.5f) * viewport.scale).toInt()} ${(viewport.originY + (y + 0.5f) * viewport.scale).toInt()}", "tick 1")
    }

    /**
     * Tabs sit 34 logical units apart, so tab 1 is clicked at (14, 12 + 14 + 34 + 15) = (14, 75).
     */
    private fun clickTab(index: Int) = click(14, 12 + 14 + index * 34 + 15)
    private fun clickSubcategory(index: Int) = click(layout("subcategoryX") + 5, layout("subcategoryY") + index * 22 + 5)
    private fun clickBuy(row: Int) =
        click(layout("listX") + layout("listWidth") - 11, layout("listY") + row * 34 + 15)

    /**
     * Matches substrings of any text the client drew, so "70" would also match "170".
     */
    private fun drawn(text: String) = Launcher.client.standinDrawnText().any { text in it }

    private fun buy(category: String, subcategory: String, key: String) {
        // Bypasses the screen, so keys that no button offers, such as "nope", can be sent.
        NetworkManager.sendToServer(ShopBuyPacket(category, subcategory, key))
        run("tick 1")
    }

    @Test
    fun `opens by command and from home, back returns home and Escape closes`() {
        run("/cobblemonminigames shop")
        assertTrue(screen is ShopScreen)
        click(layout("backX") + 8, layout("backY") + 8)
        assertTrue(screen is HomeScreen)

        GameTestKit.openFromHome(ArcadeGame.SHOP)
        assertTrue(screen is ShopScreen)
        assertTrue(SessionManager.isGameActive(Launcher.player, ArcadeGame.SHOP))
        run("key ESCAPE")
        assertEquals(null, screen)
        // Escape closes the shop and ends the player's active shop session.
        assertFalse(SessionManager.isGameActive(Launcher.player, ArcadeGame.SHOP))
    }

    @Test
    fun `tabs and subcategories switch the listed entries`() {
        run("/cobblemonminigames shop", "tick 1")
        assertTrue(drawn("x8"), "the experience bottles of Items/Basics")
        clickSubcategory(1)
        assertTrue(drawn("Treasures"))
        clickTab(1)
        assertTrue(drawn("Bulbasaur Lv. 5"))
        clickSubcategory(1)
        assertTrue(drawn("Dratini Lv. 15 (Shiny)"))
    }

    @Test
    fun `buying an item takes the coins, delivers it and shows the new balance`() {
        coins = 120
        run("/cobblemonminigames shop")
        clickBuy(0)
        // The first Items/Basics row costs 50: 120 - 50 = 70.
        assertEquals(70, coins)
        val apple = class_7923.field_41178.method_10223(class_2960.method_60654("minecraft:golden_apple"))
        // Sums stack counts for the golden apple, so exactly one delivered apple is required
        // however it is stacked.
        assertEquals(1, Launcher.player.method_31548().field_7547.filter { it.method_7909() == apple }.sumOf { it.method_7947() })
        assertTrue(HostOutput.lines().any { it.startsWith("[packet] cobblemonminigames:arcade_reward_notification") })
        assertEquals("true", state("shop_buy_result")["success"])
        assertTrue(drawn("70"))
    }

    @Test
    fun `a bought Pokemon joins the party, or the PC once the party is full`() {
        coins = 1000
        val species = PokemonSpecies.getByName("bulbasaur")!!
        val key = purchaseKey(ShopRegistry.categories[1].subcategories[0].entries[0])
        run("/cobblemonminigames shop")
        val party = Cobblemon.storage.getParty(Launcher.player)
        buy("pokemon", "Starters", key)
        assertTrue(party.standinPokemon().any { it.species == species })
        // Fills the party until add refuses, so the second purchase must go to the PC.
        while (party.add(species.create(5))) Unit
        buy("pokemon", "Starters", key)
        // Two buys used up 1000 coins, so this entry costs 500.
        assertEquals(0, coins)
        assertTrue(Cobblemon.storage.getPC(Launcher.player).standinPokemon().any { it.species == species })
    }

    @Test
    fun `too few coins and unknown keys are refused with nothing taken`() {
        coins = 10
        run("/cobblemonminigames shop")
        val key = purchaseKey(ShopRegistry.categories[0].subcategories[0].entries[0])
        buy("items", "Basics", key)
        assertEquals("false", state("shop_buy_result")["success"])
        // An unknown key is refused like an unaffordable one, and neither refusal takes coins.
        buy("items", "Basics", "nope")
        assertEquals("false", state("shop_buy_result")["success"])
        assertEquals(10, coins)
    }
}
