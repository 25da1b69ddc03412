/*
 * Client-side roulette screen that mirrors a snapshot pushed by the server and turns clicks and
 * keys into action packets. applyState copies each RouletteStatePacket into local fields and
 * watches for state changes: entering a result with a positive score starts a coin tally, and
 * entering the unstick phase fixes which side the rescuing mon comes from. method_25393 advances
 * localTick, which drives every blink, the ball-roll sound loop and the tally. method_25394 draws
 * everything in logical coordinates under the viewport's translate and scale: background, wheel,
 * the bet grid that slides away during a spin, interface sprites, and the table picker on top.
 * Input goes through sendAction, which drops all but quit while the ball is in play or the result
 * is shown; a shortage of coins opens a local dialog instead of sending anything.
 */
package com.talvario.cobblemonminigames.games.roulette

import com.talvario.cobblemonminigames.client.sound.ArcadeSoundClient
import com.talvario.cobblemonminigames.client.ui.noCoinsDialogLines
import com.talvario.cobblemonminigames.client.ui.notification.ArcadeNotificationManager
import com.talvario.cobblemonminigames.client.ui.screen.GameScreenSpec
import com.talvario.cobblemonminigames.client.ui.theme.ArcadeTheme
import com.talvario.cobblemonminigames.client.ui.widget.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.games.roulette.debug.RouletteDebugOverlay
import com.talvario.cobblemonminigames.games.roulette.network.RouletteActionPacket
import com.talvario.cobblemonminigames.games.roulette.network.RouletteStatePacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.cobblemon.mod.common.api.gui.blitk
import com.mojang.blaze3d.systems.RenderSystem
import dev.architectury.networking.NetworkManager
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7833
import org.lwjgl.glfw.GLFW

private val SCREEN_SPEC = GameScreenSpec("roulette")

