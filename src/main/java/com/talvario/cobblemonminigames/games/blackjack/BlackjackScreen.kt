/*
 * A client screen that displays a blackjack game whose state lives on the server and sends the
 * player's input back to it. applyState copies every field of an incoming BlackjackStatePacket
 * into this screen, or closes the screen when the message is "QUIT"; no other method writes the
 * game fields. Rendering runs in two viewport passes: the table, cards, digit counters, option
 * buttons and the no-coins dialog first, then the text info panel beside the table. Key presses
 * and left clicks on the option column become BlackjackActionPackets, and the server's reply
 * arrives again through applyState. The no-coins dialog is timed by a local counter that the
 * per-tick callback increments.
 */
package com.talvario.cobblemonminigames.games.blackjack

import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.client.ui.noCoinsDialogLines
import com.talvario.cobblemonminigames.client.ui.screen.GameScreenSpec
import com.talvario.cobblemonminigames.client.ui.screen.GameWindowLayout
import com.talvario.cobblemonminigames.client.ui.theme.ArcadeTheme
import com.talvario.cobblemonminigames.client.ui.widget.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.games.blackjack.network.BlackjackActionPacket
import com.talvario.cobblemonminigames.games.blackjack.network.BlackjackStatePacket

import dev.architectury.networking.NetworkManager

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

// The info panel draws into the window's side panel, right of the 240x160 table.
private val SCREEN_SPEC = GameScreenSpec(
    "blackjack",
    window = GameWindowLayout(
        352, 192, 8, 24,
        titlePlate = GameWindowLayout.Box(8, 4, 240, 16),
        sidePanel = GameWindowLayout.Box(256, 24, 88, 160),
    ),
)

@Environment(EnvType.CLIENT)
class BlackjackScreen : class_437(class_2561.method_43471("text.cobblemonminigames.blackjack.title")) {

    private var balance = 0L
    private var wager = 0
    private var phase = BlackjackController.PHASE_BETTING // 0=betting, 1=playing, 2=dealer, 3=result
    private var optionMode = BlackjackController.MODE_BET
    private var selectedOption = 0
    private var playerCards = listOf<Int>()
    private var dealerCards = listOf<Int>()
    private var dealerHoleHidden = false
    private var playerTotal = 0
    private var dealerTotal = 0
    private var insurance = false
    private var result = BlackjackController.RESULT_NONE
    private var payout = 0
    private var message = "PLACE BET"
    private val viewport: LogicalViewport = SCREEN_SPEC.createViewport()
    private var localTick = 0
    private var closingFromServer = false
    // Starting at minus the visible span keeps the dialog hidden on open: at localTick 0, 0 -
    // (-80) = 80, which is not below 80.
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = false
    private var noCoinsSignalActive = false
    private var noCoinsDialog: ArcadeDialog? = null
    // requiredCost never returns less than 1, so -1 can never match a real cost.
    private var noCoinsDialogCost = -1

    // This counter is the only clock for the no-coins window; nothing else reads it.
    override fun method_25393() { localTick++ }

    fun applyState(packet: BlackjackStatePacket) {
        // closingFromServer is set before the screen closes so that method_25432 does not send a
        // quit back for a game the server has already ended.
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }
        balance = packet.balance
        wager = packet.wager
        phase = packet.phase
        optionMode = packet.optionMode
        selectedOption = packet.selectedOption
        playerCards = packet.playerCards
        dealerCards = packet.dealerCards
        dealerHoleHidden = packet.dealerHoleHidden
        playerTotal = packet.playerTotal
        dealerTotal = packet.dealerTotal
        insurance = packet.insurance
        result = packet.result
        payout = packet.payout
        message = packet.message
        // The dialog opens only when "NO COINS" newly appears. Later packets carrying the same
        // message do not restart its timer or reopen it after a dismissal, and a different message
        // re-arms it for the next time.
        val noCoinsSignal = message == "NO COINS"
        if (noCoinsSignal && !noCoinsSignalActive) showNoCoins()
        noCoinsSignalActive = noCoinsSignal
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The window frame is drawn before the viewport is updated to the current screen size, and
        // both run every frame so resizing takes effect at once.
        SCREEN_SPEC.drawWindow(graphics, viewport, field_22789, field_22790, field_22785)
        SCREEN_SPEC.updateViewport(viewport, field_22789, field_22790)

