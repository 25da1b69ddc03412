package com.talvario.cobblemonminigames.games.slotmachine

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.GameTestKit
import com.talvario.cobblemonminigames.games.GameTestKit.coins
import com.talvario.cobblemonminigames.games.GameTestKit.int
import com.talvario.cobblemonminigames.games.GameTestKit.ints
import com.talvario.cobblemonminigames.games.GameTestKit.run
import com.talvario.cobblemonminigames.games.GameTestKit.state
import com.talvario.cobblemonminigames.games.GameTestKit.tickUntil
import com.talvario.cobblemonminigames.games.slotmachine.debug.SlotMachineDebugActions
import com.talvario.cobblemonminigames.games.slotmachine.network.SlotMachineActionPacket
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.HostOutput
import standin.Launcher

class SlotMachineTest {
    private val s = "slot_machine_state"
    /**
     * The cost of one bet unit; every coin assertion here is a multiple of it.
     */
    private val cost get() = DefaultConfig.slotMachineCoinPerBet
    private val session get() = GameTestKit.session<SlotMachineSession>(SlotMachineController)

    @BeforeEach
    fun boot() = GameTestKit.boot()

    @AfterEach
    fun close() {
        System.clearProperty("cobblemonminigames.debug")
        GameTestKit.close()
        // The reset runs after the kit closes, since the session keeps a placed bet even across
        // quitting, as the last test shows.
        session.reset()
    }

    /** Sends what a reel button or the debug overlay sends. */
    private fun send(action: Int, value: Int = 0) {
        NetworkManager.sendToServer(SlotMachineActionPacket(action, value))
        run("tick 0")
    }

    /**
     * Sounds appear in the host output as lines starting with [sound] and the namespaced id.
     */
    private fun sounded(id: String) = HostOutput.lines().any { it.startsWith("[sound] cobblemonminigames:$id") }

    @Test
    fun `opens by command, home and machine block and quits`() =
        GameTestKit.assertOpensAndQuits("slotmachine", ArcadeGame.SLOT_MACHINE, "slot_machine") { it is SlotMachineScreen }

    @Test
    fun `bet one and max bet take coins per unit and light more lines`() {
        coins = 10
        run("/cobblemonminigames slotmachine", "key B")
        assertEquals(1, int(s, "bet"))
        // A one-unit bet lights only the middle line (0x02), and the cost is taken as soon as the
        // bet is placed.
        assertEquals(0x02, int(s, "lineMask"))
        assertEquals(10L - cost, coins)
        run("key M")
        assertEquals(3, int(s, "bet"))
        assertEquals(0x1F, int(s, "lineMask"))
        // Max bet lights all five lines (0x1F) and charges only the two missing units, so the
        // total taken is 3 × cost.
        assertEquals(10L - 3 * cost, coins)
        assertTrue(sounded("slot_bet"))
        run("key M")
        // M at the maximum bet is refused with the disabled sound, and the balance does not
        // change.
        assertTrue(sounded("disabled_button"))
        assertEquals(10L - 3 * cost, coins)
    }

    @Test
    fun `too few coins are refused by the dialog and by the server`() {
        coins = 0
        run("/cobblemonminigames slotmachine", "key B")
        GameTestKit.assertNoCoinsDialog("slot_machine", 0)
        // Two units are one short of max bet's 3 × cost. The server refuses the raise, the bet
        // stays 0 and no coins are taken.
        coins = 2L * cost
        run("key M")
        assertEquals(0, int(s, "bet"))
        assertTrue(sounded("disabled_button"))
        assertEquals(2L * cost, coins)
    }

    @Test
    fun `a spin syncs the reels and stops them left to right`() {
        coins = 10
        run("/cobblemonminigames slotmachine", "key B", "key SPACE")
        assertEquals("true", state(s)["spinning"])
        run("tick 5")
        // After 5 ticks the reel sync packet reports 5 elapsed spin ticks.
        assertTrue(HostOutput.lines().any { it.startsWith("[packet] cobblemonminigames:slot_machine_reel_sync spinElapsedTicks=5") })
        // Each bit stands for one stopped reel, so masks 1, 3 and 7 mean the reels stop from left
        // to right.
        for (mask in listOf(1, 3, 7)) {
            // Each press waits until the previous reel has glided and shaken to a stop.
            tickUntil(40, { run("key SPACE") }) { int(s, "stoppedMask") == mask }
        }
        assertEquals("false", state(s)["spinning"])
        assertTrue(state(s)["message"] in listOf("WIN", "LOSE", "REPLAY"))
    }

