// Stand-in host launcher (plays Minecraft 1.21.1 with Fabric Loader): reads fabric.mod.json, runs the mod's entry
// points, starts the integrated server with one player and a headless client (or only a dedicated server, which
// the player can join), and drives them from input lines (standard input in main(), Launcher.input(...) in tests).
package standin

import com.google.gson.JsonParser
import com.mojang.authlib.GameProfile
import dev.architectury.event.events.client.ClientTickEvent
import dev.architectury.event.events.common.CommandRegistrationEvent
import dev.architectury.event.events.common.LifecycleEvent
import dev.architectury.event.events.common.PlayerEvent
import dev.architectury.event.events.common.TickEvent
import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.UUID
import net.minecraft.class_1132
import net.minecraft.class_1799
import net.minecraft.class_2170
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_746
import net.minecraft.class_7157
import net.minecraft.class_7923
import net.minecraft.class_9334
import net.minecraft.server.MinecraftServer
import org.lwjgl.glfw.GLFW

object Launcher {
    private const val MOD_ID = "cobblemonminigames"

    lateinit var player: class_3222
        private set
    lateinit var server: MinecraftServer
        private set
    lateinit var client: class_310
        private set
    private lateinit var world: class_3218
    private lateinit var runDir: File
    private var started = false
    private var dedicated = false
    private var quit = false

    /** True once `quit` ran or the client asked to stop (scheduleStop). */
    internal val stopped: Boolean
        get() = quit || (!dedicated && client.standinStopRequested())

    /** Starts the host once per JVM; later calls return at once. */
    fun start(runDir: File = File("run"), dedicated: Boolean = false) {
        if (started) return
        started = true
        this.runDir = runDir
        this.dedicated = dedicated
        runDir.mkdirs()
        // The mod's log goes to standard output at info level, also under `mvn -q exec:java` (in-process, Maven's level).
        System.setProperty("org.slf4j.simpleLogger.logFile", System.getProperty("org.slf4j.simpleLogger.logFile") ?: "System.out")
        System.setProperty("org.slf4j.simpleLogger.log.$MOD_ID", System.getProperty("org.slf4j.simpleLogger.log.$MOD_ID") ?: "info")
        Platform.standinSetGameFolder(runDir.toPath())
        Platform.standinSetEnvironment(if (dedicated) Env.SERVER else Env.CLIENT)

        // Fabric runs the entry points while the game itself starts up: main first, then client.
        if (!dedicated) client = class_310.standinCreate(runDir, 640, 360)
        val entrypoints = Launcher::class.java.classLoader.getResourceAsStream("fabric.mod.json")!!
            .reader().use { JsonParser.parseReader(it) }.asJsonObject.getAsJsonObject("entrypoints")
        runEntrypoints(entrypoints.getAsJsonArray("main"))
        if (!dedicated) runEntrypoints(entrypoints.getAsJsonArray("client"))

        // The server: commands are registered when its command manager is built, recipes come from the data
        // folder, then SERVER_STARTED fires before anyone joins.
        server = if (dedicated) MinecraftServer() else class_1132()
        world = server.method_30002()
        val environment = if (dedicated) class_2170.class_5364.field_25420 else class_2170.class_5364.field_25421
        CommandRegistrationEvent.EVENT.standinListeners().forEach {
            it.register(server.method_3734().method_9235(), object : class_7157 {}, environment)
        }
        server.method_3772().standinLoad()
        LifecycleEvent.SERVER_STARTED.standinListeners().forEach { it.stateChanged(server) }

        if (!dedicated) {
            join()
            client.standinSetServer(server as class_1132)
            client.field_1724 = class_746(player.method_7334())
        }
        drain()
    }

    /** One input line: /command, tick N, key NAME, click X Y, scroll X Y A, use ID, useitem ID, inv, screen, shot FILE,
     * packets on|off, join, quit. Client and server task queues are drained afterwards, then a frame is rendered. */
    fun input(line: String) {
        check(started) { "Launcher.start() first" }
        val words = line.trim().split(Regex("\\s+"))
        when (words[0]) {
            "" -> return
            "tick" -> repeat(words.getOrNull(1)?.toInt() ?: 1) { tick() }
            "key" -> clientOnly().standinKey(GLFW::class.java.getField("GLFW_KEY_" + words[1].uppercase()).getInt(null))
            "click" -> clientOnly().standinClick(words[1].toDouble(), words[2].toDouble())
            "scroll" -> clientOnly().standinScroll(words[1].toDouble(), words[2].toDouble(), words[3].toDouble())
            "use" -> use(words[1])
            "useitem" -> useItem(words[1])
            "inv" -> inventory()
            "screen" -> screen()
            "shot" -> shot(words[1])
            "packets" -> NetworkManager.standinPrintPackets(words[1] == "on")
            "join" -> join()
            "quit" -> quit()
            else -> {
                require(line.startsWith("/")) { "Unknown input line: $line" }
                val source = if (dedicated) server.method_3739() else player.method_5671()
                // Commands run synchronously within this input line. The source is the player's,
                // or the server's own on a dedicated server.
                server.method_3734().standinExecute(source, line.trim().substring(1))
            }
        }
        drain()
        if (!dedicated && !quit) client.standinRenderFrame()
    }

