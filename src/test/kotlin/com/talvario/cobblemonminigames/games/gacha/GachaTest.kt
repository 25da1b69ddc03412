/*
 * Tests the gacha machines against their config files, the coins, the inventory and Cobblemon
 * storage, all on one Launcher started once for the whole class. Each test writes its own machine
 * files under GACHA_DIR and reloads. tidy closes any screen, deletes those files, reloads, and
 * gives Cobblemon a fresh PokemonStoreManager, so party and PC contents do not carry over. Game
 * state is read from the last gacha_state line, where the phase and message fields show a pull's
 * progress. prizes counts the player's stacks of the two item kinds the ITEMS pool can award.
 */
package com.talvario.cobblemonminigames.games.gacha

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.storage.PokemonStoreManager
import com.cobblemon.mod.common.pokemon.Pokemon
import com.talvario.cobblemonminigames.CoreTest
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.gacha.network.GachaActionPacket
import com.talvario.cobblemonminigames.games.gacha.pool.GachaItemPool
import com.talvario.cobblemonminigames.games.gacha.pool.GachaMachinePool
import com.talvario.cobblemonminigames.games.gacha.pool.GachaPoolService
import dev.architectury.event.events.common.PlayerEvent
import dev.architectury.networking.NetworkManager
import java.io.File
import java.util.Locale
import net.minecraft.class_1802
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.HostOutput
import standin.Launcher

class GachaTest {
    companion object {
        private val GACHA_DIR = File("target/test-run/config/cobblemonminigames/gacha")

        // Poppy x3 (common) or stone x1 (uncommon); BASIC rolls them 80/20.
        private const val ITEMS = """
use-item-list: true
items:
- {id: minecraft:poppy, quantity: 3, rarity: common, weight: 1}
- {id: minecraft:stone, quantity: 1, rarity: uncommon, weight: 1}
"""

        @JvmStatic
        @BeforeAll
        fun start() {
            Launcher.start(File("target/test-run"))
            Launcher.input("packets on")
        }
    }

    private val player get() = Launcher.player
    private val screen get() = Launcher.client.field_1755

    @AfterEach
    fun tidy() {
        // The screen is closed before the files are deleted and the reload runs, so no open
        // machine outlives the test's config.
        Launcher.client.method_1507(null)
        GACHA_DIR.deleteRecursively()
        input("/cobblemonminigames reload")
        Cobblemon.storage = PokemonStoreManager()
    }

    private fun input(vararg lines: String) = lines.forEach(Launcher::input)

    private fun config(machine: GachaMachine, yaml: String) {
        GACHA_DIR.mkdirs()
        File(GACHA_DIR, "${machine.id}.yml").writeText(yaml)
        input("/cobblemonminigames reload")
    }

    /**
     * With set, empties the balance and then gives set. Either way it returns the current count,
     * so coins() on its own only reads.
     */
    private fun coins(set: Long? = null): Long {
        if (set != null) {
            CoinEconomy.consumeArcadeCoins(player, CoinEconomy.countArcadeCoins(player))
            CoinEconomy.giveArcadeCoins(player, set)
        }
        return CoinEconomy.countArcadeCoins(player)
    }

    /** Fields of the last gacha state packet the client received. */
    private fun state(): Map<String, String> = HostOutput.lines().last { "gacha_state " in it }
        .substringAfter("gacha_state ").split(Regex(", (?=\\w+=)"))
        .associate { it.substringBefore('=') to it.substringAfter('=') }

    private fun prizes() = player.method_31548().field_7547
        .filter { it.method_7909() == class_1802.field_8880 || it.method_7909() == class_1802.field_20391 }
        .sumOf { it.method_7947() }

    /**
     * Counts every chat line in HostOutput, so tests clear HostOutput before the step whose
     * messages they count.
     */
    private fun chat() = HostOutput.lines().count { it.startsWith("[chat]") }

    @Test
    fun `opens every machine by command and by block`() {
        // Every machine is opened by command, plus BASIC once more by its block. Each must show
        // GachaScreen, send open_gacha with the machine's ordinal, and close on q.
        val lines = GachaMachine.entries.map { "/cobblemonminigames gacha ${it.id}" to it } + ("use basic_gacha_machine" to GachaMachine.BASIC)
        for ((line, machine) in lines) {
            HostOutput.clear()
            input(line)
            assertTrue(screen is GachaScreen, line)
            assertTrue(HostOutput.lines().any { "open_gacha machine=${machine.ordinal}" in it }, line)
            input("key q")
            assertNull(screen, line)
        }
    }

