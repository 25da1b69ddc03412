/*
 * Drives the pinball tables end to end and checks the server-side results. Commands and key
 * presses run as kit script lines, and action packets are sent under the open screen's token.
 * Assertions read each table's PinballSession and its simulation directly. The tests see state 0
 * before a start, 1 while playing and 2 when a game ends, after which it drops back to 0. Every
 * test boots the kit fresh, and closing resets every table's session, so flags, tokens and
 * coin-driven states never carry over into the next test.
 */
package com.talvario.cobblemonminigames.games.pinball

import com.talvario.cobblemonminigames.CoreTest
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.games.GameTestKit
import com.talvario.cobblemonminigames.games.GameTestKit.coins
import com.talvario.cobblemonminigames.games.GameTestKit.run
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2338
import net.minecraft.class_2561
import standin.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class PinballTest {
    @BeforeEach
    fun boot() = GameTestKit.boot()

    @AfterEach
    fun close() {
        GameTestKit.close()
        // All tables are reset, not only the one a test used, because several tests loop over
        // every entry and each one leaves its session in a played or ended state.
        PinballTable.entries.forEach { session(it).reset() }
    }

    @Suppress("UNCHECKED_CAST")
    private fun session(table: PinballTable): PinballSession {
        // TYPES is a private member of the PinballController object, so it is made accessible and
        // read by reflection, with the object itself passed as the receiver.
        val types = PinballController::class.java.getDeclaredField("TYPES").apply { isAccessible = true }.get(PinballController)
        // The cast map has one session type per table, and the session is looked up for the
        // launcher player. getValue throws for a table with no entry, so a missing mapping fails
        // the test at once instead of returning null.
        return SessionManager.getOrCreate(Launcher.player.method_5667(), (types as Map<PinballTable, SessionType<PinballSession>>).getValue(table))
    }

    /**
     * The cast throws if no pinball screen is open, so any use of the token, including send's
     * default, needs the screen to be up.
     */
    private val screen get() = GameTestKit.screen as PinballScreen

    /**
     * The token defaults to the open screen's current one; passing an older token checks that
     * stale packets are refused.
     */
    private fun send(action: Int, input: Int = 0, token: Long = screen.token) {
        NetworkManager.sendToServer(PinballActionPacket(token, action, input))
        // A zero-length tick runs so that the packet's effect is visible to the assertion that
        // follows the call.
        run("tick 0")
    }

    private fun openAndStart(table: PinballTable): PinballSession {
        // Five coins is exactly one start here: after SPACE the balance is asserted to be 0, so 5
        // − cost = 0.
        coins = 5
        run("/cobblemonminigames pinball ${table.id}", "key SPACE")
        assertEquals(0, coins)
        // The simulation must be in state 1, so callers get a game that is already running.
        return session(table).also { assertEquals(1, it.simulation.state) }
    }

    private fun cells(pos: class_2338, block: Any): Int {
        val world = Launcher.server.method_30002()
        // Scans a box 3 wide, 2 high and 3 deep above and around pos, which is 18 cells, and
        // counts those holding the very same block instance.
        return (-1..1).sumOf { dx -> (0..1).sumOf { dy -> (-1..1).count { dz -> world.method_8320(class_2338(pos.method_10263() + dx, pos.method_10264() + dy, pos.method_10260() + dz)).method_26204() === block } } }
    }

    @Test
    fun `a table block fills four cells, opens its table and breaks as a whole`() {
        run("use pinball_meowth")
        assertTrue(GameTestKit.screen is PinballScreen && session(PinballTable.MEOWTH).accepts(screen.token))
        run("key ESCAPE")
        // The placed table is looked up two blocks in front of the player, and its block type is
        // what the four-cell count matches against.
        val pos = Launcher.player.standinBlockInFront(2)
        val block = Launcher.server.method_30002().method_8320(pos).method_26204()
        assertEquals(4, cells(pos, block))
        // A cell other than pos itself is broken, and the count of 0 afterwards shows that
        // breaking one part removes the whole table.
        Launcher.server.method_30002().standinBreakBlock(Launcher.player, pos.method_10086(1))
        assertEquals(0, cells(pos, block))
    }

    @Test
    fun `every table opens by pinball id, by its command id and from home`() {
        for (table in PinballTable.entries) {
            // Each table is opened three ways, and every way is followed by ESCAPE, which must
            // close the screen and end the active game so the next way starts from nothing.
            for (open in listOf({ run("/cobblemonminigames pinball ${table.id}") }, { run("/cobblemonminigames ${table.commandId}") }, { GameTestKit.openFromHome(table.game) })) {
                open()
                // The table id is the failure message, so a broken entry is named in the report.
                assertTrue(session(table).accepts(screen.token), table.id)
                assertTrue(SessionManager.isGameActive(Launcher.player, table.game))
                run("key ESCAPE")
                assertNull(GameTestKit.screen)
                assertFalse(SessionManager.isGameActive(Launcher.player, table.game))
            }
        }
    }

    @Test
    fun `starting takes the cost, and without enough coins shows no-coins and takes nothing`() {
        openAndStart(PinballTable.SEEL)
        // After the Seel start has spent all five coins, the balance is set to 4, one short of the
        // start cost.
        coins = 4
        // One tick is run so that the refused screen gets a frame in which to draw its message.
        run("key ESCAPE", "/cobblemonminigames pinball meowth", "key SPACE", "tick 1")
        assertEquals(4, coins)
        // The refusal only raises noCoins: the simulation stays at state 0, and the balance above
        // shows that nothing was taken.
        assertTrue(session(PinballTable.MEOWTH).noCoins && session(PinballTable.MEOWTH).simulation.state == 0)
        // The message is resolved from its translation key, so the check follows whatever text the
        // language supplies.
        val noCoins = class_2561.method_43471("text.cobblemonminigames.pinball.no_coins").string
        assertTrue(Launcher.client.standinDrawnText().any { noCoins in it })
    }

    @Test
    fun `flippers rise while their input is held and fall when released`() {
        val sim = openAndStart(PinballTable.DIGLETT).simulation
        // An input of 1 raises only the left flipper, 2 only the right, and 0 lets both fall.
        send(PinballController.INPUT, 1)
        run("tick 1")
        assertTrue(sim.left > 0 && sim.right == 0)
        send(PinballController.INPUT, 2)
        run("tick 2")
        assertTrue(sim.left == 0 && sim.right > 0)
        send(PinballController.INPUT, 0)
        run("tick 3")
        assertEquals(0, sim.right)
        // A key pressed and let go between two ticks still flips once.
        run("key LEFT", "tick 1")
        assertTrue(sim.left > 0)
    }

    @Test
    fun `the ball drains and waits in the lane for a flipper, and the game ends when the time runs out`() {
        // For this test the config's timeSeconds drops from 120 to 4. The 240 remaining asserted
        // below is therefore 60 steps per second × 4 seconds.
        CoreTest.withConfig("config.yml", { it.replace("timeSeconds: 120", "timeSeconds: 4") }, "/cobblemonminigames reload") {
            // The reload applies the edited config before the table opens.
            run("/cobblemonminigames reload")
            val sim = openAndStart(PinballTable.SEEL).simulation
            assertEquals(240, sim.remaining)
            // Waits up to 30 ticks for the launched ball to leave the entry lane, so the drop
            // below starts from open play.
            GameTestKit.tickUntil(30) { !sim.entering }
            // Dropped between the resting flippers, the ball drains and waits in the lane, its gate open, until a flipper moves.
            sim.bx = 80.0; sim.by = 140.0; sim.vx = 0.0; sim.vy = 2.0
            run("tick 5")
            // x and y hold whole units above their low 8 bits, so shifting right by 8 gives the
            // resting spot 163,150 in the lane, and the game is still in state 1.
            assertTrue(sim.entering && sim.x shr 8 == 163 && sim.y shr 8 == 150 && sim.state == 1)
            run("tick 5")
            // Five more ticks leave the ball at the same height, which shows that it waits rather
            // than relaunching by itself.
            assertEquals(150, sim.y shr 8)
            run("key RIGHT", "tick 1")
            // A single right-flipper press starts the ball moving up the lane again.
            assertTrue(sim.entering && sim.y shr 8 < 150)
            GameTestKit.tickUntil(100) { sim.state == 2 }
            // Running out of time ends the game in state 2 and counts as a loss.
            assertTrue(sim.remaining == 0 && !sim.won)
            // A lost game leaves no payout to claim.
            assertNull(session(PinballTable.SEEL).claimPayout())
            // The table then returns to state 0 by itself within 50 ticks, and the balance stays
            // at 0.
            GameTestKit.tickUntil(50) { sim.state == 0 }
            assertEquals(0, coins)
        }
    }

    @Test
    fun `a game left without flipper input reaches no table's goal`() {
        for (table in PinballTable.entries) {
            val sim = openAndStart(table).simulation
            // 2400 ticks with no input are enough for every table's game to end by itself, as the
            // state 2 check shows.
            run("tick 2400")
            assertTrue(sim.state == 2 && !sim.won, table.id)
            assertEquals(0, coins)
            run("key ESCAPE")
        }
    }

    @Test
    fun `meeting each table's goal pays its prize once`() {
        for (table in PinballTable.entries) {
            val sim = openAndStart(table).simulation
            // The hit counter is saved so the test can show that at least one target was actually
            // struck on the way to the goal.
            val serial = sim.hitSerial
            // Drop the ball onto the newest target still standing each tick (a hidden Diglett is kind 3).
            GameTestKit.tickUntil(200, each = {
                sim.sprites().lastOrNull { it.kind != 3 }?.let { sim.bx = it.x.toDouble(); sim.by = it.y - 4.0; sim.vx = 0.0; sim.vy = 2.0 }
            }) { sim.state == 2 }
            assertTrue(sim.won && sim.hitSerial > serial, table.id)
            // A win pays 100 coins onto a balance that the start had emptied.
            assertEquals(100, coins)
            // Gengar's goal is only reached after its phase has advanced to at least 2.
            if (table == PinballTable.GENGAR) assertTrue(sim.phase >= 2)
            run("tick 50")
            // Fifty ticks later the table is back in state 0, and the unchanged 100 coins show
            // that the prize was not paid a second time.
            assertEquals(0, sim.state)
            assertEquals(100, coins)
            run("key ESCAPE")
        }
    }

    @Test
    fun `reopening gives a new token and the old one is refused`() {
        // pinballgengar is the Gengar table's command id, opened here without the pinball prefix.
        run("/cobblemonminigames pinballgengar")
        val old = screen.token
        run("key ESCAPE", "/cobblemonminigames pinballgengar")
        // Each opening issues a fresh token, so the two must differ.
        assertNotEquals(old, screen.token)
        coins = 5
        // A START sent with the old token must leave the game idle and the five coins untouched.
        send(PinballController.START, token = old)
        assertEquals(0, session(PinballTable.GENGAR).simulation.state)
        send(PinballController.START)
        assertEquals(1, session(PinballTable.GENGAR).simulation.state)
        // The current token starts the game and takes the full five coins.
        assertEquals(0, coins)
    }
}
