/*
 * Draws the client side of a block-stacking arcade game and forwards the player's input to the
 * server. The server pushes whole state snapshots through applyState, which overwrite this
 * screen's fields. The render pass reads only those fields, plus a local tick counter, to paint
 * the board, prizes, sprites and overlays in a scaled logical coordinate space. Keys and left
 * clicks become action codes, chosen by the current state and sent as BlockStackerActionPacket,
 * and the screen never changes game state by itself. Closing sends a quit action unless the close
 * was started by a server QUIT message.
 */
package com.talvario.cobblemonminigames.games.blockstacker

import com.talvario.cobblemonminigames.client.sound.ArcadeSoundClient
import com.talvario.cobblemonminigames.client.ui.noCoinsDialogLines
import com.talvario.cobblemonminigames.client.ui.notification.ArcadeNotificationManager
import com.talvario.cobblemonminigames.client.ui.screen.GameScreenSpec
import com.talvario.cobblemonminigames.client.ui.screen.GameWindowLayout
import com.talvario.cobblemonminigames.client.ui.widget.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.games.blockstacker.network.BlockStackerActionPacket
import com.talvario.cobblemonminigames.games.blockstacker.network.BlockStackerStatePacket

import dev.architectury.networking.NetworkManager

import kotlin.math.roundToInt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

// The window's coin slot shows the balance.
private val SCREEN_SPEC = GameScreenSpec(
    "blockstacker",
    window = GameWindowLayout(
        256, 192, 8, 24,
        titlePlate = GameWindowLayout.Box(8, 4, 160, 16),
        coinSlot = GameWindowLayout.Box(176, 4, 72, 16),
    ),
)

@Environment(EnvType.CLIENT)
class BlockStackerScreen : class_437(class_2561.method_43471("text.cobblemonminigames.block_stacker.title")) {
    // The fields from here through message mirror the last server snapshot, and only applyState
    // writes them. Rendering and input routing read them as they are.
    private var coins = 0L
    private var cost = 1
    private var prizes: List<Int> = emptyList()
    private var state = BlockStackerController.STATE_TITLE
    private var currentRow = 1
    private var blocksLeft = 3
    private var currentMask = 0
    private var droppedMask = 0
    // Holds one bitmask per row at index row - 1. Bit n set means column n holds a locked block,
    // and a missing entry is drawn as an empty row.
    private var rowMasks: List<Int> = List(BlockStackerController.ROWS) { 0 }
    private var payout = 0
    private var promptSelection = BlockStackerController.PROMPT_YES
    private var tickCounter = 0
    private var message = "TITLE"
    private val viewport = SCREEN_SPEC.createViewport()
    // Counts client ticks on its own, separate from the server's tickCounter, and is used only to
    // time the no-coins window.
    private var localTick = 0
    // Starts one full visibility span in the past, so localTick - noCoinsShownTick already equals
    // NO_COINS_VISIBLE_TICKS at tick 0 and the window stays hidden.
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = true
    // Set just before a server-requested close, so that method_25432 does not send a quit action
    // back.
    private var closingFromServer = false
    // Built on first use. Its callback sets noCoinsDismissed, which hides the window before its 80
    // ticks run out.
    private val noCoinsDialog by lazy {
        ArcadeDialog(
            120, 80, 160, 88,
            null,
            emptyList(),
            { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost)
        )
    }
    private var bgm: class_1109? = null
    private var bgmTrack: class_2960? = null
    private var musicRow = 0

    companion object {
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.block_stacker.no_coins.1",
            "text.cobblemonminigames.block_stacker.no_coins.2"
        )
        private const val NO_COINS_VISIBLE_TICKS = 80
        private const val BGM_VOLUME = 0.5f
        private const val BACKGROUND_MUSIC_ENABLED = false

