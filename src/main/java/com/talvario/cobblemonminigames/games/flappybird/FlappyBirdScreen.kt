/*
 * Client screen for a side-scrolling flapping game, in which the server owns all game logic and
 * this class only mirrors and draws it. Each FlappyBirdStatePacket passed to applyState overwrites
 * the mirrored fields wholesale, and rendering reads only those fields plus a local tick counter
 * used for blinking overlays. Input turns into start, flap or quit action codes sent back with
 * FlappyBirdActionPacket. A client-side coin check can open a timed no-coins dialog instead of
 * sending a start. Drawing happens in a fixed logical coordinate space that the viewport maps onto
 * the real window by translating and scaling.
 */
package com.talvario.cobblemonminigames.games.flappybird

import com.talvario.cobblemonminigames.client.sound.ArcadeSoundClient
import com.talvario.cobblemonminigames.client.ui.noCoinsDialogLines
import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.client.ui.notification.ArcadeNotificationManager
import com.talvario.cobblemonminigames.client.ui.screen.GameScreenSpec
import com.talvario.cobblemonminigames.client.ui.screen.GameWindowLayout
import com.talvario.cobblemonminigames.client.ui.widget.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.games.flappybird.network.FlappyBirdActionPacket
import com.talvario.cobblemonminigames.games.flappybird.network.FlappyBirdStatePacket
import dev.architectury.networking.NetworkManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_437
import net.minecraft.class_7833
import org.lwjgl.glfw.GLFW

// The window's coin slot shows the balance.
private val SCREEN_SPEC = GameScreenSpec(
    "flappybird",
    window = GameWindowLayout(
        256, 192, 8, 24,
        titlePlate = GameWindowLayout.Box(8, 4, 160, 16),
        coinSlot = GameWindowLayout.Box(176, 4, 72, 16),
    ),
)

/**
 * The fields from coins to message are a snapshot of the last server state and are only written by
 * applyState; the starting values are what gets drawn before the first packet arrives.
 */