    @Test
    fun `a winning line pays into the balance and a losing spin pays nothing`() {
        coins = 10
        run("/cobblemonminigames slotmachine", "key B", "key SPACE")
        // Position 19 puts each strip's first symbol, a red seven, on the middle line.
        repeat(3) { send(2, 19) }
        // All three reels land on strip index 0 and pay on the middle line only.
        assertEquals(listOf(0, 0, 0), ints(s, "reels"))
        assertEquals(0x02, int(s, "lineMask"))
        // One middle line of red sevens pays 300 × cost, which goes straight onto the balance on
        // top of 10 − cost.
        assertEquals(300 * cost, int(s, "score"))
        assertEquals(10L - cost + 300 * cost, coins)

        // Waits for the screen to release its locked result display before the next bet can be
        // placed.
        tickUntil(200) { GameTestKit.screen.let { it is SlotMachineScreen && !it.resultLocked() } }
        val before = coins
        run("key B", "key SPACE")
        // Stopping every reel at position 0 gives a losing spin.
        repeat(3) { send(2, 0) }
        assertEquals("LOSE", state(s)["message"])
        assertEquals(0, int(s, "score"))
        assertEquals(0, int(s, "lineMask"))
        assertEquals(before - cost, coins)
        // A losing spin either adds one bolt to the meter or starts reel time, so either outcome
        // passes.
        assertTrue(int(s, "pikaPowerBolts") == 1 || state(s)["reelTimeActive"] == "true")
    }

    @Test
    fun `the info panel opens, fits its lines in the panel and closes without quitting`() {
        run("/cobblemonminigames slotmachine", "key I")
        assertEquals("true", state(s)["infoOpen"])
        // Each line is drawn unwrapped at x=20 on the 240-wide panel, so it must keep a like margin on the right.
        for (line in 1..5) {
            val text = class_2561.method_43471("text.cobblemonminigames.slot_machine.info.$line").string
            // The 200 limit is the panel's 240 width minus 20 on each side.
            assertTrue(text in Launcher.client.standinDrawnText() && Launcher.client.field_1772.method_1727(text) <= 200, text)
        }
        run("key ESCAPE")
        assertEquals("false", state(s)["infoOpen"])
        assertTrue(GameTestKit.screen is SlotMachineScreen)
        run("key I", "key I")
        assertEquals("false", state(s)["infoOpen"])
    }

    @Test
    fun `debug bolt actions work only with debug on`() {
        run("/cobblemonminigames slotmachine")
        // Without debug on, ADD_BOLT changes nothing.
        send(SlotMachineDebugActions.ADD_BOLT)
        assertEquals(0, int(s, "pikaPowerBolts"))
        System.setProperty("cobblemonminigames.debug", "")
        send(SlotMachineDebugActions.ADD_BOLT)
        send(SlotMachineDebugActions.ADD_BOLT)
        assertEquals(2, int(s, "pikaPowerBolts"))
        send(SlotMachineDebugActions.REMOVE_BOLT)
        assertEquals(1, int(s, "pikaPowerBolts"))
        // Each bolt action reports the new count in the message.
        assertEquals("DEBUG BOLTS 1", state(s)["message"])
    }

    @Test
    fun `a full meter starts reel time whose spins are slower and slip into line`() {
        System.setProperty("cobblemonminigames.debug", "")
        coins = 10
        run("/cobblemonminigames slotmachine")
        // Sixteen bolts fill the meter, so the next spin, which loses at position 0, starts reel
        // time and empties the meter.
        repeat(16) { send(SlotMachineDebugActions.ADD_BOLT) }
        run("key B", "key SPACE")
        repeat(3) { send(2, 0) }
        assertEquals("true", state(s)["reelTimeActive"])
        assertEquals(0, int(s, "pikaPowerBolts"))
        // The number of reel-time spins drawn is between 0 and 5.
        assertTrue(int(s, "reelTimeDraw") in 0..5)

        // The draw is fixed for the test; the screen ends the scene by itself.
        session.reelTimeDraw = 2
        tickUntil(400) { state(s)["reelTimeActive"] == "false" }
        // Once the scene ends, the spins left equal the fixed draw of 2.
        assertEquals(2, int(s, "reelTimeSpinsLeft"))

        run("key B", "key SPACE")
        // A reel-time spin turns 4 pixels per step and uses up one of the two spins.
        assertEquals(4, int(s, "reelSpeedPixels"))
        assertEquals(1, int(s, "reelTimeSpinsLeft"))
        // Stopped short, reels 2 and 3 slip forward until their red seven lines up with reel 1's.
        send(2, 19)
        send(2, 0)
        send(2, 20)
        // Reel 2, stopped at 0, and reel 3, stopped at 20, both end on 19, matching reel 1.
        assertEquals(listOf(19, 19, 19), ints(s, "reelPositions"))
        // The extra turns record how far each reel slipped: none for reel 1, two for reel 2 and
        // one for reel 3.
        assertEquals(listOf(0, 2, 1), ints(s, "reelExtraTurns"))
        // The lined-up sevens pay the same 300 × cost as the forced win earlier.
        assertEquals(300 * cost, int(s, "score"))
    }

    @Test
    fun `quitting with a bet keeps it for the next open`() {
        coins = 10
        run("/cobblemonminigames slotmachine", "key B", "key Q")
        assertEquals(null, GameTestKit.screen)
        // Q both closes the screen and ends the active game.
        assertEquals(false, SessionManager.isGameActive(Launcher.player, ArcadeGame.SLOT_MACHINE))
        run("/cobblemonminigames slotmachine")
        // Reopening finds the one-unit bet still placed, and the balance shows it was neither
        // refunded nor charged again.
        assertEquals(1, int(s, "bet"))
        assertEquals(10L - cost, coins)
    }
}