    @Test
    fun `a broken machine file keeps that machine's settings and config yml is still read`() {
        // A valid great.yml first sets min-wager 20. Inside the block it is overwritten with
        // broken YAML, while config.yml turns snake off.
        config(GachaMachine.GREAT, "min-wager: 20")
        CoreTest.withConfig("config.yml", { it.replace("snakeEnabled: true", "snakeEnabled: false") }, "/cobblemonminigames reload") {
            File(GACHA_DIR, "great.yml").writeText("enabled: [true")
            HostOutput.clear()
            input("/cobblemonminigames reload")
            assertFalse(DefaultConfig.snakeEnabled)
            // Exactly one error line appears. config.yml still loads (snake is off), and GREAT
            // keeps the min-wager of 20 it had before.
            assertEquals(1, CoreTest.lines("error").size)
            input("/cobblemonminigames gacha great")
            assertEquals("20", state()["minWager"])
        }
    }

    @Test
    fun `refuses disabled, empty or conflicting machines`() {
        // Four refusals: BASIC disabled, GREAT with an empty item list, ULTRA with only a
        // missingno entry, and MASTER with both lists switched on.
        config(GachaMachine.BASIC, "enabled: false")
        config(GachaMachine.GREAT, "use-item-list: true\nitems: []")
        config(GachaMachine.ULTRA, "use-pokemon-list: true\npokemon: [{id: missingno, weight: 1}]")
        config(GachaMachine.MASTER, "use-item-list: true\nuse-pokemon-list: true")
        HostOutput.clear()
        GachaMachine.entries.forEach { input("/cobblemonminigames gacha ${it.id}") }
        input("use basic_gacha_machine")
        assertNull(screen)
        val messages = HostOutput.lines().filter { it.startsWith("[actionbar]") }
        // Five attempts, four commands plus the block, give five action-bar messages and no
        // screen. The block repeats BASIC's refusal, so only four messages differ.
        assertEquals(5, messages.size)
        assertEquals(4, messages.toSet().size)
    }

    @Test
    fun `the wager stays within its bounds`() {
        config(GachaMachine.BASIC, "min-wager: 10\nmax-wager: 12")
        config(GachaMachine.GREAT, "min-wager: 20\nmax-wager: 5")
        config(GachaMachine.ULTRA, ITEMS + "wager-affects-odds: false\n")
        // Three UPs stop at the max of 12, and four DOWNs stop at the min of 10.
        input("/cobblemonminigames gacha basic", "key up", "key up", "key up")
        assertEquals("12", state()["wager"])
        input("key down", "key down", "key down", "key down")
        assertEquals("10", state()["wager"])
        input("key left", "key up")
        assertEquals("12", state()["wager"])
        input("key q", "/cobblemonminigames gacha great")
        // With max-wager below min-wager (5 < 20), wager, min and max all come out as 20.
        assertEquals(listOf("20", "20", "20"), listOf("wager", "minWager", "maxWager").map { state()[it] })
        input("key q", "/cobblemonminigames gacha ultra")
        // With wager-affects-odds off, min and max are equal, so the wager cannot move.
        assertEquals(state()["minWager"], state()["maxWager"])
    }

    @Test
    fun `a paid item pull is delivered at its tick, then shown and closed`() {
        config(GachaMachine.BASIC, ITEMS)
        coins(50)
        input("/cobblemonminigames gacha basic")
        val before = prizes()
        HostOutput.clear()
        input("key space")
        // A pull takes its 10 coins at once (50 → 40) and enters phase 1.
        assertEquals(40, coins())
        assertEquals("1", state()["phase"])
        // The prize and its chat line must not arrive within 99 ticks, and must arrive on the
        // 100th.
        input("tick 99")
        assertEquals(before, prizes())
        assertEquals(0, chat())
        input("tick 1")
        assertEquals(before + state()["resultItemQuantity"]!!.toInt(), prizes())
        assertEquals(1, chat())
        input("tick 5")
        assertEquals("RESULT", state()["message"])
        // Four ball-bounce sounds have played by the time RESULT shows.
        assertEquals(4, HostOutput.lines().count { it.startsWith("[sound]") && "gacha_ball_bounce" in it })
        input("key escape")
        // Escape on the result returns to phase 0 without closing the screen.
        assertEquals("0", state()["phase"])
        assertTrue(screen is GachaScreen)
        // After a second pull and 105 ticks the phase is 2. 130 more ticks bring it back to READY,
        // and the two pulls have cost 20.
        input("key space", "tick 105")
        assertEquals("2", state()["phase"])
        input("tick 130")
        assertEquals("READY", state()["message"])
        assertEquals(30, coins())
    }