@Environment(EnvType.CLIENT)
class RouletteScreen :
    class_437(class_2561.method_43471("text.cobblemonminigames.roulette.title")) {
    // Balance from the last packet. displayCoins trails it while a payout tally runs.
    private var coins = 0L
    // Current wager. It is checked against coins before a confirm, and compared with leftBet to
    // decide which table card shows keyboard focus.
    private var bet = 1
    // Wagers of the two tables. They are printed on the cards and each is checked against coins
    // when its card is clicked.
    private var leftBet = 1
    private var rightBet = 3
    // Picks the green table background and the green tint of the table label.
    private var specialMode = false
    // Once the player uses keyboard controls, the table-select window keeps its focus highlight
    // instead of only showing focus around the cursor.
    private var tableKeyboardFocus = false
    // Shows the service-day notice in the table picker and switches the right card's label to the
    // special key.
    private var serviceDay = false
    // -1 table select, 0 betting, 1 spinning, 2 result, 3 unstick.
    private var state = RouletteController.STATE_SELECTING
    // Holds a column id, a row id or a single square id. The when-branches in this class tell the
    // three kinds apart by those constant groups and ranges.
    private var selectionId = RouletteController.SQU_ORANGE_WYNAUT
    // Squares already hit this round, one entry per ball, with SELECTION_NONE for balls not yet
    // thrown. Hit squares lose their wheel icon and get a ball sprite on the grid.
    private var hitSquares: List<Int> = List(RouletteController.BALLS_PER_ROUND) { RouletteController.SELECTION_NONE }
    // Balls already used. The counter shows BALLS_PER_ROUND minus this value.
    private var ballNum = 0
    // Wheel and ball angles in degrees; 0 points straight up and the angle grows clockwise on
    // screen, as the sin/cos placement below shows.
    private var wheelAngle = 0
    private var ballAngle = 0
    // Ball radius from the wheel centre, in logical pixels.
    private var ballDistance = 68
    private var winningSquare = RouletteController.SELECTION_NONE
    private var wonBet = false
    // Payout multiplier. Only 3, 4, 6 and 12 have sprite frames; any other value shows frame 0.
    private var multiplier = 0
    // Award of the current result. The tally starts at coins minus this value.
    private var score = 0
    // Server tick counters that drive the wheel and grid slide in wheelFocusProgress.
    private var spinTicks = 0
    private var resultTicks = 0
    private var ballStuck = false
    // Chooses which mon and which flight path the unstick animation uses.
    private var useTaillow = false
    private var stuckSlot = 0
    // Progress through the unstick animation, compared against UNSTICK_FLYIN and UNSTICK_LEAVE.
    private var unstickTicks = 0
    private var unstickBallLeft = false
    // Last server message. Changes trigger notifications, and the value "QUIT" closes the screen.
    private var message = "SELECT BET"
    // Client tick count. Every blink and pulse divides it by a period, so all of them stay in step
    // with each other.
    private var localTick = 0
    private val viewport = SCREEN_SPEC.createViewport()
    // The overlay reads ballNum through a lambda and sends its own action packets directly, so its
    // actions skip the busy filter in sendAction.
    private val debugOverlay = RouletteDebugOverlay(
        { ballNum },
        { action -> NetworkManager.sendToServer(RouletteActionPacket(action)) },
    )
    // Starting at minus the visible time makes noCoinsExpired true from the first tick (0 - (-80)
    // = 80 >= 80), so the dialog stays hidden until showNoCoins runs.
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    // Set by the dialog's dismiss callback; cleared again each time the dialog is shown.
    private var noCoinsDismissed = false
    // Checked in method_25432 so that a close the server started does not send a quit back.
    private var closingFromServer = false
    // Built by showNoCoins and kept afterwards. It is only rendered and given clicks while
    // shouldShowNoCoinsWindow is true.
    private var noCoinsDialog: ArcadeDialog? = null
    // Payout tally — coins count up to the final value rather than appearing all at once.
    private var displayCoins = 0L
    // While true, displayCoins climbs each tick and resultLocked blocks movement and confirm keys.
    private var payoutCounting = false
    // Coins added to displayCoins on each tick of the tally.
    private var payoutStep = 1

    companion object {
        /**
         * The wheel centre sits at x 56 while the grid is visible and moves by up to 60 more,
         * reaching 116 when fully focused.
         */
        private const val WHEEL_LEFT_CENTER_X = 56
        private const val WHEEL_CENTER_Y = 80
        private const val WHEEL_CENTER_TRAVEL = 60
        /**
         * Pixel of the 256x256 wheel texture that is the wheel's centre. Drawing at minus these
         * values after translating to the centre makes rotation spin about that pixel.
         */
        private const val WHEEL_PIVOT_X = 116
        private const val WHEEL_PIVOT_Y = 84

        /**
         * Grid layout: the labels start at x 112, cells are 24 pixels wide beginning at (136, 80),
         * and a column highlight runs from y 56 down to 160.
         */
        private const val GRID_LABEL_X = 112
        private const val ROW_HEADER_X = GRID_LABEL_X - 2
        private const val GRID_HEADER_Y = 56
        private const val GRID_X = 136
        private const val GRID_Y = 80
        private const val GRID_BOTTOM = 160
        private const val CELL = 24
        /**
         * Full slide distance of the grid. At this offset the grid is not drawn at all.
         */
        private const val GRID_OFFSCREEN_X = 128
        /**
         * Ticks the slide takes. For example, spinTicks 16 gives progress 0.5, so the wheel centre
         * is at 86 and the grid is offset by 64.
         */
        private const val SLIDE_TICKS = 32
        /**
         * The selection overlay is shown for 6 ticks, then hidden for 6.
         */
        private const val SELECTION_BLINK_TICKS = 6
        /**
         * Floor for the shrink applied to text too wide for its box, so long text may still
         * overflow.
         */
        private const val MIN_TEXT_SCALE = 0.5f
        /**
         * The no-coins dialog hides itself 80 ticks after it opens.
         */
        private const val NO_COINS_VISIBLE_TICKS = 80
        private const val BALL_VOLUME = 0.42f
        private const val BGM_VOLUME = 0.5f

        // Background music playback is disabled.
        private const val BACKGROUND_MUSIC_ENABLED = false

        // Payout tally — over how many ticks the displayed coin total counts up to the award.
        private const val PAYOUT_TALLY_TICKS = 25

        // Ball-lost animation: the stuck mon rushes in from off screen, pauses at the
        // ball, then leaves again.
        private const val UNSTICK_FLYIN = 45
        /**
         * Timeline: the mon arrives by tick 45, holds until 92, then leaves over 18 ticks, so it
         * is gone by 110.
         */
        private const val UNSTICK_LEAVE = 92
        private const val UNSTICK_TOTAL = 110

        /**
         * Wheel icons switch between icon and silhouette every 11 ticks; the win edge glow blinks
         * every 5.
         */
        private const val ICON_BLINK_TICKS = 11
        private const val EDGE_BLINK_TICKS = 5
        /**
         * Peak alpha of the pulsing segment glow.
         */
        private const val SEGMENT_GLOW_MAX_ALPHA = 0.55f
        /**
         * Tint channels passed to blitk for the win edge glow.
         */
        private const val EDGE_FLASH_R = 0.70980394f
        private const val EDGE_FLASH_G = 0.96862745f
        private const val EDGE_FLASH_B = 0.9372549f
        /**
         * The two dialog lines, formatted by noCoinsDialogLines together with the wager that could
         * not be covered.
         */
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.roulette.no_coins.1",
            "text.cobblemonminigames.roulette.no_coins.2",
        )

        private val WHEEL_TEXTURE = SCREEN_SPEC.texture("wheel_background.png")
        private val TABLE_PANEL_TEXTURE = SCREEN_SPEC.texture("table_panel.png")
        private val TABLE_BUTTON_RED_TEXTURE = SCREEN_SPEC.texture("table_button_red.png")
        private val TABLE_BUTTON_GREEN_TEXTURE = SCREEN_SPEC.texture("table_button_green.png")
        /**
         * The table picker panel, drawn at (32, 24) in logical pixels.
         */
        private const val TABLE_PANEL_WIDTH = 176
        private const val TABLE_PANEL_HEIGHT = 112
        private const val TABLE_PANEL_X = 32
        private const val TABLE_PANEL_Y = 24
        /**
         * Each card sheet stacks three 76x48 frames: normal, hovered and focused.
         */
        private const val TABLE_BUTTON_WIDTH = 76
        private const val TABLE_BUTTON_HEIGHT = 48
        private val GRID_BASE_TEXTURE = SCREEN_SPEC.texture("grid_base.png")
        private val SELECTION_COLUMN_TEXTURE = SCREEN_SPEC.texture("selection_column.png")
        private val SELECTION_ROW_TEXTURE = SCREEN_SPEC.texture("selection_row.png")
        private val SELECTION_SQUARE_TEXTURE = SCREEN_SPEC.texture("selection_square.png")
        private val CENTER_TEXTURE = SCREEN_SPEC.texture("center.png")
        private val BALL_TEXTURE = SCREEN_SPEC.texture("ball.png")
        private val BALL_COUNTER_TEXTURE = SCREEN_SPEC.texture("ball_counter.png")
        private val CREDIT_TEXTURE = SCREEN_SPEC.texture("credit.png")
        private val NUMBERS_TEXTURE = SCREEN_SPEC.texture("numbers.png")
        private val MULTIPLIER_TEXTURE = SCREEN_SPEC.texture("multiplier.png")
        private val CURSOR_TEXTURE = SCREEN_SPEC.texture("cursor.png")
        private val HEADERS_TEXTURE = SCREEN_SPEC.texture("headers.png")
        private val GRID_ICONS_TEXTURE = SCREEN_SPEC.texture("grid_icons.png")
        private val WYNAUT_TEXTURE = SCREEN_SPEC.texture("wynaut.png")
        private val AZURILL_TEXTURE = SCREEN_SPEC.texture("azurill.png")
        private val SKITTY_TEXTURE = SCREEN_SPEC.texture("skitty.png")
        private val MAKUHITA_TEXTURE = SCREEN_SPEC.texture("makuhita.png")
        private val TAILLOW_TEXTURE = SCREEN_SPEC.texture("taillow.png")
        private val SHROOMISH_TEXTURE = SCREEN_SPEC.texture("shroomish.png")
        private val SEGMENT_GLOW_ORANGE = SCREEN_SPEC.texture("glow_orange.png")
        private val SEGMENT_GLOW_GREEN = SCREEN_SPEC.texture("glow_green.png")
        private val SEGMENT_GLOW_PURPLE = SCREEN_SPEC.texture("glow_purple.png")
        private val EDGE_GLOW_TEXTURE = SCREEN_SPEC.texture("edge_glow.png")
        private val WYNAUT_SILHOUETTE = SCREEN_SPEC.texture("wynaut_silhouette.png")
        private val AZURILL_SILHOUETTE = SCREEN_SPEC.texture("azurill_silhouette.png")
        private val SKITTY_SILHOUETTE = SCREEN_SPEC.texture("skitty_silhouette.png")
        private val MAKUHITA_SILHOUETTE = SCREEN_SPEC.texture("makuhita_silhouette.png")
        /**
         * Array order is the grid's row order. A square id is a row id plus a column id, as
         * drawGrid and wheelHighlight compute it.
         */
        private val COLOR_ROWS = intArrayOf(RouletteController.ROW_ORANGE, RouletteController.ROW_GREEN, RouletteController.ROW_PURPLE)
        /**
         * Array order is the grid's column order, left to right.
         */
        private val POKE_COLUMNS = intArrayOf(RouletteController.COL_WYNAUT, RouletteController.COL_AZURILL, RouletteController.COL_SKITTY, RouletteController.COL_MAKUHITA)

        /**
         * Maps wheel slot index 0..11 to a square id. Slot i is centred at i*30+15 degrees past
         * wheelAngle; slot % 3 picks the glow colour and slot / 3 the 90-degree segment.
         */
        private val SLOT_IDS =
            intArrayOf(6, 12, 18, 9, 11, 17, 8, 14, 16, 7, 13, 19)

        // Rolling ball cycles through frames 0 → 1 → 2 → 1.
        private val BALL_ROLL_FRAMES = intArrayOf(0, 1, 2, 1)
        /**
         * Packed RGB tints for flashing wheel silhouettes, picked by row and split into channels
         * in drawIconSilhouette.
         */
        private const val WHEEL_ICON_FLASH_ORANGE = 0xffffa4
        private const val WHEEL_ICON_FLASH_GREEN = 0xdeffff
        private const val WHEEL_ICON_FLASH_PURPLE = 0xffdeff
        /**
         * ARGB fills for the table background. toInt is needed because the literals exceed Int's
         * range.
         */
        private const val TABLE_BACKGROUND_RED = 0xFFC62152.toInt()
        private const val TABLE_BACKGROUND_GREEN = 0xFF529C31.toInt()
    }

    // Ball spin loop.
    private var ballSound: class_1109? = null

    // Background music loop.
    private var bgm: class_1109? = null

    override fun method_25426() {
        super.method_25426()
        // Stop any leftover background music when the screen initialises.
        bgm?.let { field_22787?.method_1483()?.method_4870(it) }
        bgm = null
    }

    // Takes a full server snapshot. The previous state and message are read first so that
    // transitions can be detected after the fields are overwritten.
    fun applyState(packet: RouletteStatePacket) {
        // "QUIT" is a sentinel message: nothing else from this packet is applied.
        if (packet.message == "QUIT") {
            // The server ended the session; close without sending a quit back.
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }

        val previousMessage = message
        val previousState = state
        coins = packet.coins
        bet = packet.bet
        leftBet = packet.leftBet
        rightBet = packet.rightBet
        specialMode = packet.specialMode
        serviceDay = packet.serviceDay
        state = packet.state
        // Re-entering table select clears keyboard focus, so a card highlight reappears only after
        // an arrow key.
        if (state == RouletteController.STATE_TABLE_SELECT && previousState != state)
            tableKeyboardFocus = false
        selectionId = packet.selectionId
        hitSquares = packet.hitSquares
        ballNum = packet.ballNum
        wheelAngle = packet.wheelAngle
        ballAngle = packet.ballAngle
        ballDistance = packet.ballDistance
        winningSquare = packet.winningSquare
        wonBet = packet.wonBet
        multiplier = packet.multiplier
        score = packet.score
        spinTicks = packet.spinTicks
        resultTicks = packet.resultTicks
        ballStuck = packet.ballStuck
        useTaillow = packet.useTaillow
        stuckSlot = packet.stuckSlot
        unstickTicks = packet.unstickTicks
        message = packet.message

        // Starts the tally on the first result packet with a winning score. Example: coins 130,
        // score 40 gives displayCoins 90 and payoutStep (40+24)/25 = 2, so the counter reaches 130
        // after 20 ticks.
        if (state == RouletteController.STATE_RESULT && previousState != state && score > 0) {
            payoutCounting = true
            displayCoins = (coins - score).coerceAtLeast(0)
            payoutStep = ((score + PAYOUT_TALLY_TICKS - 1) / PAYOUT_TALLY_TICKS).coerceAtLeast(1)
        } else if (state != RouletteController.STATE_RESULT) {
            payoutCounting = false
            displayCoins = coins
        } else if (!payoutCounting) {
            displayCoins = coins
        }

        // The mon enters from the side of the screen the ball is on, decided once
        // when the unstick phase first arrives.
        if (state == RouletteController.STATE_UNSTICK && previousState != RouletteController.STATE_UNSTICK) {
            // Brings any angle into 0..359, negatives included. Example: -90 gives 270, which
            // counts as the left side; 0 and 180 count as the right.
            val angle = (ballAngle % 360 + 360) % 360
            unstickBallLeft = angle in 181 until 360
        }

        // Only four messages map to a notification, and each is shown once per change, so repeated
        // packets with the same message stay silent.
        val notificationKey = notificationKeyFor(message)
        if (notificationKey != null && message != previousMessage) {
            ArcadeNotificationManager.addMessage(class_2561.method_43471(notificationKey))
        }
    }

    override fun method_25393() {
        localTick++
        updateBallSound()
        // Tally the payout onto the counter.
        if (payoutCounting) {
            // The clamp covers steps that do not divide the score. Example: score 27 gives step 2,
            // and the 14th tick would land 1 past coins, so it is set to coins and the tally ends.
            displayCoins += payoutStep
            ArcadeSoundClient.playUi(ModSounds.SLOT_PAYOUT_TICK.get())
            if (displayCoins >= coins) {
                displayCoins = coins
                payoutCounting = false
            }
        }
    }

    // The ball's roll loop runs for the whole spinning phase and stops the moment it ends.
    private fun updateBallSound() {
        // Without a sound manager the loop is neither started nor stopped.
        val soundManager = field_22787?.method_1483() ?: return
        val wantBallSound = state == RouletteController.STATE_SPINNING
        val currentSound = ballSound
        when {
            // A new loop is created when there is none or method_4877 returns false for the
            // current one, so a loop that ended mid-spin restarts.
            wantBallSound && (currentSound == null || !soundManager.method_4877(currentSound)) -> {
                val fresh = ArcadeSoundClient.loopEffect(ModSounds.ROULETTE_BALL_ROLL.get(), BALL_VOLUME)
                ballSound = fresh
                soundManager.method_4873(fresh)
            }

            // Any state other than spinning stops the loop and forgets it.
            !wantBallSound && currentSound != null -> {
                soundManager.method_4870(currentSound)
                ballSound = null
            }
        }
    }

    // Refreshes the viewport from the current window size before reading the scale, so the origin
    // read right after it is current too. Mouse conversions reuse the viewport as last updated
    // here.
    private fun computeScale(): Float {
        SCREEN_SPEC.updateViewport(viewport, field_22789, field_22790)
        return viewport.scale
    }

    // Draw order is layer order. The rectangle passed to method_44379 spans the content size times
    // scale from the viewport origin, and method_44380 closes it once the logical drawing is done.
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
        SCREEN_SPEC.drawWindow(context, viewport, field_22789, field_22790, field_22785)
        val scale = computeScale()
        val left = viewport.originX
        val top = viewport.originY
        context.method_44379(
            left,
            top,
            left + (SCREEN_SPEC.contentWidth * scale).roundToInt(),
            top + (SCREEN_SPEC.contentHeight * scale).roundToInt(),
        )
        context.method_51448().method_22903()
        context.method_51448().method_46416(left.toFloat(), top.toFloat(), 0f)
        context.method_51448().method_22905(scale, scale, 1f)
        // The table picker is drawn last so it covers the wheel and grid. It receives the mouse
        // position in logical coordinates for its hover test.
        drawTable(context)
        drawWheel(context)
        drawGrid(context)
        drawBalls(context)
        drawTableSelection(context, toLogicalX(mouseX), toLogicalY(mouseY))
        context.method_51448().method_22909()
        context.method_44380()

        // The overlay and notifications use raw screen coordinates. The dialog re-applies the same
        // translate and scale so it lines up with the logical layout.
        debugOverlay.render(context, field_22793, viewport)
        ArcadeNotificationManager.render(context, field_22789, deltaTicks)
        val noCoinsDialog = noCoinsDialog.takeIf { shouldShowNoCoinsWindow() }
        if (noCoinsDialog != null) {
            context.method_51448().method_22903()
            context.method_51448().method_46416(left.toFloat(), top.toFloat(), 0f)
            context.method_51448().method_22905(scale, scale, 1f)
            noCoinsDialog.render(context, toLogicalX(mouseX), toLogicalY(mouseY), deltaTicks)
            context.method_51448().method_22909()
        }
    }

    // Left empty; drawTable fills the content area instead.
    override fun method_25420(
        context: class_332,
        mouseX: Int,
        mouseY: Int,
        deltaTicks: Float
    ) { }

    // Sprite-only rendering.

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT)
            return super.method_25402(mouseX, mouseY, button)

        val lx = toLogicalX(mouseX.toInt())
        val ly = toLogicalY(mouseY.toInt())
        // A visible dialog gets the click first and swallows it if it handles it.
        if (shouldShowNoCoinsWindow() && noCoinsDialog?.mouseClicked(lx, ly) == true)
            return true

        // A table card click checks coins against that card's own wager locally. Example: coins 2
        // on the right card with rightBet 3 opens the dialog showing 3; otherwise the card index
        // is sent as the value.
        if (state == RouletteController.STATE_TABLE_SELECT) {
            val clickedTable = clickedTableIndex(lx, ly)
            if (clickedTable != null) {
                val wager = if (clickedTable == 0) leftBet else rightBet
                if (coins < wager) showNoCoins(wager) else sendAction(RouletteController.ACTION_SELECT_TABLE, clickedTable)
                return true
            }
        }

        // The debug overlay is given raw screen coordinates and the viewport, not logical ones.
        if (debugOverlay.mouseClicked(mouseX.toInt(), mouseY.toInt(), viewport)) return true

        return super.method_25402(mouseX, mouseY, button)
    }

    // Each bound key is consumed even when it is ignored, so a locked result does not pass keys to
    // the superclass.
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "roulette"
        return when {
            // Escape quits whatever the keybind setup says.
            keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(game, "quit", keyCode) -> {
                sendAction(RouletteController.ACTION_QUIT)
                true
            }

            KeybindsConfig.matches(game, "confirm", keyCode) -> {
                attemptPrimaryAction()
                true
            }

            // Movement and bet keys do nothing while resultLocked is true; quit is not checked
            // against it.
            KeybindsConfig.matches(game, "up", keyCode) -> {
                if (!resultLocked()) sendAction(RouletteController.ACTION_UP)
                true
            }

            KeybindsConfig.matches(game, "down", keyCode) -> {
                if (!resultLocked()) sendAction(RouletteController.ACTION_DOWN)
                true
            }

            // Focus is set before sending; it only changes anything in table select, a state
            // sendAction never drops.
            KeybindsConfig.matches(game, "left", keyCode) -> {
                if (!resultLocked()) {
                    focusTableWithKeyboard()
                    sendAction(RouletteController.ACTION_LEFT)
                }
                true
            }

            KeybindsConfig.matches(game, "right", keyCode) -> {
                if (!resultLocked()) {
                    focusTableWithKeyboard()
                    sendAction(RouletteController.ACTION_RIGHT)
                }
                true
            }

            KeybindsConfig.matches(game, "bet_up", keyCode) -> {
                if (!resultLocked()) sendAction(RouletteController.ACTION_BET_UP)
                true
            }

            KeybindsConfig.matches(game, "bet_down", keyCode) -> {
                if (!resultLocked()) sendAction(RouletteController.ACTION_BET_DOWN)
                true
            }

            else -> super.method_25404(keyCode, scanCode, modifiers)
        }
    }

    // In table select or selection, a bet above coins opens the dialog instead of confirming.
    // Example: coins 0 and bet 1 shows the dialog. Confirms in busy states are dropped by
    // sendAction.
    private fun attemptPrimaryAction() {
        if (resultLocked()) return
        if ((state == RouletteController.STATE_TABLE_SELECT || state == RouletteController.STATE_SELECTING) && coins < bet) {
            showNoCoins()
        } else {
            sendAction(RouletteController.ACTION_A)
        }
    }

    private fun focusTableWithKeyboard() {
        if (state == RouletteController.STATE_TABLE_SELECT) tableKeyboardFocus = true
    }

    // Does nothing while the dialog is visible, so repeated presses do not restart its 80-tick
    // timer. The wager defaults to the current bet.
    private fun showNoCoins(wager: Int = bet) {
        if (shouldShowNoCoinsWindow()) return
        // The dialog is built at logical (120, 80), 160x88, with no title and no buttons;
        // dismissing it sets noCoinsDismissed.
        noCoinsDialog = ArcadeDialog(
            120,
            80,
            160,
            88,
            null,
            emptyList(),
            { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, wager),
        )
        // Restarts the visibility timer and clears the earlier dismissal, so the new dialog shows.
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    override fun method_25422(): Boolean = false
    override fun method_25421(): Boolean = false

    override fun method_25432() {
        // Stop the sound loops and, unless the server already ended the game, tell it we quit.
        ballSound?.let { field_22787?.method_1483()?.method_4870(it) }
        ballSound = null
        bgm?.let { field_22787?.method_1483()?.method_4870(it) }
        bgm = null
        // A server-originated quit has no session left to end.
        if (!closingFromServer)
            sendAction(RouletteController.ACTION_QUIT)
        super.method_25432()
    }

    // Fills the whole logical content area, green in special mode and red otherwise.
    private fun drawTable(context: class_332) {
        context.method_25294(
            0,
            0,
            SCREEN_SPEC.contentWidth,
            SCREEN_SPEC.contentHeight,
            if (specialMode) TABLE_BACKGROUND_GREEN else TABLE_BACKGROUND_RED,
        )
    }

    // The wheel texture and centre cap are rotated by the matrix, while slot icons, balls and the
    // mon are placed with sin/cos from the same angles. The glow sits between the wheel and the
    // cap, and the loose ball is drawn only while spinning or unsticking.
    private fun drawWheel(context: class_332) {
        val wheelCenterX = wheelCenterX()
        context.method_51448().method_22903()
        context.method_51448().method_46416(wheelCenterX.toFloat(), WHEEL_CENTER_Y.toFloat(), 0f)
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(wheelAngle.toFloat()))
        context.method_25290(
            WHEEL_TEXTURE,
            -WHEEL_PIVOT_X,
            -WHEEL_PIVOT_Y,
            0f,
            0f,
            256,
            256,
            256,
            256
        )
        context.method_51448().method_22909()

        // The highlight is relative to the wheel, so it rotates with it.
        drawWheelHighlights(context, wheelCenterX)

        context.method_51448().method_22903()
        context.method_51448().method_46416(wheelCenterX.toFloat(), WHEEL_CENTER_Y.toFloat(), 0f)
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(wheelAngle.toFloat()))
        context.method_25290(
            CENTER_TEXTURE,
            -32,
            -32,
            0f,
            0f,
            64,
            64,
            64,
            64
        )
        context.method_51448().method_22909()

        drawWheelSlots(context, wheelCenterX)
        drawLandedBalls(context, wheelCenterX)
        if (state == RouletteController.STATE_SPINNING || state == RouletteController.STATE_UNSTICK)
            drawBall(context, ballAngle, ballDistance, wheelCenterX)
        if (state == RouletteController.STATE_UNSTICK)
            drawUnstickMon(context, wheelCenterX)
    }

    // Slot i sits at i*30+15+wheelAngle degrees, 40 pixels out. Example: slot 0 at wheelAngle 0 is
    // at 15 degrees, sin*40 = 10 and cos*40 = 39, so the 16-pixel icon's corner is at (cx+2, 33).
    // Hit squares show their landed ball instead of the icon.
    private fun drawWheelSlots(context: class_332, wheelCenterX: Int) {
        val iconSlotHighlight = wheelHighlight().first
        val flash = localTick / ICON_BLINK_TICKS % 2 == 0
        SLOT_IDS.forEachIndexed { slot, id ->
            if (id in hitSquares) return@forEachIndexed
            val angle = Math.toRadians((slot * 30 + 15 + wheelAngle).toDouble())
            val x = wheelCenterX + (sin(angle) * 40).roundToInt() - 8
            val y = WHEEL_CENTER_Y - (cos(angle) * 40).roundToInt() - 8
            val row = rowOf(id)
            val col = colOf(id)
            if (slot in iconSlotHighlight && flash)
                drawIconSilhouette(context, col, x, y, row)
            else
                drawIcon(context, col, x, y, row)
        }
    }

    // Landed balls sit 30 pixels out at a 14-degree offset and use the sheet frame at v 48.
    // Entries that are SELECTION_NONE or not on the wheel are skipped.
    private fun drawLandedBalls(context: class_332, wheelCenterX: Int) {
        hitSquares.forEach { id ->
            if (id == RouletteController.SELECTION_NONE) return@forEach
            val slot = SLOT_IDS.indexOf(id)
            if (slot < 0) return@forEach
            val angle = Math.toRadians((slot * 30 + 14 + wheelAngle).toDouble())
            val x = wheelCenterX + (sin(angle) * 30).roundToInt()
            val y = WHEEL_CENTER_Y - (cos(angle) * 30).roundToInt()
            context.method_25290(BALL_TEXTURE, x - 8, y - 8, 0f, 48f, 16, 16, 16, 128)
        }
    }

    // Each glow slot gets a texture by slot % 3 and a rotation by its segment. Example: slot 7
    // gives the green texture rotated 180 degrees plus wheelAngle. All glows share the current
    // pulse alpha.
    private fun drawWheelHighlights(context: class_332, wheelCenterX: Int) {
        val (_, glowSlots) = wheelHighlight()
        if (glowSlots.isNotEmpty()) {
            val alpha = segmentPulse() * SEGMENT_GLOW_MAX_ALPHA
            glowSlots.forEach { slot ->
                val texture = when (slot % 3) {
                    0 -> SEGMENT_GLOW_ORANGE
                    1 -> SEGMENT_GLOW_GREEN
                    else -> SEGMENT_GLOW_PURPLE
                }
                // Each glow texture covers a 90° segment of three slots.
                val segment = slot / 3
                blitWheelGlow(
                    context,
                    texture,
                    wheelCenterX,
                    (segment * 90 + wheelAngle).toFloat(),
                    1f,
                    1f,
                    1f,
                    alpha,
                )
            }
        }
        // After a won bet the edge glow blinks on for 5 ticks and off for 5.
        if (state == RouletteController.STATE_RESULT &&
            wonBet &&
            localTick / EDGE_BLINK_TICKS % 2 == 0
        ) {
            blitWheelGlow(
                context, EDGE_GLOW_TEXTURE, wheelCenterX, wheelAngle.toFloat(),
                EDGE_FLASH_R, EDGE_FLASH_G, EDGE_FLASH_B, 1f,
            )
        }
    }

    // Returns early at zero alpha, which segmentPulse gives whenever its cosine reaches 1, tick 0
    // included. The same pivot as the wheel texture keeps the 256x256 glow aligned with the wheel,
    // and alpha is clamped into 0..1.
    private fun blitWheelGlow(
        context: class_332,
        texture: class_2960,
        wheelCenterX: Int,
        rotationDegrees: Float,
        red: Float,
        green: Float,
        blue: Float,
        alpha: Float,
    ) {
        if (alpha <= 0f) return
        context.method_51448().method_22903()
        context.method_51448().method_46416(wheelCenterX.toFloat(), WHEEL_CENTER_Y.toFloat(), 0f)
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rotationDegrees))
        blitk(
            context.method_51448(),
            texture,
            -WHEEL_PIVOT_X,
            -WHEEL_PIVOT_Y,
            256,
            256,
            red = red,
            green = green,
            blue = blue,
            alpha = alpha.coerceIn(0f, 1f),
        )
        context.method_51448().method_22909()
    }

    // The ball position is computed as in drawBall so the mon meets it. Taillow flies in from the
    // ball's side at y 44, holds 12 pixels above the ball, then rises to -48. Example: t 101 gives
    // p 0.5, so with by-12 at 70 it is at y 11. Shroomish drops from the top, then slides off to
    // the left.
    private fun drawUnstickMon(context: class_332, wheelCenterX: Int) {
        val ang = Math.toRadians(ballAngle.toDouble())
        val bx = wheelCenterX + (sin(ang) * ballDistance).roundToInt()
        val by = WHEEL_CENTER_Y - (cos(ang) * ballDistance).roundToInt()
        val t = unstickTicks
        if (useTaillow) {
            val startX = if (unstickBallLeft) -24 else (SCREEN_SPEC.contentWidth + 24)
            val x: Int
            val y: Int
            when {
                // Rush in toward the ball.
                t < UNSTICK_FLYIN -> {
                    val p = ease(t / UNSTICK_FLYIN.toFloat())
                    x = lerp(startX, bx, p)
                    y = lerp(44, by - 12, p)
                }
                // Hold on the ball.
                t < UNSTICK_LEAVE -> {
                    x = bx
                    y = by - 12
                }
                // Fly back off the top.
                else -> {
                    val p = ((t - UNSTICK_LEAVE) / 18f).coerceIn(0f, 1f)
                    x = bx
                    y = lerp(by - 12, -48, p)
                }
            }
            // Taillow alternates two 32-pixel frames every 4 ticks from a 64-pixel-tall sheet.
            val frame = (localTick / 4) % 2
            context.method_25290(
                TAILLOW_TEXTURE, x - 16, y - 16,
                0f, (frame * 32).toFloat(),
                32, 32, 32, 64,
            )
        } else {
            val x: Int
            val y: Int
            when {
                t < UNSTICK_FLYIN -> {
                    val p = ease(t / UNSTICK_FLYIN.toFloat())
                    x = bx
                    y = lerp(-32, by - 14, p)
                }
                t < UNSTICK_LEAVE -> {
                    x = bx
                    y = by - 14
                }
                else -> {
                    val p = ((t - UNSTICK_LEAVE) / 18f).coerceIn(0f, 1f)
                    x = lerp(bx, -48, p)
                    y = by - 14
                }
            }
            // Shroomish cycles five frames, 5 ticks each, from a 160-pixel-tall sheet.
            val frame = (localTick / 5) % 5
            context.method_25290(
                SHROOMISH_TEXTURE, x - 16, y - 16,
                0f, (frame * 32).toFloat(),
                32, 32, 32, 160,
            )
        }
    }

    // Returns the wheel slots whose icons flash and the slots whose segment glows. A column
    // flashes the icons of its unhit squares and glows only when exactly one is left. A row glows
    // all of its unhit squares but flashes none. A single square does both while unhit. Squares
    // not on the wheel are dropped by slotOfSquare.
    private fun wheelHighlight(): Pair<Set<Int>, Set<Int>> {
        val icons = mutableSetOf<Int>()
        val segments = mutableSetOf<Int>()
        when (selectionId) {
            RouletteController.COL_WYNAUT, RouletteController.COL_AZURILL, RouletteController.COL_SKITTY, RouletteController.COL_MAKUHITA -> {
                val candidates = COLOR_ROWS
                    .map { row -> row + selectionId }
                    .filter { it !in hitSquares }
                candidates.forEach { candidate ->
                    slotOfSquare(candidate)?.let(icons::add)
                }
                // Only a column with a single unhit square lights a wheel segment.
                if (candidates.size == 1) {
                    slotOfSquare(candidates[0])?.let(segments::add)
                }
            }

            RouletteController.ROW_ORANGE, RouletteController.ROW_GREEN, RouletteController.ROW_PURPLE -> {
                val candidates = POKE_COLUMNS
                    .map { column -> selectionId + column }
                    .filter { it !in hitSquares }
                candidates.forEach { candidate ->
                    slotOfSquare(candidate)?.let(segments::add)
                }
            }

            else -> {
                if (selectionId !in hitSquares) {
                    slotOfSquare(selectionId)?.let {
                        icons.add(it)
                        segments.add(it)
                    }
                }
            }
        }
        return icons to segments
    }

    // Returns null for ids that appear nowhere in SLOT_IDS.
    private fun slotOfSquare(square: Int): Int? = SLOT_IDS.indexOf(square).takeIf { it >= 0 }

    // Smooth 0..1 pulse for the segment glow.
    private fun segmentPulse(): Float {
        // (1 - cos(0.7t)) / 2 runs from 0 to 1 and back about every 9 ticks (2π/0.7 ≈ 8.98); it is
        // 0 at tick 0.
        val phase = localTick * 0.7
        return ((1 - cos(phase)) / 2.0).toFloat()
    }

    // Smoothstep + lerp, shared by the ball-lost rush-in / leave-off.
    private fun ease(p: Float): Float {
        // Smoothstep: 0.5 maps to 0.5 and 0.25 to 0.15625, so motion starts and ends slowly.
        val c = p.coerceIn(0f, 1f)
        return c * c * (3f - 2f * c)
    }

    // p is clamped and the result rounded. Example: lerp(-24, 116, 0.5) = 46.
    private fun lerp(a: Int, b: Int, p: Float): Int = a + ((b - a) * p.coerceIn(0f, 1f)).roundToInt()

    private fun drawBall(
        context: class_332,
        angleDegrees: Int,
        distance: Int,
        wheelCenterX: Int
    ) {
        // Same placement rule as the wheel icons: sin for x and minus cos for y around the wheel
        // centre.
        val angle = Math.toRadians(angleDegrees.toDouble())
        val x = wheelCenterX + (sin(angle) * distance).roundToInt()
        val y = WHEEL_CENTER_Y - (cos(angle) * distance).roundToInt()
        val frame = displayedBallFrame()
        context.method_25290(
            BALL_TEXTURE,
            x - 8,
            y - 8,
            0f,
            frame * 16f,
            16,
            16,
            16,
            128
        )
    }

    // Everything in the grid, including the winning cursor, is shifted by the slide offset.
    // Nothing is drawn once the offset reaches 128.
    private fun drawGrid(context: class_332) {
        val gridOffset = gridOffsetX()
        if (gridOffset >= GRID_OFFSCREEN_X) return

        context.method_51448().method_22903()
        context.method_51448().method_46416(gridOffset.toFloat(), 0f, 0f)
        context.method_25290(
            GRID_BASE_TEXTURE,
            GRID_LABEL_X,
            GRID_HEADER_Y,
            0f,
            0f,
            128,
            104,
            128,
            104
        )
        drawSelectionTilemap(context)

        // Header sprites are 32 pixels wide over 24-pixel cells, hence the 4-pixel shift left and
        // up. The header of the selected column uses its selected frame.
        POKE_COLUMNS.forEachIndexed { index, column ->
            drawHeaderIcon(context, column, GRID_X + index * CELL - 4, GRID_HEADER_Y - 2, selectionId == column)
        }

        COLOR_ROWS.forEachIndexed { rowIndex, row ->
            drawColorHeader(context, row, ROW_HEADER_X, GRID_Y + rowIndex * CELL - 4)
        }
        COLOR_ROWS.forEachIndexed { rowIndex, row ->
            POKE_COLUMNS.forEachIndexed { colIndex, column ->
                val square = row + column
                val x = GRID_X + colIndex * CELL
                val y = GRID_Y + rowIndex * CELL
                val hit = square in hitSquares
                // Icons sit 4 pixels inside each 24-pixel cell. Squares in the current selection,
                // and the winning square during the result, fade in and out.
                drawGridIcon(context, rowIndex, colIndex, x + 4, y + 4, flashAlpha(square))
                // A hit square's ball is drawn over its icon, using the frame at v 0.
                if (hit) context.method_25290(
                    BALL_TEXTURE,
                    x + 4,
                    y + 4,
                    0f,
                    0f,
                    16,
                    16,
                    16,
                    128
                )
            }
        }

        drawWinningCursor(context)
        context.method_51448().method_22909()
    }

    // Shown only during selection, and only for the first 6 ticks of each 12-tick cycle. The
    // column's x comes from selectionId minus 1 times CELL; ids matching no branch draw nothing.
    private fun drawSelectionTilemap(context: class_332) {
        if (state != RouletteController.STATE_SELECTING || (localTick / SELECTION_BLINK_TICKS) % 2 == 1)
            return

        when (selectionId) {
            RouletteController.COL_WYNAUT, RouletteController.COL_AZURILL, RouletteController.COL_SKITTY, RouletteController.COL_MAKUHITA -> {
                val x = GRID_X + (selectionId - 1) * CELL
                context.method_25290(
                    SELECTION_COLUMN_TEXTURE,
                    x,
                    GRID_HEADER_Y,
                    0f,
                    0f,
                    24,
                    104,
                    24,
                    104,
                )
            }

            RouletteController.ROW_ORANGE, RouletteController.ROW_GREEN, RouletteController.ROW_PURPLE -> {
                val y = GRID_Y + COLOR_ROWS.indexOf(selectionId) * CELL
                context.method_25290(
                    SELECTION_ROW_TEXTURE, GRID_LABEL_X, y,
                    0f, 0f, 128, CELL,
                    128, CELL,
                )
            }

            in RouletteController.SQU_ORANGE_WYNAUT..RouletteController.SQU_PURPLE_MAKUHITA -> selectionBounds(selectionId)?.let {
                context.method_25290(
                    SELECTION_SQUARE_TEXTURE, it.x, it.y,
                    0f, 0f, CELL, CELL, CELL, CELL
                )
            }
        }
    }

    // Needs the result state and a real winning square. The 32-pixel cursor is placed at the
    // cell's top-left corner.
    private fun drawWinningCursor(context: class_332) {
        if (state != RouletteController.STATE_RESULT || winningSquare == RouletteController.SELECTION_NONE) return
        // On a win, blink the cursor off for a few ticks; on a loss, hold it solid.
        if (localTick / 8 % 2 == 1 && wonBet) return
        val bounds = selectionBounds(winningSquare) ?: return
        context.method_25290(
            CURSOR_TEXTURE, bounds.x, bounds.y,
            0f, 0f, 32, 32, 32, 32
        )
    }

    // The credit panel sits at (176, 0), and the digits show the tallied value clamped to 0..9999.
    private fun drawInterfaceSprites(context: class_332) {
        context.method_25290(
            CREDIT_TEXTURE,
            176,
            0,
            0f,
            0f,
            64,
            32,
            64,
            32
        )
        drawCreditDigits(context, displayCoins.coerceIn(0L, 9999L).toInt())
        drawWagerStatus(context)

        // Ball counter: three sprites, each showing two, one or no remaining balls.
        val ballsLeft = (RouletteController.BALLS_PER_ROUND - ballNum).coerceIn(0, RouletteController.BALLS_PER_ROUND)
        // Group g shows frame 0 if at least 2(g+1) balls are left, frame 1 if exactly 2g+1, else
        // frame 2. Example: 3 left gives frames 0, 1, 2.
        repeat(3) { group ->
            val frame = when {
                ballsLeft >= (group + 1) * 2 -> 0
                ballsLeft == group * 2 + 1 -> 1
                else -> 2
            }
            context.method_25290(
                BALL_COUNTER_TEXTURE,
                184 + group * 16,
                32,
                0f,
                frame * 8f,
                16,
                8,
                16,
                40
            )
        }
        // Multipliers 3, 4, 6 and 12 map to frames 1 to 4 of the 80-pixel-tall sheet.
        val multiplierFrame = when (multiplier) {
            3 -> 1
            4 -> 2
            6 -> 3
            12 -> 4
            else -> 0
        }
        val gridOffset = gridOffsetX()
        // The multiplier badge uses the grid's slide offset, so it leaves together with the grid.
        if (gridOffset < GRID_OFFSCREEN_X) {
            context.method_51448().method_22903()
            context.method_51448().method_46416(gridOffset.toFloat(), 0f, 0f)
            context.method_25290(
                MULTIPLIER_TEXTURE,
                GRID_LABEL_X - 8,
                GRID_HEADER_Y + 4,
                0f,
                multiplierFrame * 16f,
                32,
                16,
                32,
                80
            )
            context.method_51448().method_22909()
        }
    }

    // Wager amount and current table label.
    private fun drawWagerStatus(context: class_332) {
        // A 72x24 dark box at (8, 8) with a darker 2-pixel strip along the bottom. Both text lines
        // are fitted into the inner 60 pixels.
        val x = 8
        val y = 8
        val width = 72
        val height = 24
        context.method_25294(x, y, x + width, y + height, 0xAA1B1B26.toInt())
        context.method_25294(x, y + height - 2, x + width, y + height, 0xAA000000.toInt())
        val innerWidth = width - 12
        val wagerText = class_2561.method_43469("text.cobblemonminigames.roulette.wager", bet)
        val tableText = class_2561.method_43471(tableLabelKey())
        drawFittedText(context, wagerText, x + 6, y + 4, innerWidth, 0xffffffff.toInt())
        drawFittedText(
            context,
            tableText,
            x + 6,
            y + 14,
            innerWidth,
            if (specialMode) 0xFFB8F28B.toInt() else 0xFFFFA0B8.toInt()
        )
    }

    // Table picker shown while no table has been chosen.
    private fun drawTableSelection(context: class_332, mouseX: Int, mouseY: Int) {
        // Blending is turned on only around the picker's textures and turned off again at the end.
        if (state != RouletteController.STATE_TABLE_SELECT) return

        RenderSystem.enableBlend()

        context.method_25290(
            TABLE_PANEL_TEXTURE,
            TABLE_PANEL_X, TABLE_PANEL_Y, 0f, 0f,
            TABLE_PANEL_WIDTH, TABLE_PANEL_HEIGHT, TABLE_PANEL_WIDTH, TABLE_PANEL_HEIGHT
        )

        val title = class_2561.method_43471("text.cobblemonminigames.roulette.table_select.title")
        drawCenteredText(context, title, 54, 37, 132, 0xFFF8DC88.toInt())

        val hint = class_2561.method_43471("text.cobblemonminigames.roulette.table_select.hint")
        drawCenteredText(context, hint, 42, 53, 156, 0xFFE8F0D8.toInt())

        // Service-day notice.
        if (serviceDay) {
            val notice = class_2561.method_43471("text.cobblemonminigames.roulette.service_day")
            drawCenteredText(context, notice, 42, 64, 156, 0xFFF3C220.toInt())
        }

        val (leftRect, rightRect) = tableCardRects()
        // Focus follows the bet: the left card when bet equals leftBet, the right card otherwise.
        // Hover uses the logical mouse position.
        drawTableButton(
            context,
            leftRect,
            rightTable = false,
            focused = tableKeyboardFocus && bet == leftBet,
            hovered = leftRect.contains(mouseX, mouseY),
            wager = leftBet
        )
        drawTableButton(
            context,
            rightRect,
            rightTable = true,
            focused = tableKeyboardFocus && bet != leftBet,
            hovered = rightRect.contains(mouseX, mouseY),
            wager = rightBet
        )

        RenderSystem.disableBlend()
    }

    // Hover takes priority over focus. The frame picks v = frame * 48 in the three-frame sheet.
    private fun drawTableButton(
        context: class_332,
        rect: Rect,
        rightTable: Boolean,
        focused: Boolean,
        hovered: Boolean,
        wager: Int,
    ) {
        val texture = if (rightTable) TABLE_BUTTON_GREEN_TEXTURE else TABLE_BUTTON_RED_TEXTURE
        val frame = when {
            hovered -> 1
            focused -> 2
            else -> 0
        }
        context.method_25290(
            texture, rect.x, rect.y,
            0f, (frame * TABLE_BUTTON_HEIGHT).toFloat(),
            rect.w, rect.h, TABLE_BUTTON_WIDTH, TABLE_BUTTON_HEIGHT * 3
        )

        val labelKey = if (rightTable) rightTableLabelKey()
        else "text.cobblemonminigames.roulette.table.left"
        // The label is inset 6 pixels on each side and shrunk if it is too long.
        drawCenteredText(context, class_2561.method_43471(labelKey), rect.x + 6, rect.y + 8, rect.w - 12, 0xffffffff.toInt())
        val wagerText = wager.toString()
        val iconSize = ArcadeTheme.CurrencyIconSize.MINI
        // The wager number, a 2-pixel gap and the mini currency icon are centred together as one
        // unit.
        val wagerWidth = field_22793.method_1727(wagerText) + 2 + iconSize.width
        val wagerX = rect.x + (rect.w - wagerWidth) / 2
        context.method_51433(field_22793, wagerText, wagerX, rect.y + 25, 0xffffffff.toInt(), true)
        ArcadeTheme.drawCurrencyIcon(
            context, wagerX + field_22793.method_1727(wagerText) + 2, rect.y + 23, iconSize
        )
    }

    // Text that fits is centred unscaled. Wider text is scaled to fit, but never below 0.5.
    // Example: width 132 and text 200 give scale 0.66 and offset 0; text 300 is held at 0.5, draws
    // 150 wide and starts 9 pixels left of x.
    private fun drawCenteredText(context: class_332, text: class_2561, x: Int, y: Int, width: Int, color: Int) {
        val ordered = text.method_30937()
        val textWidth = field_22793.method_30880(ordered)
        if (textWidth <= width) {
            context.method_51430(
                field_22793,
                ordered,
                x + (width - textWidth) / 2,
                y,
                color,
                false
            )
            return
        }
        val scale = (width.toFloat() / textWidth).coerceAtLeast(MIN_TEXT_SCALE)
        context.method_51448().method_22903()
        context.method_51448().method_46416(x + (width - textWidth * scale) / 2f, y.toFloat(), 0f)
        context.method_51448().method_22905(scale, scale, 1f)
        context.method_51430(field_22793, ordered, 0, 0, color, false)
        context.method_51448().method_22909()
    }

    // Same fitting as drawCenteredText, but the text is anchored at x instead of centred.
    private fun drawFittedText(context: class_332, text: class_2561, x: Int, y: Int, width: Int, color: Int) {
        val ordered = text.method_30937()
        val textWidth = field_22793.method_30880(ordered)
        if (textWidth <= width) {
            context.method_51430(field_22793, ordered, x, y, color, false)
            return
        }
        val scale = (width.toFloat() / textWidth).coerceAtLeast(MIN_TEXT_SCALE)
        context.method_51448().method_22903()
        context.method_51448().method_46416(x.toFloat(), y.toFloat(), 0f)
        context.method_51448().method_22905(scale, scale, 1f)
        context.method_51430(field_22793, ordered, 0, 0, color, false)
        context.method_51448().method_22909()
    }

    // Delegates to drawInterfaceSprites, which draws the ball counter among the other interface
    // sprites.
    private fun drawBalls(context: class_332) {
        drawInterfaceSprites(context)
    }

    // Four 8-pixel digits at x 192 to 216. Leading zeros stay blank until the first non-zero
    // digit, and the last digit is always drawn. Example: 305 shows blank, 3, 0, 5; 0 shows a
    // single 0.
    private fun drawCreditDigits(context: class_332, value: Int) {
        var remainder = value
        var factor = 1000
        var drawZero = false
        repeat(4) { index ->
            val digit = remainder / factor
            if (digit > 0 || drawZero || index == 3) {
                context.method_25290(
                    NUMBERS_TEXTURE,
                    192 + index * 8,
                    16,
                    0f,
                    digit * 16f,
                    8,
                    16,
                    8,
                    160
                )
                drawZero = true
            }
            remainder %= factor
            factor /= 10
        }
    }

    // Ids that are not Azurill, Skitty or Makuhita columns fall back to the Wynaut sheet.
    private fun iconTexture(col: Int): class_2960 =
        when (col) {
            RouletteController.COL_AZURILL -> AZURILL_TEXTURE
            RouletteController.COL_SKITTY -> SKITTY_TEXTURE
            RouletteController.COL_MAKUHITA -> MAKUHITA_TEXTURE
            else -> WYNAUT_TEXTURE
        }

    private fun silhouetteTexture(col: Int): class_2960 =
        when (col) {
            RouletteController.COL_AZURILL -> AZURILL_SILHOUETTE
            RouletteController.COL_SKITTY -> SKITTY_SILHOUETTE
            RouletteController.COL_MAKUHITA -> MAKUHITA_SILHOUETTE
            else -> WYNAUT_SILHOUETTE
        }

    // Icon sheets are 16x96 strips; V selects the row's frame.
    private fun drawIcon(context: class_332, col: Int, x: Int, y: Int, row: Int) {
        context.method_25290(
            iconTexture(col), x, y,
            0f, rowFrame(row) * 16f, 16, 16, 16, 96,
        )
    }

    // The packed tint is split into red, green and blue bytes and scaled to 0..1 for blitk.
    private fun drawIconSilhouette(context: class_332, col: Int, x: Int, y: Int, row: Int) {
        val tint = wheelIconTint(row)
        blitk(
            context.method_51448(), silhouetteTexture(col), x, y, 16, 16,
            vOffset = rowFrame(row) * 16, textureWidth = 16, textureHeight = 96,
            red = (tint shr 16 and 0xff) / 255f,
            green = (tint shr 8 and 0xff) / 255f,
            blue = (tint and 0xff) / 255f,
        )
    }

    // Grid icons are a 16x64 strip with one frame per column.
    private fun drawGridIcon(
        context: class_332,
        rowIndex: Int,
        colIndex: Int,
        x: Int,
        y: Int,
        alpha: Float,
    ) {
        // The frame depends only on the column index, so every row in a column shows the same
        // icon; alpha comes from flashAlpha.
        blitk(
            context.method_51448(), GRID_ICONS_TEXTURE, x, y, 16, 16,
            vOffset = colIndex * 16, textureWidth = 16, textureHeight = 64, alpha = alpha,
        )
    }

    // Headers are a 32x352 strip: a normal and a selected frame per column,
    // followed by the row headers from frame 8 on.
    private fun drawHeaderIcon(context: class_332, col: Int, x: Int, y: Int, selected: Boolean) {
        // Example: a column id of 3 that is selected gives ((3-1)*2 + 1) * 32 = v 160.
        val v = ((col - 1) * 2 + if (selected) 1 else 0) * 32f
        context.method_25290(HEADERS_TEXTURE, x, y, 0f, v, 32, 32, 32, 352)
    }

    private fun drawColorHeader(context: class_332, row: Int, x: Int, y: Int) {
        // Row headers start at frame 8; an unknown row falls back to the first row header.
        val index = COLOR_ROWS.indexOf(row).coerceAtLeast(0)
        context.method_25290(
            HEADERS_TEXTURE, x, y, 0f, (8 + index) * 32f, 32, 32, 32, 352
        )
    }

    private fun flashAlpha(square: Int): Float {
        // Squares in the current selection flash in every state, while the winning square flashes
        // only in the result. Active squares switch between full alpha and 0.45 every 10 ticks.
        val active = isInSelection(square, selectionId) ||
            (state == RouletteController.STATE_RESULT && square == winningSquare)
        if (!active) return 1f
        return if ((localTick / 10) % 2 == 0) 1f else 0.45f
    }

    private fun wheelIconTint(row: Int): Int =
        when (row) {
            RouletteController.ROW_GREEN -> WHEEL_ICON_FLASH_GREEN
            RouletteController.ROW_PURPLE -> WHEEL_ICON_FLASH_PURPLE
            else -> WHEEL_ICON_FLASH_ORANGE
        }

    // The wheel slides right while the grid slides off during a spin.
    private fun wheelCenterX(): Int {
        // Example: progress 0.5 gives 56 + 30 = 86.
        return WHEEL_LEFT_CENTER_X + (WHEEL_CENTER_TRAVEL * wheelFocusProgress()).roundToInt()
    }

    private fun gridOffsetX(): Int = (GRID_OFFSCREEN_X * wheelFocusProgress()).roundToInt()

    // While spinning, progress ramps 0 to 1 over 32 spin ticks; in the result it ramps back to 0
    // over 32 result ticks; during unstick it stays at 1. Example: resultTicks 8 gives 0.75, so
    // the grid is offset by 96.
    private fun wheelFocusProgress(): Float = when (state) {
        RouletteController.STATE_SPINNING ->
            (spinTicks / SLIDE_TICKS.toFloat()).coerceIn(0f, 1f)

        RouletteController.STATE_RESULT ->
            if (resultTicks < SLIDE_TICKS)
                1f - (resultTicks / SLIDE_TICKS.toFloat()).coerceIn(0f, 1f)
            else 0f

        RouletteController.STATE_UNSTICK -> 1f

        else -> 0f
    }

    private fun displayedBallFrame(): Int =
        if (state == RouletteController.STATE_SPINNING)
            BALL_ROLL_FRAMES[(localTick / 5) % BALL_ROLL_FRAMES.size]
        else
            3

    private fun shouldShowNoCoinsWindow(): Boolean {
        // The dialog is visible until it is dismissed or 80 ticks pass, whichever comes first.
        return !noCoinsDismissed && !noCoinsExpired()
    }

    private fun noCoinsExpired(): Boolean {
        return localTick - noCoinsShownTick >= NO_COINS_VISIBLE_TICKS
    }

    private fun toLogicalX(mouseX: Int): Int = viewport.toLogicalX(mouseX)

    private fun toLogicalY(mouseY: Int): Int = viewport.toLogicalY(mouseY)

    // Actions: 0 confirm, 1 quit, 2-5 move up/down/left/right, 6/7 bet up/down, 8 pick table.
    // Only quit gets through while the ball is in play or the result is shown.
    private fun sendAction(action: Int, value: Int = 0) {
        // The value argument is only used for the table index.
        val busy = state == RouletteController.STATE_SPINNING
            || state == RouletteController.STATE_UNSTICK
            || state == RouletteController.STATE_RESULT
        if (busy && action != RouletteController.ACTION_QUIT) return
        NetworkManager.sendToServer(RouletteActionPacket(action, value))
    }

    // Blocks movement, bet and confirm keys while the result shows or coins are still counting up.
    private fun resultLocked(): Boolean =
        state == RouletteController.STATE_RESULT || payoutCounting

    // The special label needs both serviceDay and specialMode; specialMode alone gives the right
    // table's label.
    private fun tableLabelKey(): String = when {
        serviceDay && specialMode -> "text.cobblemonminigames.roulette.table.special"
        specialMode -> "text.cobblemonminigames.roulette.table.right"
        else -> "text.cobblemonminigames.roulette.table.left"
    }

    private fun rightTableLabelKey(): String =
        if (serviceDay) "text.cobblemonminigames.roulette.table.special"
        else "text.cobblemonminigames.roulette.table.right"

    // Returns 0 for the left card, 1 for the right card, null elsewhere; the left card is tested
    // first.
    private fun clickedTableIndex(logicalX: Int, logicalY: Int): Int? {
        val (leftRect, rightRect) = tableCardRects()
        return when {
            leftRect.contains(logicalX, logicalY) -> 0
            rightRect.contains(logicalX, logicalY) -> 1
            else -> null
        }
    }

    private fun tableCardRects(): Pair<Rect, Rect> {
        val buttonGap = 8
        // Both cards plus the gap are centred inside the panel.
        val totalWidth = 152 + buttonGap
        val leftX = TABLE_PANEL_X + (TABLE_PANEL_WIDTH - totalWidth) / 2
        val cardY = 76
        val left = Rect(leftX, cardY, TABLE_BUTTON_WIDTH, TABLE_BUTTON_HEIGHT)
        val right = Rect(
            leftX + TABLE_BUTTON_WIDTH + buttonGap,
            cardY, TABLE_BUTTON_WIDTH, TABLE_BUTTON_HEIGHT
        )
        return left to right
    }

    // Only these server message strings map to notifications; any other message returns null.
    private fun notificationKeyFor(message: String): String? = when (message) {
        "BOARD CLEARED" -> "text.cobblemonminigames.roulette.message.board_cleared"
        "JACKPOT" -> "text.cobblemonminigames.roulette.message.jackpot"
        "HIT" -> "text.cobblemonminigames.roulette.message.hit"
        "MISS" -> "text.cobblemonminigames.roulette.message.miss"
        else -> null
    }

    private fun selectionBounds(selection: Int): Rect? = when (selection) {
        // A column rect runs from the header down to GRID_BOTTOM, 104 pixels tall. A row rect runs
        // from the labels to the right edge of the content.
        RouletteController.COL_WYNAUT, RouletteController.COL_AZURILL, RouletteController.COL_SKITTY, RouletteController.COL_MAKUHITA -> Rect(GRID_X + (selection - 1) * CELL, GRID_HEADER_Y, CELL, GRID_BOTTOM - GRID_HEADER_Y)
        RouletteController.ROW_ORANGE, RouletteController.ROW_GREEN, RouletteController.ROW_PURPLE -> Rect(
            GRID_LABEL_X,
            GRID_Y + COLOR_ROWS.indexOf(selection) * CELL,
            SCREEN_SPEC.contentWidth - GRID_LABEL_X,
            CELL
        )

        in RouletteController.SQU_ORANGE_WYNAUT..RouletteController.SQU_PURPLE_MAKUHITA -> {
            // A square whose row or column is not in the layout arrays gets no rect.
            val row = COLOR_ROWS.indexOf(rowOf(selection))
            val column = POKE_COLUMNS.indexOf(colOf(selection))
            if (row < 0 || column < 0) null else Rect(
                GRID_X + column * CELL,
                GRID_Y + row * CELL,
                CELL,
                CELL
            )
        }

        else -> null
    }

    // A poke column covers its three squares; a color row covers four.
    private fun isInSelection(square: Int, selection: Int): Boolean = when (selection) {
        RouletteController.COL_WYNAUT, RouletteController.COL_AZURILL, RouletteController.COL_SKITTY, RouletteController.COL_MAKUHITA -> colOf(square) == selection
        RouletteController.ROW_ORANGE, RouletteController.ROW_GREEN, RouletteController.ROW_PURPLE -> rowOf(square) == selection
        else -> square == selection
    }

    // Relies on each row's squares having consecutive ids; ids that are not squares, such as row
    // ids, come back unchanged.
    private fun rowOf(selection: Int): Int = when (selection) {
        in RouletteController.SQU_ORANGE_WYNAUT..RouletteController.SQU_ORANGE_MAKUHITA -> RouletteController.ROW_ORANGE
        in RouletteController.SQU_GREEN_WYNAUT..RouletteController.SQU_GREEN_MAKUHITA -> RouletteController.ROW_GREEN
        in RouletteController.SQU_PURPLE_WYNAUT..RouletteController.SQU_PURPLE_MAKUHITA -> RouletteController.ROW_PURPLE
        else -> selection // row headers are already rows
    }

    // Column ids from Azurill to Makuhita come back unchanged. Any id not matched, including row
    // ids, maps to COL_WYNAUT.
    private fun colOf(selection: Int): Int = when (selection) {
        in RouletteController.COL_AZURILL..RouletteController.COL_MAKUHITA -> selection
        RouletteController.SQU_ORANGE_AZURILL, RouletteController.SQU_GREEN_AZURILL, RouletteController.SQU_PURPLE_AZURILL -> RouletteController.COL_AZURILL
        RouletteController.SQU_ORANGE_SKITTY, RouletteController.SQU_GREEN_SKITTY, RouletteController.SQU_PURPLE_SKITTY -> RouletteController.COL_SKITTY
        RouletteController.SQU_ORANGE_MAKUHITA, RouletteController.SQU_GREEN_MAKUHITA, RouletteController.SQU_PURPLE_MAKUHITA -> RouletteController.COL_MAKUHITA
        else -> RouletteController.COL_WYNAUT // column 1 and its squares
    }

    // Orange uses frame 0, green frame 2 and purple frame 4 of the icon sheets.
    private fun rowFrame(row: Int): Int = when (row) {
        RouletteController.ROW_GREEN -> 2
        RouletteController.ROW_PURPLE -> 4
        else -> 0
    }

    private fun floorMod(value: Int, mod: Int): Int = ((value % mod) + mod) % mod

    // Containment is half-open. Example: Rect(40, 76, 76, 48) contains x 40..115 and y 76..123.
    private data class Rect(
        val x: Int,
        val y: Int,
        val w: Int,
        val h: Int,
    ) {
        fun contains(px: Int, py: Int): Boolean =
            px in x until (x + w) && py in y until (y + h)
    }

}
