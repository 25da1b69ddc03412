/*
 * Helpers shared by the game tests, all working through the one Launcher player and the packet
 * lines the client logs to HostOutput. boot starts the Launcher, turns packet output on and clears
 * HostOutput. state then reads game state back from the last matching packet line, and int and
 * ints parse its fields. close undoes boot: it quits any open screen, turns packet output off and
 * clears the output. coins reads and sets the player's arcade coins through CoinEconomy, so a test
 * can fix a balance before each step.
 */
package com.talvario.cobblemonminigames.games

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.core.Session
import com.talvario.cobblemonminigames.arcade.core.SessionManager
import com.talvario.cobblemonminigames.arcade.core.SessionType
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.home.HomeActionPacket
import dev.architectury.networking.NetworkManager
import java.io.File
import net.minecraft.class_2561
import net.minecraft.class_437
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import standin.HostOutput
import standin.Launcher

/** Shared moves for the snake, flappy, stacker, blackjack, roulette and voltorb tests. */
object GameTestKit {
    fun boot() {
        Launcher.start(File("target/test-run"))
        run("packets on")
        HostOutput.clear()
    }

    fun run(vararg lines: String) = lines.forEach(Launcher::input)

    /**
     * The setter first consumes the whole current balance (the getter is read inside the call),
     * then gives the new value. A value of zero or less leaves the player with none. Example: with
     * 30 held, setting 10 consumes 30 and gives 10.
     */
    var coins: Long
        get() = CoinEconomy.countArcadeCoins(Launcher.player)
        set(value) {
            CoinEconomy.consumeArcadeCoins(Launcher.player, coins)
            if (value > 0) CoinEconomy.giveArcadeCoins(Launcher.player, value)
        }

    val screen: class_437? get() = Launcher.client.field_1755

    /** Fields of the last state packet of [type] (e.g. "snake_state") the client received. */
    fun state(type: String): Map<String, String> {
        // last throws if no such line exists, so state needs packets on and at least one packet of
        // this type since HostOutput was last cleared.
        val line = HostOutput.lines().last { it.startsWith("[packet] cobblemonminigames:$type ") }
        // Each field runs from name= up to the next ", name=" or the end of the line, so a list
        // value keeps its commas. Example: "wager=10, playerCards=[3, 10]" gives wager → "10" and
        // playerCards → "[3, 10]".
        return Regex("(\\w+)=(.*?)(?=, \\w+=|$)").findAll(line.substringAfter("$type "))
            .associate { it.groupValues[1] to it.groupValues[2] }
    }

    fun int(type: String, field: String): Int = state(type).getValue(field).toInt()

    fun ints(type: String, field: String): List<Int> =
        state(type).getValue(field).removeSurrounding("[", "]").split(", ").filter { it.isNotEmpty() }.map { it.toInt() }

    /** Ticks one at a time, running [each] before every tick, until [done] holds. */
    fun tickUntil(max: Int, each: () -> Unit = {}, done: () -> Boolean) {
        // done is checked before each tick, so a condition that already holds costs no ticks. The
        // assertion after the loop checks once more after the last tick.
        repeat(max) {
            if (done()) return
            each()
            run("tick 1")
        }
        assertTrue(done(), "not reached in $max ticks")
    }

    /** Opens the home menu and presses the game's button, which sends its network id. */
    fun openFromHome(game: ArcadeGame) {
        run("/cobblemonminigames home")
        NetworkManager.sendToServer(HomeActionPacket(game.networkId))
        run("tick 0")
    }

    /** Right-clicks a freshly placed [block] two blocks ahead; whatever stood there is broken first. */
    fun useMachine(block: String) {
        Launcher.server.method_30002().standinBreakBlock(Launcher.player, Launcher.player.standinBlockInFront(2))
        run("use $block")
    }

    /** The game opens by command, from home and from its machine block; Escape quits each time. */
    fun assertOpensAndQuits(command: String, game: ArcadeGame, block: String, isScreen: (class_437?) -> Boolean) {
        // Each opener is followed by Escape, so every opener starts with no screen and no active
        // game.
        for (open in listOf({ run("/cobblemonminigames $command") }, { openFromHome(game) }, { useMachine(block) })) {
            open()
            assertTrue(isScreen(screen), "screen $screen")
            assertTrue(SessionManager.isGameActive(Launcher.player, game))
            run("key ESCAPE")
            assertNull(screen)
            assertFalse(SessionManager.isGameActive(Launcher.player, game))
        }
    }

    /** The no-coins dialog's first line is drawn, and the coins are left as they were. */
    fun assertNoCoinsDialog(langPrefix: String, before: Long) {
        val line = class_2561.method_43471("text.cobblemonminigames.$langPrefix.no_coins.1").string
        assertTrue(Launcher.client.standinDrawnText().any { line in it }, "no-coins dialog")
        assertEquals(before, coins)
    }

    /** Quits with Escape if a screen is still open. */
    fun close() {
        // The second check catches a screen that Escape left open and calls method_1507 with null,
        // so the next test does not inherit it.
        if (screen != null) run("key ESCAPE")
        if (screen != null) Launcher.client.method_1507(null)
        run("packets off")
        HostOutput.clear()
    }

    /** The server-side session of a game, read for the test's eyes only. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Session> session(controller: Any): T {
        // Reads the controller's SESSION_TYPE field through reflection. getOrCreate then returns
        // the session the server holds for this player, or makes one. The cast is unchecked, so a
        // wrong T fails only where the caller uses the session.
        val type = controller.javaClass.getDeclaredField("SESSION_TYPE").apply { isAccessible = true }.get(controller)
        return SessionManager.getOrCreate(Launcher.player.method_5667(), type as SessionType<T>)
    }
}