    @Test
    fun `a Pokémon goes to the party, then the PC, and is refunded when both are full`() {
        // No ITEMS file is written here, so BASIC's pulls award Pokémon instead of items.
        val party = Cobblemon.storage.getParty(player)
        val pc = Cobblemon.storage.getPC(player)
        coins(100)
        input("/cobblemonminigames gacha basic")
        HostOutput.clear()
        input("key space", "tick 105", "key escape")
        assertEquals(1, party.count())
        assertTrue(chat() > 0)
        // One caught plus five added fills the six-slot party, so the next prize must go to the
        // PC.
        repeat(5) { party.add(Pokemon()) }
        input("key space", "tick 105", "key escape")
        assertEquals(1, pc.count())
        // add returns false once the PC is full, which ends the loop.
        while (pc.add(Pokemon())) Unit
        input("key space", "tick 100")
        assertEquals("AWARD_FAILED", state()["message"])
        // Three pulls of 10 from 100 would leave 70; 80 shows that the failed award's 10 coins
        // came back.
        assertEquals(80, coins())
    }

    @Test
    fun `too few coins shows the dialog and takes nothing`() {
        coins(5)
        input("/cobblemonminigames gacha basic")
        // The drawn-text count is taken before SPACE; more text afterwards means the no-coins
        // dialog was drawn.
        val drawn = Launcher.client.standinDrawnText().size
        input("key space")
        assertTrue(Launcher.client.standinDrawnText().size > drawn)
        // The server refuses as well when the client's balance is out of date.
        NetworkManager.sendToServer(GachaActionPacket(GachaController.ACTION_PULL))
        input("tick 1")
        // The server answers NO_COINS, stays in phase 0 and leaves the 5 coins.
        assertEquals("NO_COINS", state()["message"])
        assertEquals("0", state()["phase"])
        assertEquals(5, coins())
    }

    @Test
    fun `a paid pull is delivered after quitting mid-spin or leaving the game`() {
        config(GachaMachine.BASIC, ITEMS)
        coins(50)
        // q is pressed after 50 of the 100 ticks, when the pull has already been paid.
        input("/cobblemonminigames gacha basic", "key space", "tick 50", "key q")
        assertNull(screen)
        val before = prizes()
        // Any machine resumes the pending pull.
        input("/cobblemonminigames gacha great")
        // GREAT opens in phase 1 with machine 0, BASIC's ordinal, so the pending BASIC pull
        // carries on, and 50 more ticks complete it.
        assertEquals(listOf("1", "0"), listOf("phase", "machine").map { state()[it] })
        input("tick 50")
        assertEquals(before + state()["resultItemQuantity"]!!.toInt(), prizes())
        // Another pull is started and left after 20 ticks. Calling the quit listeners must then
        // deliver it at once, leaving 50 - 20 = 30 coins.
        input("tick 5", "key escape", "key space", "tick 20")
        val paid = prizes()
        PlayerEvent.PLAYER_QUIT.standinListeners().forEach { it.quit(player) }
        assertTrue(prizes() > paid)
        assertEquals(30, coins())
    }

    @Test
    fun `the odds ticker shows the pool's probabilities`() {
        // Truncates to basis points and prints one decimal: 0.12345 → 1234 → 12.34 → "12.3%".
        fun percent(chance: Double) = String.format(Locale.ROOT, "%.1f%%", (chance * 10_000).toInt() / 100.0)
        input("/cobblemonminigames gacha great")
        val pool = GachaPoolService.create(GachaMachine.GREAT, player) as GachaMachinePool
        val wager = state()["wager"]!!.toInt()
        assertEquals((pool.newPokemonChance(wager) * 10_000).toInt().toString(), state()["newChanceBasisPoints"])
        // Draws the text after each of four 40-tick steps, so every page of the odds ticker is
        // collected.
        val shown = (1..4).flatMap { input("tick 40"); Launcher.client.standinDrawnText() }
        pool.rarityProbabilities().filterValues { it > 0 }.forEach { (rarity, chance) ->
            val page = "${rarity.configKey.replace('-', ' ').uppercase(Locale.ROOT)}: ${percent(chance)}"
            assertTrue(page in shown, page)
        }
        input("key q")
        config(GachaMachine.BASIC, ITEMS)
        input("/cobblemonminigames gacha basic")
        // At a wager of 10, the rarest item in ITEMS must be field_20391, and its chance is sent
        // as basis points.
        val rarest = (GachaPoolService.create(GachaMachine.BASIC, player) as GachaItemPool).rarestItemChance(10)!!
        assertEquals(class_1802.field_20391, rarest.first.item)
        assertEquals((rarest.second * 10_000).toInt().toString(), state()["rarestItemBasisPoints"])
    }
}
