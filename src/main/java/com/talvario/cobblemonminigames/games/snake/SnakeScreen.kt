/*
 * Client-side screen for the snake minigame that mirrors game state owned by the server and sends
 * the player's actions back to it. Each SnakeStatePacket passed to applyState overwrites the local
 * copy of coins, score, snake segments and berry, and render reads only that copy. Key presses
 * become SnakeActionPacket messages for start, direction or quit. localTick, advanced once per
 * tick override, times the direction resend throttle, the game-over input lock, the no-coins
 * dialog and the banner animation. serverTick, copied from the packet, drives the sprite animation
 * of the snake.
 */
package com.talvario.cobblemonminigames.games.snake

import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.client.ui.noCoinsDialogLines
import com.talvario.cobblemonminigames.client.ui.notification.ArcadeNotificationManager
import com.talvario.cobblemonminigames.client.ui.screen.GameScreenSpec
import com.talvario.cobblemonminigames.client.ui.widget.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.games.snake.network.SnakeActionPacket
import com.talvario.cobblemonminigames.games.snake.network.SnakeStatePacket
import dev.architectury.networking.NetworkManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1113
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_437
import net.minecraft.class_5819
import org.lwjgl.glfw.GLFW

private val SCREEN_SPEC = GameScreenSpec("snake")

@Environment(EnvType.CLIENT)
class SnakeScreen : class_437(class_2561.method_43471("text.cobblemonminigames.snake.title")) {
    private var coins = 0L
    private var cost = 1
    private var score = 0
    private var payout = 0
    private var running = false
    private var gameOver = false
    private var direction = SnakeController.DOWN
    private var serverPendingDirection = SnakeController.DOWN
    private var moveProgress = 0
    private var berryX = 0
    private var berryY = 0
    private var berryVariant = 0
    // Placeholder snake shown before the first state packet arrives: three segments in column 4,
    // head at row 3, all facing down.
    private var snakeX = listOf(4, 4, 4)
    private var snakeY = listOf(3, 2, 1)
    private var segmentDirections = listOf(SnakeController.DOWN, SnakeController.DOWN, SnakeController.DOWN)
    private var bodyVariants = listOf(3, 0, 1)
    private var serverTick = 0
    private var message = "READY"
    private var localTick = 0
    private val viewport: LogicalViewport = SCREEN_SPEC.createViewport()
    // Starts a full visible period in the past, so noCoinsExpired is already true at localTick 0
    // (0 - (-80) = 80 >= 80) and the dialog stays hidden.
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = false
    private var lastSentDirection = direction
    private var desiredDirection = direction
    // Set to minus the throttle window so the first direction packet is never throttled.
    private var lastDirectionSentTick = -DIRECTION_RESEND_TICKS
    private var gameOverLockUntilTick = -1
    private var closingFromServer = false
    private var bgm: class_1109? = null
    private var bgmTrack: class_2960? = null
    // Built lazily on first access, so its text lines use the cost value that is current at that
    // moment.
    private val noCoinsDialog by lazy {
        ArcadeDialog(
            120,
            80,
            160,
            88,
            null,
            emptyList(),
            { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost)
        )
    }

    // Replaces the whole local state with the server's. A QUIT message instead closes the screen,
    // and sets closingFromServer so the close handler does not send a quit back.
    fun applyState(packet: SnakeStatePacket) {
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }

        val previousGameOver = gameOver
        coins = packet.coins
        cost = packet.cost
        score = packet.score
        payout = packet.payout
        running = packet.running
        gameOver = packet.gameOver
        direction = packet.direction
        serverPendingDirection = packet.pendingDirection
        // A newer desired direction is kept only while a game is running and the server has not
        // yet adopted it. That lets the tick handler keep resending it, and otherwise the screen
        // resyncs to the server's direction.
        if (!running || gameOver || direction == desiredDirection) {
            desiredDirection = direction
            lastSentDirection = direction
        }
        moveProgress = packet.moveProgress
        berryX = packet.berryX
        berryY = packet.berryY
        berryVariant = packet.berryVariant
        snakeX = packet.snakeX
        snakeY = packet.snakeY
        segmentDirections = packet.segmentDirections
        bodyVariants = packet.bodyVariants
        serverTick = packet.tickCounter
        message = packet.message
        // The input lock starts only on the transition into game over. Later packets that still
        // report gameOver do not extend it.
        if (gameOver && !previousGameOver) {
            gameOverLockUntilTick = localTick + GAME_OVER_LOCK_TICKS
        }
        updateBgm()
    }

    override fun method_25426() {
        super.method_25426()
        updateBgm()
    }

    override fun method_25393() {
        localTick++
        updateBgm()
        // Resends only while the server has neither applied nor queued the wanted direction.
        // sendDirectionPacket then limits repeats to one every DIRECTION_RESEND_TICKS.
        if (running && desiredDirection != direction && desiredDirection != serverPendingDirection && localTick - lastDirectionSentTick >= DIRECTION_RESEND_TICKS) {
            sendDirectionPacket(desiredDirection)
        }
    }

    // Game content is drawn in logical coordinates under a translate and scale taken from the
    // viewport. The matrix is popped before notifications so they draw in screen space. It is then
    // pushed again with the same transform so the dialog shares the logical space of the mouse
    // coordinates.
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        SCREEN_SPEC.drawWindow(graphics, viewport, field_22789, field_22790, field_22785)
        SCREEN_SPEC.updateViewport(viewport, field_22789, field_22790)
        val scale = viewport.scale
        val originX = viewport.originX
        val originY = viewport.originY
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)
        graphics.method_25290(BACKGROUND_TEXTURE, 0, 0, 0f, 0f, SCREEN_SPEC.contentWidth, SCREEN_SPEC.contentHeight, SCREEN_SPEC.contentWidth, SCREEN_SPEC.contentHeight)
        graphics.method_25290(MENU_TEXTURE, 8, 8, 0f, 0f, 64, 32, 64, 32)
        // Clamped to the digit counts drawn: coins to 4 digits, score to 2.
        drawDigits(graphics, coins.coerceIn(0, 9999).toInt(), 17, 6, 4)
        drawDigits(graphics, score.coerceIn(0, 99), 22, 22, 2)
        drawBerry(graphics)
        drawSnake(graphics)
        if (!running && !gameOver) drawBanner(graphics, START_TEXTURE, 120, 120)
        if (gameOver) drawBanner(graphics, GAME_OVER_TEXTURE, 120, 80)
        val logicalMouseX = toLogicalX(mouseX)
        val logicalMouseY = toLogicalY(mouseY)
        graphics.method_51448().method_22909()
        ArcadeNotificationManager.render(graphics, field_22789, delta)
        if (shouldShowNoCoinsWindow()) {
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
            graphics.method_51448().method_22905(scale, scale, 1f)
            noCoinsDialog.render(graphics, logicalMouseX, logicalMouseY, delta)
            graphics.method_51448().method_22909()
        }
    }

    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Intentionally empty; the window frame is drawn in method_25394.
    }

    // Only left clicks reach the no-coins dialog, and a click it consumes is not passed on.
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val logicalMouseX = toLogicalX(mouseX.toInt())
        val logicalMouseY = toLogicalY(mouseY.toInt())
        if (shouldShowNoCoinsWindow() && noCoinsDialog.mouseClicked(logicalMouseX, logicalMouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }

    // Quit, including Escape, only sends a request to the server. The screen closes when the
    // server answers with a QUIT state.
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "snake"
        when {
            keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(game, "quit", keyCode) -> sendAction(ACTION_QUIT)
            KeybindsConfig.matches(game, "up", keyCode) -> sendDirection(SnakeController.UP)
            KeybindsConfig.matches(game, "down", keyCode) -> sendDirection(SnakeController.DOWN)
            KeybindsConfig.matches(game, "left", keyCode) -> sendDirection(SnakeController.LEFT)
            KeybindsConfig.matches(game, "right", keyCode) -> sendDirection(SnakeController.RIGHT)
            KeybindsConfig.matches(game, "start", keyCode) -> attemptStart()
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
        return true
    }

    override fun method_25421(): Boolean = false

    override fun method_25422(): Boolean = false

    // Stops music, then sends a quit unless this close was caused by the server's QUIT message.
    override fun method_25432() {
        stopBgm()
        if (!closingFromServer) sendAction(ACTION_QUIT)
        super.method_25432()
    }

    // Iterates from tail to head, so the head is drawn last and overlaps the body. Each segment is
    // shifted along its own direction by moveProgress * 2 pixels. For example, with x = 4, RIGHT
    // and moveProgress 3, cx = 56 + 64 + 6 = 126. Missing y or direction entries fall back to 0 or
    // the current direction.
    private fun drawSnake(graphics: class_332) {
        for (index in snakeX.indices.reversed()) {
            val x = snakeX[index]
            val y = snakeY.getOrElse(index) { 0 }
            val elementDirection = segmentDirections.getOrElse(index) { direction }
            val cx = GRID_X + x * CELL + dx(elementDirection) * moveProgress * 2
            val cy = GRID_Y + y * CELL + dy(elementDirection) * moveProgress * 2
            if (index == 0) {
                val frame = headFrame(elementDirection)
                // The 16x32 sprite is centred horizontally on cx and spans cy - 16 to cy + 16. The
                // head sheet is 256 tall, which gives eight 32-pixel frames selected by headFrame.
                graphics.method_25290(ONIX_HEAD_TEXTURE, cx - CELL / 2, cy - CELL, 0f, (frame * 32).toFloat(), 16, 32, 16, 256)
            } else {
                val variant = bodyVariants.getOrElse(index) { 0 }.coerceIn(0, BODY_TEXTURES.lastIndex)
                // Alternates between the two frames of the 64-pixel body sheet every 15 server
                // ticks.
                val bodyFrame = if ((serverTick / 15) % 2 == 0) 0 else 1
                graphics.method_25290(BODY_TEXTURES[variant], cx - CELL / 2, cy - CELL, 0f, (bodyFrame * 32).toFloat(), 16, 32, 16, 64)
            }
        }
    }

    private fun drawBerry(graphics: class_332) {
        // While idle, the berry is hidden unless the server's message is "START".
        if (!running && !gameOver && message != "START") return
        val cx = GRID_X + berryX * CELL
        val cy = GRID_Y + berryY * CELL
        graphics.method_25290(BERRY_TEXTURES[berryVariant.coerceIn(0, BERRY_TEXTURES.lastIndex)], cx - CELL / 2, cy - CELL, 0f, 0f, 16, 32, 16, 32)
    }

    // Zero-pads, then keeps the last count digits. For example, 7 with count 2 becomes "07". Each
    // digit selects a 16-pixel frame from a 160-tall sheet of ten, and digits sit 5 pixels apart.
    private fun drawDigits(graphics: class_332, value: Int, x: Int, y: Int, count: Int) {
        val text = value.toString().padStart(count, '0').takeLast(count)
        text.forEachIndexed { index, digit ->
            val frame = digit.digitToIntOrNull() ?: 0
            graphics.method_25290(DIGITS_TEXTURE, x + index * 5, y, 0f, (frame * 16).toFloat(), 8, 16, 8, 160)
        }
    }

    private fun drawBanner(graphics: class_332, texture: class_2960, centerX: Int, centerY: Int) {
        // Toggles between the two 32-pixel frames every 10 local ticks. The 64x32 banner is
        // centred on the given point.
        val frame = (localTick / 10) % 2
        graphics.method_25290(texture, centerX - 32, centerY - 16, 0f, (frame * 32).toFloat(), 64, 32, 64, 64)
    }

    // Ignored during the game-over lock. A start without enough coins opens the dialog instead of
    // contacting the server.
    private fun attemptStart() {
        if (gameOver && localTick < gameOverLockUntilTick) return
        if (!running && coins < cost) {
            showNoCoins()
            return
        }
        sendAction(ACTION_START)
    }

    // Does not restart the timer while the dialog is already visible.
    private fun showNoCoins() {
        if (shouldShowNoCoinsWindow()) return
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    // The dialog is visible until it is dismissed or NO_COINS_VISIBLE_TICKS have passed since
    // showNoCoins.
    private fun shouldShowNoCoinsWindow(): Boolean = !noCoinsDismissed && !noCoinsExpired()

    private fun noCoinsExpired(): Boolean = localTick - noCoinsShownTick >= NO_COINS_VISIBLE_TICKS

    private fun toLogicalX(screenX: Int): Int = viewport.toLogicalX(screenX)

    private fun toLogicalY(screenY: Int): Int = viewport.toLogicalY(screenY)

    // Two frames per direction, and the second is chosen on odd 15-tick server intervals. For
    // example, LEFT at serverTick 20 gives 20/15 = 1, so frame 6 + 1 = 7, which is drawn from v =
    // 224.
    private fun headFrame(direction: Int): Int {
        val base = when (direction) {
            SnakeController.DOWN -> 0
            SnakeController.UP -> 2
            SnakeController.RIGHT -> 4
            SnakeController.LEFT -> 6
            else -> 0
        }
        return base + if ((serverTick / 15) % 2 == 0) 0 else 1
    }

    // Screen-space unit step: right is +x, and up is -y.
    private fun dx(direction: Int): Int = when (direction) {
        SnakeController.RIGHT -> 1
        SnakeController.LEFT -> -1
        else -> 0
    }

    private fun dy(direction: Int): Int = when (direction) {
        SnakeController.UP -> -1
        SnakeController.DOWN -> 1
        else -> 0
    }

    private fun sendAction(action: Int, value: Int = 0) {
        NetworkManager.sendToServer(SnakeActionPacket(action, value))
    }

    // Records the wanted direction even if the packet is throttled, so the tick handler can resend
    // it later.
    private fun sendDirection(direction: Int) {
        if (!running || direction == desiredDirection) return
        desiredDirection = direction
        sendDirectionPacket(direction)
    }

    // Drops a repeat of the same direction within DIRECTION_RESEND_TICKS. For example, after a
    // send at tick 10, a repeat at tick 11 is dropped, while one at tick 13 goes out.
    private fun sendDirectionPacket(direction: Int) {
        if (direction == lastSentDirection && localTick - lastDirectionSentTick < DIRECTION_RESEND_TICKS) return
        lastSentDirection = direction
        lastDirectionSentTick = localTick
        sendAction(ACTION_DIRECTION, direction)
    }

    // Returns early when the client or its sound manager is null, otherwise calls stopBgm.
    private fun updateBgm() {
        field_22787?.method_1483() ?: return
        stopBgm()
    }

    private fun stopBgm() {
        // Releases the tracked sound through the client's sound manager, then clears both tracking
        // fields.
        bgm?.let { field_22787?.method_1483()?.method_4870(it) }
        bgm = null
        bgmTrack = null
    }

    private fun loopInstance(event: class_3414): class_1109 =
        class_1109(
            event.method_14833(),
            class_3419.field_15253,
            BGM_VOLUME,
            1f,
            class_5819.method_43047(),
            true,
            0,
            class_1113.class_1114.field_5478,
            0.0,
            0.0,
            0.0,
            true
        )

    companion object {
        private val BACKGROUND_TEXTURE = texture("background.png")
        private val MENU_TEXTURE = texture("menu.png")
        private val DIGITS_TEXTURE = texture("digits.png")
        private val ONIX_HEAD_TEXTURE = texture("onix_head.png")
        private val BODY_TEXTURES = arrayOf(
            texture("onix_body_0.png"),
            texture("onix_body_1.png"),
            texture("onix_body_2.png"),
            texture("onix_body_3.png")
        )
        private val BERRY_TEXTURES = arrayOf(texture("berry_0.png"), texture("berry_1.png"), texture("berry_2.png"))
        private val START_TEXTURE = texture("start.png")
        private val GAME_OVER_TEXTURE = texture("game_over.png")
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.snake.no_coins.1",
            "text.cobblemonminigames.snake.no_coins.2"
        )

        private const val GRID_X = 56
        private const val GRID_Y = 16
        private const val CELL = 16
        // Action codes sent as the first value of SnakeActionPacket. A direction action carries
        // the SnakeController direction as its value.
        private const val ACTION_START = 0
        private const val ACTION_DIRECTION = 1
        private const val ACTION_QUIT = 3
        private const val BGM_VOLUME = 0.45f
        // Both 80-tick windows are measured in localTick.
        private const val GAME_OVER_LOCK_TICKS = 80
        private const val NO_COINS_VISIBLE_TICKS = 80
        private const val DIRECTION_RESEND_TICKS = 3
        private const val BACKGROUND_MUSIC_ENABLED = false

        // Resolves a file name through the shared "snake" GameScreenSpec.
        private fun texture(fileName: String): class_2960 = SCREEN_SPEC.texture(fileName)
    }
}
