/*
 * Checks that using each machine block opens the matching screen. use places a block and breaks it
 * right after, and the loop over DedicatedArcadeMachine.entries pairs each machine with its
 * expected screen through a fixed map, closing the screen between machines.
 */
package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.arcade.machine.DedicatedArcadeMachine
import com.talvario.cobblemonminigames.games.blackjack.BlackjackScreen
import com.talvario.cobblemonminigames.games.blockstacker.BlockStackerScreen
import com.talvario.cobblemonminigames.games.derby.DerbyScreen
import com.talvario.cobblemonminigames.games.flappybird.FlappyBirdScreen
import com.talvario.cobblemonminigames.games.roulette.RouletteScreen
import com.talvario.cobblemonminigames.games.slotmachine.SlotMachineScreen
import com.talvario.cobblemonminigames.games.snake.SnakeScreen
import com.talvario.cobblemonminigames.games.voltorbflip.VoltorbFlipScreen
import com.talvario.cobblemonminigames.home.HomeScreen
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Launcher

class MachineBlockTest {
    @BeforeEach
    fun setUp() = CoreTest.start()

    @AfterEach
    fun tearDown() = CoreTest.close()

    /** `use` places the block in front of the player; it is broken again so the next one fits. */
    private fun use(blockId: String) {
        Launcher.input("use $blockId")
        // Two blocks in front of the player is where use puts the block, so breaking it there
        // frees the spot for the next one.
        Launcher.server.method_30002().standinBreakBlock(Launcher.player, Launcher.player.standinBlockInFront(2))
    }

    @Test
    fun `arcade block opens home`() {
        use("arcade_block")
        assertInstanceOf(HomeScreen::class.java, Launcher.client.field_1755)
    }

    @Test
    fun `each dedicated machine opens its game`() {
        // getValue throws for a machine missing from this map, so adding a DedicatedArcadeMachine
        // entry without a screen here fails the test.
        val screens = mapOf(
            DedicatedArcadeMachine.ROULETTE to RouletteScreen::class.java,
            DedicatedArcadeMachine.SLOT_MACHINE to SlotMachineScreen::class.java,
            DedicatedArcadeMachine.BLOCK_STACKER to BlockStackerScreen::class.java,
            DedicatedArcadeMachine.SNAKE to SnakeScreen::class.java,
            DedicatedArcadeMachine.FLAPPY_BIRD to FlappyBirdScreen::class.java,
            DedicatedArcadeMachine.DERBY to DerbyScreen::class.java,
            DedicatedArcadeMachine.VOLTORB_FLIP to VoltorbFlipScreen::class.java,
            DedicatedArcadeMachine.BLACKJACK to BlackjackScreen::class.java,
        )
        for (machine in DedicatedArcadeMachine.entries) {
            use(machine.blockId)
            // The block id is the failure message, so a failing run names the machine.
            assertInstanceOf(screens.getValue(machine), Launcher.client.field_1755, machine.blockId)
            // Closing between machines keeps one machine's screen from being checked for the next.
            CoreTest.close()
        }
    }
}