    /** The one player (permission level 4) joins: in the player list, connected to receive packets. */
    private fun join() {
        check(!::player.isInitialized) { "Player has already joined" }
        player = class_3222(server, GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".toByteArray()), "Player"))
        player.standinSetPermissionLevel(4)
        server.method_3760().standinAdd(player)
        NetworkManager.standinConnect(player)
    }

    /**
     * Each entry is called as a no-argument method on the class's INSTANCE field, so only Kotlin
     * objects work here. Fabric also accepts plain classes that implement its initializer
     * interfaces.
     */
    private fun runEntrypoints(entries: com.google.gson.JsonArray?) {
        for (entry in entries ?: return) {
            val value = if (entry.isJsonObject) entry.asJsonObject["value"].asString else entry.asString
            val (className, function) = value.split("::")
            val type = Class.forName(className)
            try {
                type.getMethod(function).invoke(type.getField("INSTANCE").get(null))
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
    }

    /**
     * Time moves only when a tick line arrives, not about 20 times a second as in the running
     * game. One tick sets the world time one higher, runs the server's post-tick listeners and
     * drains. Then the client does the same and a frame is rendered.
     */
    private fun tick() {
        world.method_29959(world.method_8532() + 1)
        TickEvent.SERVER_POST.standinListeners().forEach { it.tick(server) }
        drain()
        if (dedicated) return
        client.standinTick()
        ClientTickEvent.CLIENT_POST.standinListeners().forEach { it.tick(client) }
        drain()
        client.standinRenderFrame()
    }

    /** Runs both task queues until no payload crossed between them (handlers queue their work on the receiving side). */
    private fun drain() {
        // Payloads cross at once in memory, not over a connection. The loop repeats while a pass
        // delivered any, because a task queued by a handler can send a reply that must be handled
        // in turn.
        do {
            val delivered = NetworkManager.standinDelivered()
            server.standinRunTasks()
            if (!dedicated) client.standinRunTasks()
        } while (delivered != NetworkManager.standinDelivered())
    }

    private fun clientOnly(): class_310 {
        check(!dedicated) { "No client on a dedicated server" }
        return client
    }

    private fun id(name: String): class_2960 =
        if (':' in name) class_2960.method_60654(name) else class_2960.method_60655(MOD_ID, name)

    /** Places the block two blocks in front of the player (unless it is already there) and right-clicks it. */
    private fun use(blockId: String) {
        clientOnly()
        val block = class_7923.field_41175.method_10223(id(blockId))
        require(class_7923.field_41175.method_10221(block) == id(blockId)) { "Unknown block $blockId" }
        val pos: class_2338 = player.standinBlockInFront(2)
        if (!world.method_8320(pos).method_27852(block)) {
            // Another block standing there is broken first, as a player would before placing.
            if (!world.method_8320(pos).method_27852(class_2246.field_10124)) world.standinBreakBlock(player, pos)
            world.standinPlaceBlock(player, block, pos)
        }
        world.standinUseBlock(player, pos)
    }

    private fun useItem(itemId: String) {
        clientOnly()
        val item = class_7923.field_41178.method_10223(id(itemId))
        require(class_7923.field_41178.method_10221(item) == id(itemId)) { "Unknown item $itemId" }
        // Unless already held, the item goes into the first empty hotbar slot, which is selected; nothing held is lost.
        val inventory = player.method_31548()
        if (inventory.method_7391().method_7909() != item) {
            (0 until 9).firstOrNull { inventory.field_7547[it].method_7960() }?.let { inventory.field_7545 = it }
            inventory.standinSetMainHand(class_1799(item))
        }
        world.standinUseItem(player)
    }

    private fun inventory() {
        val inventory = player.method_31548()
        (inventory.field_7547 + inventory.field_7544).forEachIndexed { slot, stack ->
            if (!stack.method_7960()) {
                val data = stack.method_57825(class_9334.field_49628, null)?.method_57461() ?: ""
                HostOutput.print("inv", "$slot: ${stack.method_7947()} x ${class_7923.field_41178.method_10221(stack.method_7909())} $data".trim())
            }
        }
    }

    private fun screen() {
        val screen = clientOnly().field_1755
        HostOutput.print("screen", screen?.javaClass?.simpleName ?: "none")
        client.standinDrawnText().forEach { HostOutput.print("screen", "  $it") }
    }

    private fun shot(name: String) {
        val file = File(name).takeIf { it.isAbsolute } ?: File(File(runDir, "screenshots"), name)
        clientOnly().standinWritePng(file)
        HostOutput.print("system", "Saved screenshot as $file")
    }

    private fun quit() {
        if (!dedicated) {
            // The open screen closes while still connected, so its own quit reaches the server.
            client.method_1507(null)
            drain()
        }
        if (::player.isInitialized) {
            PlayerEvent.PLAYER_QUIT.standinListeners().forEach { it.quit(player) }
            server.method_3760().standinRemove(player)
            NetworkManager.standinDisconnect()
        }
        if (!dedicated) client.field_1724 = null
        quit = true
    }
}

fun main(args: Array<String>) {
    val dedicated = "--server" in args || System.getProperty("standin.server") != null
    Launcher.start(args.firstOrNull { !it.startsWith("--") }?.let(::File) ?: File("run"), dedicated)
    val tour = !dedicated && System.getProperty("cobblemonminigames.screenshots") != null
    if (tour) {
        while (!Launcher.stopped) Launcher.input("tick 1")
        return
    }
    val stdin = System.`in`.bufferedReader()
    while (!Launcher.stopped) {
        val line = stdin.readLine() ?: break
        try {
            Launcher.input(line)
        } catch (e: Exception) {
            HostOutput.print("error", "$line: $e")
        }
    }
}