        private const val BOARD_X = 24
        private const val BOARD_BASE_Y = 144
        private const val CELL = 16
        private const val COLUMNS = 7
        /**
         * Multiplies tickCounter into the frame count that every sprite timing below is measured
         * in. For example, 20 ticks give 60 frames.
         */
        private const val GBA_FRAMES_PER_TICK = 3
        private const val ARROW_ANIMATION_FRAMES = 90
        private const val ARROW_X = 6
        private const val ARROW_BASE_Y = 145

        private const val RHYDON_SIZE = 64
        private const val RHYDON_FRAMES = 8
        private const val RHYDON_X = 151
        private const val RHYDON_Y = 80

        private const val LIVES_X = 196
        private const val LIVES_Y = 20
        private const val LIVES_WIDTH = 16
        private const val LIVES_HEIGHT = 8

        private const val DIALOG_X = 48
        private const val DIALOG_Y = 48
        private const val DIALOG_SIZE = 64
        private const val DIALOG_FRAME_HEIGHT = 32
        private const val DIALOG_FRAME_GBA_FRAMES = 10
        private const val COMMANDS_X = 164
        private const val COMMANDS_Y = 34
        private const val COMMANDS_WIDTH = 64
        private const val COMMANDS_HEIGHT = 32
        private const val YES_NO_SIZE = 32
        private const val YES_X = 34
        private const val NO_X = 88
        private const val YES_NO_Y = 94
        private const val PRIZE_X = 145
        private const val PRIZE_FIRST_ROW = 6
        private const val PRIZE_MAX_WIDTH = 32
        private const val PRIZE_DIGIT_HEIGHT = 7
        /**
         * As an ARGB int, -1 has every bit set, which is opaque white.
         */
        private const val PRIZE_COLOR = -1

        private fun texture(name: String) = SCREEN_SPEC.texture(name)

