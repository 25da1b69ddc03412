/*
 * Checks the server-side session flow end to end through the Launcher: picking a game from home, a
 * player quitting, and the crafting switch applied when the server starts. Each test starts with
 * CoreTest.start and ends with CoreTest.close. pick sends the same HomeActionPacket that a home
 * button sends, then advances one tick before the caller looks at the client.
 */
package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.Session
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.games.snake.SnakeScreen
import com.talvario.cobblemonminigames.home.HomeActionPacket
import com.talvario.cobblemonminigames.home.HomeScreen
import dev.architectury.event.events.common.LifecycleEvent
import dev.architectury.event.events.common.PlayerEvent
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Launcher

class SessionFlowTest {
    @BeforeEach
    fun setUp() = CoreTest.start()

    @AfterEach
    fun tearDown() = CoreTest.close()

    private fun pick(game: ArcadeGame) {
        NetworkManager.sendToServer(HomeActionPacket(game.networkId))
        Launcher.input("tick 1")
    }

    @Test
    fun `home launches a game only while it is open`() {
        // No home screen is open yet, so this pick must not launch anything, and field_1755 stays
        // null.
        pick(ArcadeGame.SNAKE)
        assertNull(Launcher.client.field_1755)

        Launcher.input("/cobblemonminigames home")
        assertInstanceOf(HomeScreen::class.java, Launcher.client.field_1755)
        // The same pick now comes while HomeScreen is shown, so it must replace it with
        // SnakeScreen.
        pick(ArcadeGame.SNAKE)
        assertInstanceOf(SnakeScreen::class.java, Launcher.client.field_1755)
    }

    @Test
    fun `quitting clears the player's sessions and view`() {
        // A throwaway SessionType whose Session does nothing on reset, so the test checks only
        // that quitting removes the session, with no game logic involved.
        val type = SessionType { object : Session() { override fun reset() {} } }
        SessionManager.getOrCreate(Launcher.player.method_5667(), type)
        Launcher.input("/cobblemonminigames home")

        // Every PLAYER_QUIT listener is called directly with the player, as a disconnect would
        // trigger them.
        PlayerEvent.PLAYER_QUIT.standinListeners().forEach { it.quit(Launcher.player) }

        assertNull(SessionManager.get(Launcher.player.method_5667(), type))
        // Quitting must clear both the stored session and the home view.
        assertFalse(SessionManager.isHomeActive(Launcher.player))
    }

    @Test
    fun `server start drops the recipes whose crafting flag is off`() {
        val recipes = Launcher.server.method_3772()
        fun ids() = recipes.method_8126().map { it.comp_1932() }
        // Inside this block, config.yml has arcadeCoinCrafting switched to false.
        CoreTest.withConfig("config.yml", { it.replace("arcadeCoinCrafting: true", "arcadeCoinCrafting: false") }, "/cobblemonminigames reload") {
            Launcher.input("/cobblemonminigames reload")
            // The recipes are loaded afresh before the SERVER_STARTED listeners run. The listeners
            // must drop only arcade_coin, whose flag is off, and keep arcade_block.
            recipes.standinLoad()
            LifecycleEvent.SERVER_STARTED.standinListeners().forEach { it.stateChanged(Launcher.server) }
            assertFalse(class_2960.method_60655("cobblemonminigames", "arcade_coin") in ids())
            assertTrue(class_2960.method_60655("cobblemonminigames", "arcade_block") in ids())
        }
        // Loads the recipes again after the block, so arcade_coin is back for whatever runs next.
        recipes.standinLoad()
    }
}