        viewport.begin(graphics, true)
        drawGame(graphics)
        if (shouldShowNoCoinsWindow()) {
            // The dialog is rendered after drawGame so it sits on top of the table, and the mouse
            // position is converted to logical coordinates for it.
            noCoinsDialog().render(
                graphics,
                toLogicalX(mouseX),
                toLogicalY(mouseY),
                partialTick,
            )
        }
        viewport.end(graphics, true)
        // The info panel is drawn in a second pass, without the true flag the first pass uses,
        // because it lies outside the table area.
        viewport.begin(graphics)
        drawInfoPanel(graphics)
        viewport.end(graphics)
    }

    // The background is drawn as part of the game window in render.
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {}

    private fun drawGame(g: class_332) {
        g.method_25290(BACKGROUND, 0, 0, 0f, 0f, SCREEN_SPEC.contentWidth, SCREEN_SPEC.contentHeight, SCREEN_SPEC.contentWidth, SCREEN_SPEC.contentHeight)

        drawCards(g, playerCards, true)
        drawCards(g, dealerCards, false)
        // The face-down card is placed as the second card of a two-card dealer hand. Centre 48,40
        // gives a top-left of 32,8, drawn over whatever occupies that slot.
        if (dealerHoleHidden) {
            val (x, y) = cardPosition(1, false, 2)
            g.method_25290(CARD_BACK, x, y, 0f, 0f, CARD_WIDTH, CARD_HEIGHT, CARD_WIDTH, CARD_HEIGHT)
        }

        if (phase == BlackjackController.PHASE_BETTING) {
            g.method_25290(POPUP, 48, 24, 0f, 0f, 64, 64, 64, 64)
        }

        // Values are clamped to what the counters can hold, so a balance of 12345 shows as 9999
        // rather than wrapping to 2345.
        drawDigits(g, balance.coerceIn(0L, 9999L).toInt(), 184, 15, CREDIT_DIGITS, 4)
        drawDigits(g, playerTotal.coerceIn(0, 99), 176, 124, PLAYER_DIGITS, 2)
        drawDigits(g, dealerTotal.coerceIn(0, 99), 207, 124, DEALER_DIGITS, 2)
        drawOptions(g)
    }

    private fun drawCards(g: class_332, cards: List<Int>, player: Boolean) {
        // Drawing from the last card to the first leaves card 0 on top wherever cards overlap.
        for (index in cards.indices.reversed()) {
            val card = cards[index].coerceIn(0, 51)
            val (x, y) = cardPosition(index, player, cards.size)
            // The card sheet has one column per rank and one row per suit.
            val rank = card % 13
            // Card 27 gives rank 1 and suit 2, so it is cut from u=32, v=128 on a 416x256 sheet
            // (13 columns of 32 by 4 rows of 64).
            val suit = card / 13
            g.method_25290(CARDS, x, y, (rank * CARD_WIDTH).toFloat(), (suit * CARD_HEIGHT).toFloat(), CARD_WIDTH, CARD_HEIGHT, 416, 256)
        }
    }

    private fun cardPosition(index: Int, player: Boolean, count: Int): Pair<Int, Int> {
        val centers = if (player) {
            // Hands of more than five cards switch to the tighter 16-pixel spacing tables.
            if (count > 5) PLAYER_COMPACT_X else PLAYER_X
        } else {
            if (count > 5) DEALER_COMPACT_X else DEALER_X
        }
        // An index past the end of a table falls back to the far-left slot for the player or the
        // far-right slot for the dealer.
        val centerX = centers.getOrNull(index) ?: if (player) 16 else 144
        val centerY = if (player) 104 else 40

        // Centres are turned into top-left corners. Player card 0 at 144,104 is drawn at 128,72.
        return (centerX - CARD_WIDTH / 2) to (centerY - CARD_HEIGHT / 2)
    }

    private fun drawOptions(g: class_332) {
        if (optionMode == BlackjackController.MODE_DISABLED) return
        val playMode = optionMode != BlackjackController.MODE_BET
        // Options 1 and 2 use the upper 16-pixel frame in bet mode and the lower frame in every
        // other mode.
        g.method_25290(OPTION_1, OPTION_X, OPTION_Y, 0f, if (playMode) 16f else 0f, OPTION_WIDTH, OPTION_HEIGHT, 32, 48)
        g.method_25290(OPTION_2, OPTION_X, OPTION_Y + 16, 0f, if (playMode) 16f else 0f, OPTION_WIDTH, OPTION_HEIGHT, 32, 48)

        // The third option exists only outside play mode. Its frame follows the mode: double is 1,
        // insurance is 2, and bet falls to 0.
        if (optionMode != BlackjackController.MODE_PLAY) {
            val frame = when (optionMode) {
                BlackjackController.MODE_DOUBLE -> 1
                BlackjackController.MODE_INSURANCE -> 2
                else -> 0
            }
            g.method_25290(OPTION_3, OPTION_X, OPTION_Y + 32, 0f, (frame * 16).toFloat(), OPTION_WIDTH, OPTION_HEIGHT, 32, 64)
        }

        // The cursor row is clamped to the rows actually shown, so a stale selectedOption of 2 in
        // play mode lands on row 1. Bet mode with option 2 puts the cursor at y 27 + 32 = 59.
        val cursorY = CURSOR_Y + selectedOption.coerceIn(0, optionCount() - 1) * 16
        g.method_25290(CURSOR, CURSOR_X, cursorY, 0f, 0f, 64, 32, 64, 32)
    }

    private fun drawDigits(
        g: class_332,
        value: Int,
        x: Int,
        y: Int,
        texture: class_2960,
        count: Int,
    ) {
        // Zero-padding and then keeping the last count characters turns 7 into "07" at two digits.
        // Callers clamp each value to a non-negative number that fits, so every character is a
        // digit.
        val digits = value.toString().padStart(count, '0').takeLast(count)
        digits.forEachIndexed { index, c ->
            g.method_25290(texture, x + index * 8, y, 0f, (c.digitToInt() * 16).toFloat(), 8, 16, 8, 160)
        }
    }

    private fun drawInfoPanel(g: class_332) {
        // Without a side panel in the layout, nothing is drawn.
        val box = SCREEN_SPEC.sidePanel() ?: return
        val font = class_310.method_1551().field_1772
        val x = box.x + PANEL_PADDING
        val width = box.width - PANEL_PADDING * 2
        // y acts as a running cursor that the local helpers below advance after each row.
        var y = box.y + PANEL_PADDING

        fun label(key: String) {
            drawFitted(
                g,
                class_2561.method_43471("text.cobblemonminigames.blackjack.panel.$key"),
                x,
                y,
                width,
                0xFFB8A8C0.toInt(),
            )
            // Labels advance one line plus 1 pixel.
            y += font.field_2000 + 1
        }

        fun coinValue(amount: Int) {
            val text = amount.toString()
            g.method_51433(font, text, x, y, 0xFFF8F0D8.toInt(), true)
            ArcadeTheme.drawCurrencyIcon(
                g,
                x + font.method_1727(text) + 2,
                y - 2,
                ArcadeTheme.CurrencyIconSize.MINI,
            )
            // Coin rows advance an extra 8 pixels because the currency icon is drawn 2 pixels
            // above the text and is taller than it.
            y += font.field_2000 + 8
        }

        label("min_bet")
        // The 10 shown here is also written into the minimum-bet and place-bet messages and into
        // requiredCost.
        coinValue(10)
        label("wager")
        coinValue(wager)
        label("turn")
        val turn = when (phase) {
            BlackjackController.PHASE_PLAYER -> "player"
            BlackjackController.PHASE_DEALER -> "dealer"
            BlackjackController.PHASE_RESULT -> "result"
            else -> "betting"
        }
        drawFitted(
            g,
            class_2561.method_43471("text.cobblemonminigames.blackjack.panel.turn.$turn"),
            x,
            y,
            width,
            0xFFF8F0D8.toInt(),
        )
        y += font.field_2000 + 6
        g.method_25294(x, y, x + width, y + 1, 0xFFB8A8C0.toInt())
        y += 6

        val color = when (result) {
            BlackjackController.RESULT_WIN, BlackjackController.RESULT_BLACKJACK -> WIN_COLOR
            BlackjackController.RESULT_LOSE, BlackjackController.RESULT_BUST -> LOSE_COLOR
            else -> 0xFFF8F0D8.toInt()
        }
        // The message uses the full panel width and is coloured by the result: green for a win or
        // blackjack, red for a loss or bust, light otherwise.
        g.method_51440(
            font,
            messageComponent(),
            x,
            y,
            width,
            color,
        )
        if (insurance) {
            // The insurance notice is pinned to the bottom edge of the panel, whatever height the
            // text above reached.
            drawFitted(
                g,
                class_2561.method_43471("text.cobblemonminigames.blackjack.insurance"),
                x,
                box.y + box.height - PANEL_PADDING - font.field_2000,
                width,
                0xFFF3C220.toInt(),
            )
        }
    }

    // Server message strings are mapped to translation keys, filling in payout, wager or the
    // 10-coin minimum where needed. Any other string, including "PLACE BET" and "NO COINS", falls
    // through to the place-bet text.
    private fun messageComponent(): class_2561 = when (message) {
        "YOUR MOVE" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.turn")
        "BLACKJACK" -> class_2561.method_43469("text.cobblemonminigames.blackjack.message.blackjack", payout)
        "WIN" -> class_2561.method_43469("text.cobblemonminigames.blackjack.message.win", payout)
        "BUST" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.bust")
        "LOSE" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.lose")
        "PUSH" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.push")
        "INSURED" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.insured")
        "MINIMUM BET" -> class_2561.method_43469("text.cobblemonminigames.blackjack.message.minimum", 10)
        "BETTING" -> class_2561.method_43469("text.cobblemonminigames.blackjack.message.bet", wager)
        "DEALER" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.dealer")
        else -> class_2561.method_43469("text.cobblemonminigames.blackjack.message.place_bet", 10)
    }

    private fun drawFitted(
        g: class_332,
        text: class_2561,
        x: Int,
        y: Int,
        width: Int,
        color: Int,
    ) {
        val font = class_310.method_1551().field_1772
        val textWidth = font.method_27525(text)
        if (textWidth <= width) {
            g.method_51439(font, text, x, y, color, true)
            return
        }
        // Text wider than the box is shrunk to fit. With the panel's 76-pixel width (88 minus 2 *
        // 6 padding), a 95-pixel text gets scale 0.8.
        val scale = width.toFloat() / textWidth.toFloat()
        // The pose is pushed and popped so that the translate and scale affect only this text.
        g.method_51448().method_22903()
        // The vertical shift of line height * (1 - scale) / 2 centres the shrunk text within the
        // line it would have used.
        g.method_51448().method_46416(x.toFloat(), y + font.field_2000 * (1f - scale) / 2f, 0f)
        g.method_51448().method_22905(scale, scale, 1f)
        g.method_51439(font, text, 0, 0, color, true)
        g.method_51448().method_22909()
    }

    // 256 is the escape key; actions: 0=confirm, 1=quit, 2=up, 3=down
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean = when {
        // Quit works in every phase. Confirm, up and down are honoured only while betting or on
        // the player's turn. In the dealer and result phases every other key is swallowed, because
        // the final branch returns true.
        keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches("blackjack", "quit", keyCode) -> { send(BlackjackController.ACTION_QUIT); true }
        phase == BlackjackController.PHASE_BETTING || phase == BlackjackController.PHASE_PLAYER -> when {
            KeybindsConfig.matches("blackjack", "confirm", keyCode) -> { send(BlackjackController.ACTION_CONFIRM); true }
            KeybindsConfig.matches("blackjack", "up", keyCode) -> { send(BlackjackController.ACTION_UP); true }
            KeybindsConfig.matches("blackjack", "down", keyCode) -> { send(BlackjackController.ACTION_DOWN); true }
            else -> super.method_25404(keyCode, scanCode, modifiers)
        }
        else -> true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button, button 0, is handled here.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val x = toLogicalX(mouseX.toInt())
        val y = toLogicalY(mouseY.toInt())
        // An open no-coins dialog gets the click first, and a click it uses goes no further.
        if (shouldShowNoCoinsWindow() && noCoinsDialog().mouseClicked(x, y)) return true
        // The hit area spans x 141 to 234 and y from 34 up to 66 in play mode, or 82 with three
        // options. It accepts clicks only in the phases where keys are also accepted.
        if ((phase != BlackjackController.PHASE_BETTING && phase != BlackjackController.PHASE_PLAYER) || x !in CURSOR_X until OPTION_X + OPTION_WIDTH ||
            y !in OPTION_Y until OPTION_Y + optionCount() * 16
        ) {
            return super.method_25402(mouseX, mouseY, button)
        }

        // Rows are 16 pixels tall, so a click at y 55 selects option 1.
        val option = (y - OPTION_Y) / 16
        // Action 4 picks the clicked option directly.
        send(BlackjackController.ACTION_SELECT, option)
        return true
    }

    override fun method_25421(): Boolean = false
    override fun method_25422(): Boolean = false

    override fun method_25432() {
        // Closing for any other reason, such as a quit key, still tells the server to quit.
        if (!closingFromServer) send(BlackjackController.ACTION_QUIT)
        super.method_25432()
    }

    // Play mode shows two options, and every other mode shows three; MODE_DISABLED draws none.
    private fun optionCount(): Int = if (optionMode == BlackjackController.MODE_PLAY) 2 else 3
    // Actions other than select send 0 as their value.
    private fun send(action: Int, value: Int = 0) = NetworkManager.sendToServer(BlackjackActionPacket(action, value))
    private fun toLogicalX(screenX: Int): Int = viewport.toLogicalX(screenX)
    private fun toLogicalY(screenY: Int): Int = viewport.toLogicalY(screenY)

    private fun showNoCoins() {
        // While the window is already showing, a new signal neither restarts its timer nor clears
        // a dismissal.
        if (shouldShowNoCoinsWindow()) return
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    private fun shouldShowNoCoinsWindow(): Boolean =
        !noCoinsDismissed && localTick - noCoinsShownTick < NO_COINS_VISIBLE_TICKS

    private fun noCoinsDialog(): ArcadeDialog {
        val cost = requiredCost()
        // The built dialog is reused while the required cost is unchanged and rebuilt when it
        // changes, for example when the wager shifts in double mode.
        noCoinsDialog?.takeIf { noCoinsDialogCost == cost }?.let { return it }
        noCoinsDialogCost = cost
        return ArcadeDialog(
            120,
            72,
            160,
            88,
            null,
            emptyList(),
            { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost),
        ).also { noCoinsDialog = it }
    }

    private fun requiredCost(): Int = when (optionMode) {
        // Doubling needs the wager again, but never less than the 10-coin minimum.
        BlackjackController.MODE_DOUBLE -> wager.coerceAtLeast(10)
        // Insurance costs half the wager, rounded down and at least 1: a wager of 25 needs 12, and
        // a wager of 1 needs 1.
        BlackjackController.MODE_INSURANCE -> (wager / 2).coerceAtLeast(1)
        else -> 10
    }

    companion object {
        private fun texture(name: String): class_2960 = SCREEN_SPEC.texture(name)

        private val BACKGROUND = texture("background.png")
        private val CARDS = texture("cards.png")
        private val CARD_BACK = texture("card_back.png")
        private val CURSOR = texture("cursor.png")
        private val POPUP = texture("popup.png")
        private val OPTION_1 = texture("option_1.png")
        private val OPTION_2 = texture("option_2.png")
        private val OPTION_3 = texture("option_3.png")
        private val CREDIT_DIGITS = texture("digits.png")
        private val PLAYER_DIGITS = texture("digits_player.png")
        private val DEALER_DIGITS = texture("digits_dealer.png")
        /**
         * These are card centre x positions indexed by card slot. The normal player row fills
         * right to left from 144 in 32-pixel steps.
         */
        private val PLAYER_X = intArrayOf(144, 112, 80, 48, 16, 64, 48, 32, 16)
        private val PLAYER_COMPACT_X = intArrayOf(144, 128, 112, 96, 80, 64, 48, 32, 16)
        private val DEALER_X = intArrayOf(16, 48, 80, 112, 144, 96, 112, 128, 144)
        /**
         * The dealer tables fill left to right from 16, mirroring the player's.
         */
        private val DEALER_COMPACT_X = intArrayOf(16, 32, 48, 64, 80, 96, 112, 128, 144)
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.blackjack.no_coins.1",
            "text.cobblemonminigames.blackjack.no_coins.2",
        )
        /**
         * These match the card sheet's cell size; 13 and 4 cells of this size give the 416x256
         * sheet passed in drawCards.
         */
        private const val CARD_WIDTH = 32
        private const val CARD_HEIGHT = 64
        private const val OPTION_X = 203
        private const val OPTION_Y = 34
        private const val OPTION_WIDTH = 32
        private const val OPTION_HEIGHT = 16
        /**
         * The cursor sprite starts 7 pixels above the first option row and left of the buttons,
         * and the click area starts at its x.
         */
        private const val CURSOR_X = 141
        private const val CURSOR_Y = 27
        private const val PANEL_PADDING = 6
        private const val WIN_COLOR = 0xFF9CE89C.toInt()
        private const val LOSE_COLOR = 0xFFF08888.toInt()
        /**
         * This is measured in localTick increments, not in frames.
         */
        private const val NO_COINS_VISIBLE_TICKS = 80
    }
}