@Environment(EnvType.CLIENT)
class FlappyBirdScreen : class_437(class_2561.method_43471("text.cobblemonminigames.flappybird.title")) {
    private var coins = 0L
    private var cost = 1
    private var score = 0
    private var payout = 0
    private var hiScore = 0
    private var state = FlappyBirdController.STATE_READY
    // posY, trailY and damageY are logical pixel rows, and obstacle1/obstacle2 pick
    // obstacle_1..obstacle_5 for values 1..5, with any other value drawing nothing.
    private var posY = 80
    private var speedY = 0
    private var scrollFg = 0
    private var scrollBg = 0
    private var obstacle1 = 0
    private var obstacle2 = 1
    private var timer = 5
    private var timerDelay = 10
    private var serverTick = 0
    private var trailY = 72
    private var damageY = 74
    private var damageRotation = 0
    private var message = "READY"
    // Counts client ticks on its own, independent of serverTick, so overlay blinking and the
    // no-coins timeout keep running even when packets stop.
    private var localTick = 0
    private val viewport: LogicalViewport = SCREEN_SPEC.createViewport()
    // Starts at minus the visible duration so that at localTick 0 the difference is already 80,
    // the dialog counts as expired, and nothing shows until showNoCoins runs.
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = false
    // Set just before a server-requested close so the close hook does not send a quit back for a
    // game the server already ended.
    private var closingFromServer = false
    // Lazy, so the dialog is built on its first render or click, and its body text takes the cost
    // value held at that moment.
    private val noCoinsDialog by lazy {
        ArcadeDialog(
            centerX = 120,
            centerY = 80,
            width = 160,
            height = 88,
            titleKey = null,
            bodyKeys = emptyList(),
            onClose = { noCoinsDismissed = true },
            bodyComponents = noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost),
        )
    }
    private var bgm: class_1109? = null
    private var bgmTrack: class_2960? = null

    // A message of "QUIT" closes the screen and skips the copy, so no other field from that packet
    // is applied.
    fun applyState(packet: FlappyBirdStatePacket) {
        if (packet.message == "QUIT") {
            closingFromServer = true
            // The close happens after the flag is set, because closing runs method_25432, which
            // checks the flag.
            field_22787?.method_1507(null)
            return
        }
        coins = packet.coins; cost = packet.cost; score = packet.score; payout = packet.payout
        hiScore = packet.hiScore; state = packet.state; posY = packet.posY; speedY = packet.speedY
        scrollFg = packet.scrollFg; scrollBg = packet.scrollBg; obstacle1 = packet.obstacle1; obstacle2 = packet.obstacle2
        timer = packet.timer; timerDelay = packet.timerDelay; serverTick = packet.tickCounter
        trailY = packet.trailY; damageY = packet.damageY; damageRotation = packet.damageRotation
        message = packet.message
        updateBgm()
    }

    override fun method_25426() {
        super.method_25426()
        updateBgm()
    }

    // Advances the local clock used by overlay frames and the no-coins timeout, once per client
    // tick.
    override fun method_25393() {
        localTick++
        updateBgm()
    }

    // Order matters here: the window frame is drawn in screen pixels, then every later draw call
    // uses logical coordinates under a translate-and-scale pose. Mouse coordinates are converted
    // before the pose is popped, notifications are drawn in plain screen space, and the dialog is
    // drawn last under the same transform so that it sits above everything.
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        SCREEN_SPEC.drawWindow(graphics, viewport, field_22789, field_22790, field_22785, coins = coins)
        SCREEN_SPEC.updateViewport(viewport, field_22789, field_22790)
        val scale = viewport.scale
        val originX = viewport.originX
        val originY = viewport.originY
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0F)
        graphics.method_51448().method_22905(scale, scale, 1F)

        // Only the scrolling layers and obstacles are clipped; the arcade screen frame drawn next
        // covers their edges.
        withGameClip(graphics, originX, originY, scale) {
            drawScrolled(graphics, BACKGROUND_TEXTURE, scrollBg)
            drawScrolled(graphics, FOREGROUND_BASE_TEXTURE, scrollFg)
            drawObstacle(graphics, obstacle1, 96)
            drawObstacle(graphics, obstacle2, 224)
        }

        graphics.method_25290(ARCADE_SCREEN_TEXTURE, 0, 0, 0F, 0F, SCREEN_SPEC.contentWidth, SCREEN_SPEC.contentHeight, 256, 160)
        graphics.method_25290(TOP_LEFT_TEXTURE, 0, 0, 0F, 0F, 64, 32, 64, 32)
        graphics.method_25290(BOTTOM_LEFT_TEXTURE, 0, 128, 0F, 0F, 64, 32, 64, 32)

        drawHud(graphics)
        drawActors(graphics)
        drawOverlay(graphics)
        val logicalMouseX = toLogicalX(mouseX)
        val logicalMouseY = toLogicalY(mouseY)
        graphics.method_51448().method_22909()
        ArcadeNotificationManager.render(graphics, field_22789, partialTick)

        if (shouldShowNoCoinsWindow()) {
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0F)
            graphics.method_51448().method_22905(scale, scale, 1F)
            noCoinsDialog.render(graphics, logicalMouseX, logicalMouseY, partialTick)
            graphics.method_51448().method_22909()
        }
    }

    // Empty so that no default background is painted behind the window drawn in method_25394.
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) = Unit

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any button other than 0 falls through to the default handling.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val logicalMouseX = toLogicalX(mouseX.toInt())
        val logicalMouseY = toLogicalY(mouseY.toInt())
        // An open dialog gets the click first; if it consumes the click, no flap is sent. Clicks
        // outside play never start a run.
        if (shouldShowNoCoinsWindow() && noCoinsDialog.mouseClicked(logicalMouseX, logicalMouseY)) return true
        if (state == FlappyBirdController.STATE_PLAYING) {
            sendAction(ACTION_FLAP)
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    // Escape and the configured quit key send a quit without closing the screen here; the screen
    // closes once applyState receives the server's QUIT.
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "flappybird"
        return when {
            keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(game, "quit", keyCode) -> {
                sendAction(ACTION_QUIT)
                true
            }
            KeybindsConfig.matches(game, "flap", keyCode) -> {
                // The same key flaps during play and otherwise tries to start a run, which
                // attemptStart may refuse.
                if (state == FlappyBirdController.STATE_PLAYING) sendAction(ACTION_FLAP) else attemptStart()
                true
            }
            else -> super.method_25404(keyCode, scanCode, modifiers)
        }
    }

    override fun method_25421(): Boolean = false

    override fun method_25422(): Boolean = false

    // Music is stopped first, and a quit goes to the server only when the player closed the screen
    // locally.
    override fun method_25432() {
        stopBgm()
        if (!closingFromServer) sendAction(ACTION_QUIT)
        super.method_25432()
    }

    private fun loopInstance(event: class_3414): class_1109 = ArcadeSoundClient.loopMusic(event, BGM_VOLUME)

    private fun updateBgm() {
        // Background music is disabled, so any running track is stopped once a sound manager is available.
        field_22787?.method_1483() ?: return
        stopBgm()
    }

    // Both fields are cleared even when no sound manager exists, so later calls start from an
    // empty state.
    private fun stopBgm() {
        bgm?.let { bgm -> field_22787?.method_1483()?.method_4870(bgm) }
        bgm = null
        bgmTrack = null
    }

    // Draws two copies 256 apart, so any scroll from 0 to 255 fills the width; for example, scroll
    // 100 draws at -100 and 156.
    private fun drawScrolled(graphics: class_332, texture: class_2960, scroll: Int) {
        val x = -scroll
        graphics.method_25290(texture, x, 0, 0F, 0F, 256, 160, 256, 160)
        graphics.method_25290(texture, x + 256, 0, 0F, 0F, 256, 160, 256, 160)
    }

    // Converts the logical clip rectangle to window pixels with the viewport origin and scale. For
    // example, with origin (10, 20) and scale 2 the clip becomes (24, 34) to (476, 326).
    private fun withGameClip(graphics: class_332, originX: Int, originY: Int, scale: Float, draw: () -> Unit) {
        val x1 = originX + (GAME_CLIP_X * scale).toInt()
        val y1 = originY + (GAME_CLIP_Y * scale).toInt()
        val x2 = originX + ((GAME_CLIP_X + GAME_CLIP_W) * scale).toInt()
        val y2 = originY + ((GAME_CLIP_Y + GAME_CLIP_H) * scale).toInt()
        graphics.method_44379(x1, y1, x2, y2)
        draw()
        graphics.method_44380()
    }

    // worldX is a position on a 256-wide loop; for example, 96 with scrollFg 120 gives
    // floorMod(-24, 256) = 232. A sprite whose x is past contentWidth minus 32 is drawn again at x
    // - 256 (here -24), so it enters smoothly from the left edge.
    private fun drawObstacle(graphics: class_332, obstacle: Int, worldX: Int) {
        if (obstacle !in 1..5) return
        val texture = OBSTACLE_TEXTURES[obstacle - 1]
        val x = floorMod(worldX - scrollFg, 256)
        graphics.method_25290(texture, x, 0, 0F, 0F, 32, 160, 32, 160)
        if (x > SCREEN_SPEC.contentWidth - 32) graphics.method_25290(texture, x - 256, 0, 0F, 0F, 32, 160, 32, 160)
    }

    private fun drawHud(graphics: class_332) {
        graphics.method_25290(FLAP_TEXTURE, 188, 16, 0F, 0F, 32, 8, 32, 8)
        graphics.method_25290(SCORE_TEXTURE, 48, 122, 0F, 0F, 64, 32, 64, 32)
        graphics.method_25290(SCORE_ALTERNATE_TEXTURE, 128, 122, 0F, 0F, 64, 32, 64, 32)
        // Scores are clamped so they fit the four digit cells.
        drawDigits(graphics, score.coerceIn(0, 9999), 68, 136, 4)
        drawDigits(graphics, hiScore.coerceIn(0, 9999), 148, 136, 4)
    }

    private fun drawActors(graphics: class_332) {
        // Stop and rotation states draw the damage sprite, game over and hi score draw no actor,
        // and every other state draws the flying sprite.
        when (state) {
            FlappyBirdController.STATE_STOP, FlappyBirdController.STATE_ROTATION -> drawDamage(graphics)
            FlappyBirdController.STATE_GAME_OVER, FlappyBirdController.STATE_HI_SCORE -> return
            else -> {
                if (state == FlappyBirdController.STATE_PLAYING) {
                    // Changes frame every 5 server ticks across 8 frames of 32 pixels; for
                    // example, tick 37 gives frame 7, at v = 224 of the 256-tall sheet.
                    val trailFrame = (serverTick / 5) % 8
                    graphics.method_25290(TRAIL_TEXTURE, 8, trailY - 16, 0F, (trailFrame * 32).toFloat(), 32, 32, 32, 256)
                }
                // Cycles frames 1,2,1,0 every 10 ticks; for example, tick 25 gives index 2, frame
                // 1, at v = 64. The ready state holds frame 0.
                val butterfreeFrame = if (state == FlappyBirdController.STATE_READY) 0 else intArrayOf(1, 2, 1, 0)[(serverTick / 10) % 4]
                graphics.method_25290(BUTTERFREE_TEXTURE, 3, posY - 38, 0F, (butterfreeFrame * 64).toFloat(), 64, 64, 64, 192)
            }
        }
    }

    // Frames flicker every 2 ticks while stopped and every 20 while rotating. The pose is moved to
    // (35, damageY) and the 64-pixel sprite is drawn at -32,-32, so any rotation turns it about
    // its centre.
    private fun drawDamage(graphics: class_332) {
        val frame = if (state == FlappyBirdController.STATE_ROTATION) (serverTick / 20) % 2 else (serverTick / 2) % 2
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(35F, damageY.toFloat(), 0F)
        if (state == FlappyBirdController.STATE_ROTATION) graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(damageRotation.toFloat()))
        graphics.method_25290(DAMAGE_TEXTURE, -32, -32, 0F, (frame * 64).toFloat(), 64, 64, 64, 128)
        graphics.method_51448().method_22909()
    }

    // Countdown timer values 4, 3 and 2 show 3, 2 and 1, and a timer of 1 shows the start image.
    // Other timer values, and states not listed, draw no overlay.
    private fun drawOverlay(graphics: class_332) {
        val texture = when {
            state == FlappyBirdController.STATE_READY -> START_TEXTURE
            state == FlappyBirdController.STATE_COUNTDOWN && timer == 4 -> COUNTDOWN_3_TEXTURE
            state == FlappyBirdController.STATE_COUNTDOWN && timer == 3 -> COUNTDOWN_2_TEXTURE
            state == FlappyBirdController.STATE_COUNTDOWN && timer == 2 -> COUNTDOWN_1_TEXTURE
            state == FlappyBirdController.STATE_COUNTDOWN && timer == 1 -> START_TEXTURE
            state == FlappyBirdController.STATE_GAME_OVER -> GAME_OVER_TEXTURE
            state == FlappyBirdController.STATE_HI_SCORE -> HIGH_SCORE_TEXTURE
            else -> return
        }
        // Alternates between the two 32-pixel rows of the 64-tall sheet every 10 local ticks.
        val frame = (localTick / 10) % 2
        graphics.method_25290(texture, 88, 64, 0F, (frame * 32).toFloat(), 64, 32, 64, 64)
    }

    // Pads with zeros and then keeps the last count characters; for example, 42 with count 4
    // becomes "0042". Glyphs are 6 pixels apart, and digit d is read at v = d × 16.
    private fun drawDigits(graphics: class_332, value: Int, x: Int, y: Int, count: Int) {
        value.toString().padStart(count, '0').takeLast(count).forEachIndexed { index, char ->
            val digit = char.digitToIntOrNull() ?: 0
            graphics.method_25290(DIGITS_TEXTURE, x + index * 6, y, 0F, (digit * 16).toFloat(), 8, 16, 8, 160)
        }
    }

    // After game over or a new high score, a start is accepted only once the server's timerDelay
    // reaches zero, so a flap pressed during that delay is ignored.
    private fun canStartRun() = state == FlappyBirdController.STATE_READY || (state == FlappyBirdController.STATE_GAME_OVER && timerDelay <= 0) || (state == FlappyBirdController.STATE_HI_SCORE && timerDelay <= 0)

    private fun attemptStart() {
        if (!canStartRun()) return
        // The coin check uses the last balance and cost received from the server; when short, the
        // dialog opens and no start is sent.
        if (canStartRun() && coins < cost) {
            showNoCoins()
            return
        }
        sendAction(ACTION_START)
    }

    private fun showNoCoins() {
        // Returning early while the dialog is visible keeps repeated presses from restarting its
        // 80-tick timer.
        if (shouldShowNoCoinsWindow()) return
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    // Visible until the player closes it or 80 local ticks pass since it was opened, whichever
    // comes first.
    private fun shouldShowNoCoinsWindow(): Boolean = !noCoinsDismissed && !noCoinsExpired()

    private fun noCoinsExpired(): Boolean = localTick - noCoinsShownTick >= NO_COINS_VISIBLE_TICKS

    private fun toLogicalX(screenX: Int): Int = viewport.toLogicalX(screenX)

    private fun toLogicalY(screenY: Int): Int = viewport.toLogicalY(screenY)

    private fun sendAction(action: Int) = NetworkManager.sendToServer(FlappyBirdActionPacket(action))

    // Unlike %, always returns a value in 0 until mod for positive mod; for example, -30 gives
    // 226.
    private fun floorMod(value: Int, mod: Int): Int = ((value % mod) + mod) % mod

    // The action codes are the integers carried by FlappyBirdActionPacket. The clip constants are
    // logical pixels, and NO_COINS_VISIBLE_TICKS counts client ticks.
    companion object {
        private const val ACTION_START = 0
        private const val ACTION_FLAP = 1
        private const val ACTION_QUIT = 2
        private const val GAME_CLIP_X = 7
        private const val GAME_CLIP_Y = 7
        private const val GAME_CLIP_W = 226
        private const val GAME_CLIP_H = 146
        private const val NO_COINS_VISIBLE_TICKS = 80
        private const val BGM_VOLUME = 0.45f
        private const val BACKGROUND_MUSIC_ENABLED = false

        private val BACKGROUND_TEXTURE = texture("background.png")
        private val FOREGROUND_BASE_TEXTURE = texture("foreground_base.png")
        private val ARCADE_SCREEN_TEXTURE = texture("arcade_screen.png")
        private val TOP_LEFT_TEXTURE = texture("top_left.png")
        private val BOTTOM_LEFT_TEXTURE = texture("bottom_left.png")
        private val BUTTERFREE_TEXTURE = texture("butterfree.png")
        private val TRAIL_TEXTURE = texture("trail.png")
        private val DAMAGE_TEXTURE = texture("damage.png")
        private val START_TEXTURE = texture("start.png")
        private val GAME_OVER_TEXTURE = texture("game_over.png")
        private val HIGH_SCORE_TEXTURE = texture("high_score.png")
        private val COUNTDOWN_1_TEXTURE = texture("countdown_1.png")
        private val COUNTDOWN_2_TEXTURE = texture("countdown_2.png")
        private val COUNTDOWN_3_TEXTURE = texture("countdown_3.png")
        private val FLAP_TEXTURE = texture("flap.png")
        private val SCORE_TEXTURE = texture("score.png")
        private val SCORE_ALTERNATE_TEXTURE = texture("score_alternate.png")
        private val DIGITS_TEXTURE = texture("digits.png")
        /**
         * Indexed by obstacle value minus one, which drawObstacle guards with its 1..5 range
         * check.
         */
        private val OBSTACLE_TEXTURES = arrayOf(
            texture("obstacle_1.png"), texture("obstacle_2.png"), texture("obstacle_3.png"),
            texture("obstacle_4.png"), texture("obstacle_5.png"),
        )

        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.flappybird.no_coins.1",
            "text.cobblemonminigames.flappybird.no_coins.2",
        )

        /**
         * Resolves each file name through the shared screen spec.
         */
        private fun texture(fileName: String) = SCREEN_SPEC.texture(fileName)
    }
}
