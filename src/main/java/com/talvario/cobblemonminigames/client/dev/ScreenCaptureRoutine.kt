package com.talvario.cobblemonminigames.client.dev

import com.talvario.cobblemonminigames.MiniGamesArcade
import dev.architectury.event.events.client.ClientTickEvent
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_318
import org.lwjgl.glfw.GLFW

/**
 * Dev-only screenshot tour. Enabled when the JVM is launched with
 * `-Dcobblemonminigames.screenshots`.
 *
 * It walks the menu screens through the real command pipeline (the command runs
 * server-side, as it would for a player), captures each one into
 * `screenshots/cmg_<name>.png` under the game directory, and closes the game when done.
 */
@Environment(EnvType.CLIENT)
object ScreenCaptureRoutine {

    /**
     * Read once when the object loads. Only the property's presence counts, so a bare
     * `-Dcobblemonminigames.screenshots` enables the tour and any value is ignored.
     */
    val active: Boolean = System.getProperty("cobblemonminigames.screenshots") != null

    /** Magenta chroma-key colour. */
    const val CHROMA_KEY = 0xFFFF00FF.toInt()

    /**
     * All three are client ticks, counted only while both a player and an integrated server exist.
     */
    private const val WORLD_WARMUP_TICKS = 100
    private const val SCREEN_SETTLE_TICKS = 50
    private const val BETWEEN_SCREENS_TICKS = 10

    private val shots = listOf(
        "home" to "cobblemonminigames home",
        "shop" to "cobblemonminigames shop",
        "roulette" to "cobblemonminigames roulette",
        "slotmachine" to "cobblemonminigames slotmachine",
        "blockstacker" to "cobblemonminigames blockstacker",
        "snake" to "cobblemonminigames snake",
        "flappybird" to "cobblemonminigames flappybird",
        "derby" to "cobblemonminigames derby",
        "voltorbflip" to "cobblemonminigames voltorbflip",
        "blackjack" to "cobblemonminigames blackjack",
        "gacha_basic" to "cobblemonminigames gacha basic",
        "gacha_great" to "cobblemonminigames gacha great",
        "gacha_ultra" to "cobblemonminigames gacha ultra",
        "gacha_master" to "cobblemonminigames gacha master",
        "pinball_meowth" to "cobblemonminigames pinballmeowth",
        "pinball_diglett" to "cobblemonminigames pinballdiglett",
        "pinball_seel" to "cobblemonminigames pinballseel",
        "pinball_gengar" to "cobblemonminigames pinballgengar",
    )

    private var ticksInWorld = 0
    private var index = 0
    /**
     * Compared against ticksInWorld. Both start at 0, so only the warmup gates the first shot.
     */
    private var waitUntil = 0
    private var opened = false

    fun init() {
        if (!active) return
        MiniGamesArcade.LOGGER.info("Screen capture tour enabled")
        ClientTickEvent.CLIENT_POST.register(ClientTickEvent.Client { client -> tick(client) })
    }

    private fun tick(client: class_310) {
        // Ticks in menus or on a remote server return here and do not advance ticksInWorld.
        val player = client.field_1724 ?: return
        val server = client.method_1576() ?: return
        // Keep toasts out of the captures.
        client.method_1566().method_2000()
        ticksInWorld++
        if (ticksInWorld < WORLD_WARMUP_TICKS || ticksInWorld < waitUntil) return

        if (index >= shots.size) {
            MiniGamesArcade.LOGGER.info("Screen capture tour finished: ${shots.size} screenshots")
            client.method_1592()
            return
        }
        val (name, command) = shots[index]
        // Each shot takes two phases. Run the command at tick T, capture at T+50, then run the
        // next command at T+60. The first command runs at tick 100.
        if (!opened) {
            val uuid = player.method_5667()
            server.execute {
                // The server player is looked up by UUID on the server thread. If it is gone, no
                // command runs, yet the capture phase still follows.
                val serverPlayer = server.method_3760().method_14602(uuid) ?: return@execute
                server.method_3734().method_44252(serverPlayer.method_5671().method_9206(4), command)
            }
            // Give the screen time to open and draw.
            opened = true
            waitUntil = ticksInWorld + SCREEN_SETTLE_TICKS
            return
        }
        // Park the real cursor at the window origin before capturing.
        GLFW.glfwSetCursorPos(client.method_22683().method_4490(), 0.0, 0.0)
        class_318.method_22690(client.field_1697, "cmg_$name.png", client.method_1522()) { message ->
            MiniGamesArcade.LOGGER.info("Captured $name: ${message.string}")
        }
        // Clearing the screen lets the next command open its screen from nothing.
        client.method_1507(null)
        opened = false
        index++
        waitUntil = ticksInWorld + BETWEEN_SCREENS_TICKS
    }
}