        private val BACKGROUND_TEXTURE = texture("background")
        private val BLOCK_TEXTURE = texture("blocks")
        private val X_TEXTURE = texture("x")
        private val ARROW_TEXTURE = texture("arrow")
        private val TITLE_TEXTURE = texture("title")
        private val START_TEXTURE = texture("start")
        private val COMMANDS_TEXTURE = texture("commands")
        private val GAME_OVER_TEXTURE = texture("game_over")
        private val KEEP_GOING_TEXTURE = texture("keep_going")
        private val WINNER_TEXTURE = texture("winner")
        private val YES_TEXTURE = texture("yes")
        private val NO_TEXTURE = texture("no")
        private val RHYDON_TEXTURE = texture("rhydon")
        private val LIVES_TEXTURE = texture("lives")
    }

    // Runs when the screen opens, so any loop still playing is stopped right away.
    override fun method_25426() {
        super.method_25426()
        updateMusic()
    }

    // Advances the local clock that drives the no-coins timeout, then re-checks music on every
    // tick.
    override fun method_25393() {
        localTick++
        updateMusic()
    }

    private fun loopInstance(event: class_3414): class_1109 = ArcadeSoundClient.loopMusic(event, BGM_VOLUME)

    private fun updateMusic() {
        // Without a client or sound manager there is nothing to stop, so the method returns.
        val soundManager = field_22787?.method_1483() ?: return
        // Background music is switched off, so any running loop is stopped.
        if (!BACKGROUND_MUSIC_ENABLED) {
            bgm?.let { soundManager.method_4870(it) }
            bgm = null
            bgmTrack = null
        }
    }

    // A message of "QUIT" closes the screen without copying any other field. Every other snapshot
    // replaces all mirrored fields at once, so the screen never mixes values from two packets.
    fun applyState(packet: BlockStackerStatePacket) {
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }
        coins = packet.coins
        cost = packet.cost
        prizes = packet.prizes
        state = packet.state
        currentRow = packet.currentRow
        blocksLeft = packet.blocksLeft
        currentMask = packet.currentMask
        droppedMask = packet.droppedMask
        rowMasks = packet.rowMasks
        payout = packet.payout
        promptSelection = packet.promptSelection
        tickCounter = packet.tickCounter
        message = packet.message
        // Outside these listed states musicRow keeps its previous value.
        when (state) {
            BlockStackerController.STATE_TITLE, BlockStackerController.STATE_GAME_OVER, BlockStackerController.STATE_FINISHED -> musicRow = 0

            BlockStackerController.STATE_PLAYING -> musicRow = currentRow
        }
    }

    // Draws the window frame, then the game content under a scissor and a scale transform, then
    // notifications, and finally the no-coins dialog on top.
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        SCREEN_SPEC.drawWindow(graphics, viewport, field_22789, field_22790, field_22785, coins = coins)
        // computeScale refreshes the viewport for the current screen size, so it must run before
        // originX and originY are read.
        val scale = computeScale()
        val ox = viewport.originX
        val oy = viewport.originY
        // Clips drawing to the scaled content rectangle. For example, at scale 2 a 256-wide
        // content area spans 512 screen pixels from ox.
        graphics.method_44379(
            ox,
            oy,
            (ox + SCREEN_SPEC.contentWidth * scale).roundToInt(),
            (oy + SCREEN_SPEC.contentHeight * scale).roundToInt()
        )
        // After this translate and scale, every draw helper works in unscaled logical pixels
        // measured from the content origin.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(ox.toFloat(), oy.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)
        graphics.method_25290(
            BACKGROUND_TEXTURE,
            0,
            0,
            0f,
            0f,
            SCREEN_SPEC.contentWidth,
            SCREEN_SPEC.contentHeight,
            SCREEN_SPEC.contentWidth,
            SCREEN_SPEC.contentHeight
        )
        // Later calls paint over earlier ones, so overlays are drawn last, above the board and
        // sprites.
        drawPrizes(graphics)
        drawRows(graphics)
        drawRhydon(graphics)
        drawLives(graphics)
        drawOverlays(graphics)
        graphics.method_51448().method_22909()
        graphics.method_44380()

        // Drawn after the pose is popped, so notifications use raw screen coordinates.
        ArcadeNotificationManager.render(graphics, field_22789, partialTick)
        if(shouldShowNoCoinsWindow()) {
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(ox.toFloat(), oy.toFloat(), 0f)
            graphics.method_51448().method_22905(scale, scale, 1f)
            // The dialog uses the same logical space as the board, so the mouse position is
            // converted before it is passed in.
            noCoinsDialog.render(graphics, toLogicalX(mouseX), toLogicalY(mouseY), partialTick)
            graphics.method_51448().method_22909()
        }
    }

    // The window is visible only while it has not been dismissed and fewer than 80 local ticks
    // have passed since it was shown.
    private fun shouldShowNoCoinsWindow() =
        !noCoinsDismissed && localTick - noCoinsShownTick < NO_COINS_VISIBLE_TICKS
    private fun showNoCoins() {
        // Returns early while the window is already visible, so repeated presses do not restart
        // its 80-tick timer.
        if (shouldShowNoCoinsWindow()) return
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }
    private fun attemptStart() {
        // Checked on the client against the mirrored balance. With too few coins no start action
        // is sent and only the window appears.
        if (coins < cost) {
            showNoCoins()
            return
        }
        sendAction(BlockStackerController.ACTION_START)
    }

    // Left empty so that the default screen background is not drawn behind the game window.
    override fun method_25420(
        graphics: class_332,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float
    ) = Unit

    // Returning false keeps the game running while this screen is open.
    override fun method_25421(): Boolean = false
    // With closing on Escape turned off, Escape reaches method_25404, which sends a quit action
    // instead of closing locally.
    override fun method_25422(): Boolean = false

    private fun computeScale(): Float {
        SCREEN_SPEC.updateViewport(viewport, field_22789, field_22790)
        return viewport.scale
    }

    private fun drawRows(graphics: class_332) {
        for (row in 1..BlockStackerController.ROWS) {
            // Locked rows are drawn with the lower half of the block texture. getOrNull gives 0
            // for rows the snapshot lacks, and drawMask then skips them.
            drawMask(graphics, row, rowMasks.getOrNull(row - 1) ?: 0, true)
        }
        if (state == BlockStackerController.STATE_PLAYING || state == BlockStackerController.STATE_ROW_RESULT) {
            // The moving row uses the unlocked sprite while playing and the locked sprite during
            // STATE_ROW_RESULT.
            drawMask(graphics, currentRow, currentMask, state != BlockStackerController.STATE_PLAYING)
        }
        if (droppedMask != 0) {
            // Marks the columns that fell off, on the current row, over any block drawn there.
            drawDropped(graphics, currentRow, droppedMask)
        }
        drawArrow(graphics)
    }

    private fun drawMask(graphics: class_332, row: Int, mask: Int, locked: Boolean) {
        if (mask == 0) return
        val y = rowY(row)
        // The block texture is 32 high, two CELL-sized frames: v 0 for the moving row and v 16 for
        // locked rows.
        val v = if (locked) CELL.toFloat() else 0f
        for (column in 0 until COLUMNS) {
            // Example: mask 28 (binary 0011100) sets columns 2, 3 and 4, which are drawn at x 56,
            // 72 and 88.
            if ((mask and (1 shl column)) != 0) {
                graphics.method_25290(
                    BLOCK_TEXTURE,
                    columnX(column),
                    y,
                    0f,
                    v,
                    CELL,
                    CELL,
                    CELL,
                    32
                )
            }
        }
    }

    private fun drawDropped(graphics: class_332, row: Int, mask: Int) {
        val y = rowY(row)
        for (column in 0 until COLUMNS) {
            if ((mask and (1 shl column)) != 0) {
                graphics.method_25290(X_TEXTURE, columnX(column), y, 0f, 0f, CELL, CELL, CELL, CELL)
            }
        }
    }

    private fun drawArrow(graphics: class_332) {
        // The arrow appears only while a row is moving or showing its result.
        if (state != BlockStackerController.STATE_PLAYING && state != BlockStackerController.STATE_ROW_RESULT) return
        // The cycle is 90 frames: sprite 0 for frames 0 to 59, then sprites 1, 2 and 3 for ten
        // frames each. Example: tickCounter 25 gives 75 % 90 = 75, so sprite 2 at v 32 of the
        // 64-high strip.
        val frame = (tickCounter * GBA_FRAMES_PER_TICK) % ARROW_ANIMATION_FRAMES
        val sprite = if (frame < 60) 0 else if (frame < 70) 1 else if (frame < 80) 2 else 3
        graphics.method_25290(ARROW_TEXTURE, ARROW_X, arrowY(currentRow), 0f, sprite * 16f, 16, 16, 16, 64)
    }

    private fun drawPrizes(graphics: class_332) {
        // Prize index 0 sits beside row 6, and each later prize sits one row higher.
        prizes.forEachIndexed { index, prize ->
            val text = prize.toString()
            // Shrinks wide numbers to fit 32 pixels and never enlarges them. Example: a 40-pixel
            // string gives scale 0.8, and yOffset becomes (16 - 5.6) / 2, which truncates to 5.
            val scale = (PRIZE_MAX_WIDTH / field_22793.method_1727(text).toFloat()).coerceAtMost(1f)
            val yOffset = ((CELL - PRIZE_DIGIT_HEIGHT * scale) / 2f).toInt()
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(PRIZE_X.toFloat(), (rowY(PRIZE_FIRST_ROW + index) + yOffset).toFloat(), 0f)
            graphics.method_51448().method_22905(scale, scale, 1f)
            graphics.method_51433(field_22793, text, 0, 0, PRIZE_COLOR, false)
            graphics.method_51448().method_22909()
        }
    }

    private fun drawRhydon(graphics: class_332) {
        // Advances one frame every 10 animation frames and wraps after 8. Example: tickCounter 30
        // gives 90 / 10 = 9, 9 % 8 = 1, so v is 64.
        val sprite = (((tickCounter * GBA_FRAMES_PER_TICK) / 10) % RHYDON_FRAMES) * RHYDON_SIZE
        graphics.method_25290(
            RHYDON_TEXTURE,
            RHYDON_X,
            RHYDON_Y,
            0f,
            sprite.toFloat(),
            RHYDON_SIZE,
            RHYDON_SIZE,
            RHYDON_SIZE,
            RHYDON_SIZE * RHYDON_FRAMES
        )
    }

    private fun drawLives(graphics: class_332) {
        // Clamped to 1 through 3 because the 24-high texture holds three 8-high frames. A count of
        // 0 or less shows the one-block frame at v 0.
        val visibleBlocks = blocksLeft.coerceIn(1, 3)
        graphics.method_25290(LIVES_TEXTURE, LIVES_X, LIVES_Y, 0f, ((visibleBlocks - 1) * LIVES_HEIGHT).toFloat(), LIVES_WIDTH, LIVES_HEIGHT, LIVES_WIDTH, 24)
    }

    private fun drawOverlays(graphics: class_332) {
        when (state) {
            BlockStackerController.STATE_TITLE -> {
                // Switches between the title and start sprites every 60 animation frames, which is
                // every 20 ticks.
                val texture = if ((tickCounter * GBA_FRAMES_PER_TICK) / 60 % 2 == 0) TITLE_TEXTURE else START_TEXTURE
                drawDialogSprite(graphics, texture)
                graphics.method_25290(
                    COMMANDS_TEXTURE,
                    COMMANDS_X,
                    COMMANDS_Y,
                    0f,
                    0f,
                    COMMANDS_WIDTH,
                    COMMANDS_HEIGHT,
                    COMMANDS_WIDTH,
                    COMMANDS_HEIGHT
                )
            }

            BlockStackerController.STATE_KEEP_GOING -> drawKeepGoing(graphics)
            BlockStackerController.STATE_GAME_OVER, BlockStackerController.STATE_FINISHED -> {
                // In these two states the sprite depends on the message text, so a FINISHED
                // snapshot with another message draws no overlay.
                if (message == "GAME OVER") drawDialogSprite(graphics, GAME_OVER_TEXTURE)
            }
            BlockStackerController.STATE_WIN -> drawDialogSprite(graphics, WINNER_TEXTURE)
        }
    }

    private fun drawDialogSprite(graphics: class_332, texture: class_2960) {
        // Alternates between the two 32-high halves of a 64-high texture every 10 animation
        // frames. Example: tickCounter 4 gives 12 / 10 = 1, so v is 32.
        val frame = ((tickCounter * GBA_FRAMES_PER_TICK) / DIALOG_FRAME_GBA_FRAMES) % 2
        graphics.method_25290(
            texture,
            DIALOG_X,
            DIALOG_Y,
            0f,
            (frame * DIALOG_FRAME_HEIGHT).toFloat(),
            DIALOG_SIZE,
            DIALOG_FRAME_HEIGHT,
            DIALOG_SIZE,
            DIALOG_SIZE
        )
    }

    private fun drawKeepGoing(graphics: class_332) {
        drawDialogSprite(graphics, KEEP_GOING_TEXTURE)
        // The selected option uses the top frame of its 96-high texture and the other option uses
        // the frame at v 64.
        val yesV = if (promptSelection == BlockStackerController.PROMPT_YES) 0f else 64f
        val noV = if (promptSelection == BlockStackerController.PROMPT_NO) 0f else 64f
        graphics.method_25290(YES_TEXTURE, YES_X, YES_NO_Y, 0f, yesV, YES_NO_SIZE, YES_NO_SIZE, YES_NO_SIZE, 96)
        graphics.method_25290(NO_TEXTURE, NO_X, YES_NO_Y, 0f, noV, YES_NO_SIZE, YES_NO_SIZE, YES_NO_SIZE, 96)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "blockstacker"
        when {
            // The primary key means drop, confirm or start depending on the state. In every other
            // state it is still consumed and does nothing.
            KeybindsConfig.matches(game, "primary", keyCode) -> {
                if (state == BlockStackerController.STATE_PLAYING) sendAction(BlockStackerController.ACTION_DROP)
                else if (state == BlockStackerController.STATE_KEEP_GOING) sendAction(BlockStackerController.ACTION_A)
                else if (state == BlockStackerController.STATE_TITLE || state == BlockStackerController.STATE_FINISHED) attemptStart()
                return true
            }

            // Left, right and back are sent whatever the state is, and the server decides whether
            // they apply.
            KeybindsConfig.matches(
                game,
                "left",
                keyCode
            ) -> {
                sendAction(BlockStackerController.ACTION_LEFT)
                return true
            }

            KeybindsConfig.matches(
                game,
                "right",
                keyCode
            ) -> {
                sendAction(BlockStackerController.ACTION_RIGHT)
                return true
            }

            KeybindsConfig.matches(
                game,
                "back",
                keyCode
            ) -> {
                sendAction(BlockStackerController.ACTION_B)
                return true
            }

            // 256 is the Escape key
            keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(
                game,
                "quit",
                keyCode
            ) -> {
                sendAction(BlockStackerController.ACTION_QUIT)
                return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Converted before the button check; the converted values are used only for the dialog and
        // the yes and no hit boxes.
        val logicalX = toLogicalX(mouseX.toInt())
        val logicalY = toLogicalY(mouseY.toInt())
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // While the no-coins window is visible it takes every left click, so a click cannot also
        // start or drop.
        if (shouldShowNoCoinsWindow()) {
            noCoinsDialog.mouseClicked(logicalX, logicalY)
            return true
        }

        if (state == BlockStackerController.STATE_TITLE || state == BlockStackerController.STATE_FINISHED) {
            attemptStart()
            return true
        }

        if (state == BlockStackerController.STATE_PLAYING) {
            sendAction(BlockStackerController.ACTION_DROP)
            return true
        }

        if (state == BlockStackerController.STATE_KEEP_GOING) {
            // A click on YES sends left and then the primary action, in the same order as those
            // two keys pressed one after the other. The packets are sent in that sequence.
            if (logicalX in YES_X until YES_X + YES_NO_SIZE && logicalY in YES_NO_Y until YES_NO_Y + YES_NO_SIZE) {
                sendAction(BlockStackerController.ACTION_LEFT)
                sendAction(BlockStackerController.ACTION_A)
                return true
            }
            if (logicalX in NO_X until NO_X + YES_NO_SIZE && logicalY in YES_NO_Y until YES_NO_Y + YES_NO_SIZE) {
                sendAction(BlockStackerController.ACTION_RIGHT)
                sendAction(BlockStackerController.ACTION_A)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25432() {
        // Stops any music loop before closing, and sends quit only when the player started the
        // close.
        bgm?.let { field_22787?.method_1483()?.method_4870(it) }
        bgm = null
        bgmTrack = null
        if (!closingFromServer) sendAction(BlockStackerController.ACTION_QUIT)
        super.method_25432()
    }

    private fun sendAction(action: Int) {
        // Each call sends one packet at once, and nothing is batched or deduplicated.
        NetworkManager.sendToServer(BlockStackerActionPacket(action))
    }

    private fun toLogicalX(mouseX: Int): Int = viewport.toLogicalX(mouseX)

    private fun toLogicalY(mouseY: Int): Int = viewport.toLogicalY(mouseY)

    // Example: column 3 gives 24 + 48 = 72.
    private fun columnX(column: Int): Int = BOARD_X + column * CELL

    // Rows grow upward from the base. Example: row 1 gives y 128 and row 6 gives y 48.
    private fun rowY(row: Int): Int = BOARD_BASE_Y - CELL * row

    // Sits one pixel below rowY, so row 1 gives y 129.
    private fun arrowY(row: Int): Int = ARROW_BASE_Y - CELL * row

}
