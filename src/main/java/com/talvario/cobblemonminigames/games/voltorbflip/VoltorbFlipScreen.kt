/*
 * Client screen that mirrors a Voltorb Flip round held by the server and sends the player's input
 * back as numbered actions. applyState copies each field of a state packet and pads its lists to
 * fixed sizes. Rendering reads only those fields. It draws the 5x5 card grid, the row and column
 * clues, the write-mode bar and the coin counter inside a logical viewport, then lays either the
 * no-coins dialog or the win decision dialog over them. Keys and clicks never change the board
 * here; they send actions and wait for the next state packet. A local tick count drives the phase
 * fade and the timed no-coins notice.
 */
package com.talvario.cobblemonminigames.games.voltorbflip

import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.client.ui.noCoinsDialogLines
import com.talvario.cobblemonminigames.client.ui.screen.GameScreenSpec
import com.talvario.cobblemonminigames.client.ui.screen.GameWindowLayout
import com.talvario.cobblemonminigames.client.ui.widget.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.games.voltorbflip.network.VoltorbFlipActionPacket
import com.talvario.cobblemonminigames.games.voltorbflip.network.VoltorbFlipStatePacket
import dev.architectury.networking.NetworkManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW
import kotlin.math.abs

// The window's coin slot shows the balance.
private val SCREEN_SPEC = GameScreenSpec(
	"voltorbflip",
	window = GameWindowLayout(
		256, 192, 8, 24,
		titlePlate = GameWindowLayout.Box(8, 4, 160, 16),
		coinSlot = GameWindowLayout.Box(176, 4, 72, 16),
	),
)

@Environment(EnvType.CLIENT)
class VoltorbFlipScreen : class_437(class_2561.method_43471("text.cobblemonminigames.voltorb_flip.title")) {
	private var coins = 0
	// The window's coin slot and the start check against cost use balance; coins only feeds the
	// four-digit counter drawn on the board.
	private var balance = 0L
	private var cost = 10
	private var level = 1
	private var phase = VoltorbFlipController.PHASE_READY
	private var cursorX = 2
	private var cursorY = 2
	private var writeValue = 0
	private var winnings = 0
	private var tickCounter = 0
	private var resultTicks = 0
	// Cards are indexed y * 5 + x. -1 means face down, 0 a Voltorb, and 2 or 3 those cards; any
	// other value is drawn as a 1.
	private var values = List(25) { -1 }
	// Per-card bitmask of player notes, decoded in drawCardNotes.
	private var notes = List(25) { 0 }
	private var rowValues = List(5) { 0 }
	private var rowVoltorbs = List(5) { 0 }
	private var columnValues = List(5) { 0 }
	private var columnVoltorbs = List(5) { 0 }
	private val viewport: LogicalViewport = SCREEN_SPEC.createViewport()
	// Set just before a server-requested close, so method_25432 does not echo ACTION_QUIT back to
	// the server.
	private var closingFromServer = false
	// Counts client ticks only and is separate from the server's tickCounter. The fade and the
	// no-coins timer measure against it.
	private var localTick = 0
	private var fadeStartTick = 0
	// Starting at -80 makes localTick - noCoinsShownTick equal 80 at tick 0, which is not below
	// the limit, so the notice starts hidden.
	private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
	private var noCoinsDismissed = false
	private var previousPhase = VoltorbFlipController.PHASE_READY
	private var noCoinsDialog: ArcadeDialog? = null
	private var noCoinsDialogCost = -1
	private var winDecisionDialog: ArcadeDialog? = null
	private var winDecisionDialogWinnings = -1

	// Advances the local clock once per client tick.
	override fun method_25393() {
		localTick++
	}

	// A "QUIT" message closes the screen and returns before any field is copied. The flag is set
	// first because closing runs method_25432.
	fun applyState(packet: VoltorbFlipStatePacket) {
		if (packet.message == "QUIT") {
			closingFromServer = true
			field_22787?.method_1507(null)
			return
		}
		coins = packet.coins
		balance = packet.balance
		cost = packet.cost
		level = packet.level
		phase = packet.phase
		// Records the tick of each phase change so drawPaletteFade can time the fade-in of a new
		// round.
		if (phase != previousPhase) {
			fadeStartTick = localTick
			previousPhase = phase
		}
		// Drops the cached win dialog outside the win phase, so the next win builds a fresh one.
		if (phase != VoltorbFlipController.PHASE_WIN) {
			winDecisionDialog = null
			winDecisionDialogWinnings = -1
		}
		if (packet.message == "NO COINS") showNoCoins()
		cursorX = packet.cursorX
		cursorY = packet.cursorY
		writeValue = packet.writeValue
		winnings = packet.winnings
		tickCounter = packet.tickCounter
		resultTicks = packet.resultTicks
		// Short lists are filled with the fallback and long ones are cut, so the fixed indexing in
		// drawCard and drawBoard holds. A 20-entry values list leaves the last five cards face
		// down.
		values = pad(packet.values, 25, -1)
		notes = pad(packet.notes, 25, 0)
		rowValues = pad(packet.rowValues, 5, 0)
		rowVoltorbs = pad(packet.rowVoltorbs, 5, 0)
		columnValues = pad(packet.columnValues, 5, 0)
		columnVoltorbs = pad(packet.columnVoltorbs, 5, 0)
	}

	override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
		SCREEN_SPEC.drawWindow(graphics, viewport, field_22789, field_22790, field_22785, coins = balance)
		SCREEN_SPEC.updateViewport(viewport, field_22789, field_22790)
		viewport.begin(graphics)
		drawBoard(graphics)
		// The no-coins notice takes precedence; the win dialog is drawn only while that notice is
		// hidden.
		if (shouldShowNoCoinsWindow()) {
			noCoinsDialog().render(graphics, toLogicalX(mouseX), toLogicalY(mouseY), partialTick)
		} else if (phase == VoltorbFlipController.PHASE_WIN) {
			winDialog().render(graphics, toLogicalX(mouseX), toLogicalY(mouseY), partialTick)
		}
		viewport.end(graphics)
	}

	private fun drawBoard(graphics: class_332) {
		graphics.method_25290(GAME_BOARD, 0, 0, 0f, 0f, 240, 160, 240, 160)
		for (y in 0 until 5) for (x in 0 until 5) drawCard(graphics, x, y)
		for (i in 0 until 5) {
			// Row clues sit at x 144, right of the grid, and column clues at y 128, below it. Both
			// follow the grid's 24-pixel cell pitch from (24, 8).
			drawClue(graphics, 144, 8 + i * 24, rowValues[i], rowVoltorbs[i])
			drawClue(graphics, 24 + i * 24, 128, columnValues[i], columnVoltorbs[i])
		}
		drawNotesBar(graphics)
		drawDigits(graphics, coins, 181, 138)
		graphics.method_25290(COINS, 182, 124, 0f, 0f, 32, 16, 32, 16)
		// Any phase other than ready, playing or win is treated as a loss and gets the overlay
		// box.
		if (phase != VoltorbFlipController.PHASE_READY && phase != VoltorbFlipController.PHASE_PLAYING && phase != VoltorbFlipController.PHASE_WIN) {
			val text = class_2561.method_43471("text.cobblemonminigames.voltorb_flip.lose")
			graphics.method_25294(52, 65, 164, 94, 0xD0082820.toInt())
			graphics.method_49601(52, 65, 112, 29, 0xFFFF6868.toInt())
			graphics.method_27534(field_22793, text, 108, 76, 0xFFFFFFFF.toInt())
		}
		drawPaletteFade(graphics)
	}

	// Darkens the board for a few ticks after a round starts or ends.
	private fun drawPaletteFade(graphics: class_332) {
		if (phase == VoltorbFlipController.PHASE_READY) return
		// In play, the fade uses local ticks since the phase changed. For the win and loss phases
		// it uses the server's resultTicks. With FADE_TICKS 6 and an elapsed count of 2, alpha is
		// 4 * 255 / 6 = 170. At 6 or more it is 0 and nothing is drawn.
		val alpha = if (phase == VoltorbFlipController.PHASE_PLAYING) {
			val elapsed = localTick - fadeStartTick
			(FADE_TICKS - elapsed).coerceIn(0, FADE_TICKS) * 255 / FADE_TICKS
		} else {
			(FADE_TICKS - resultTicks).coerceIn(0, FADE_TICKS) * 255 / FADE_TICKS
		}
		// Shifting alpha into the top byte gives black at that opacity.
		if (alpha > 0) graphics.method_25294(0, 0, 240, 160, alpha shl 24)
	}

	private fun drawCard(graphics: class_332, x: Int, y: Int) {
		// For x 3 and y 1 this gives index 8, drawn at left 96 and top 32.
		val index = y * 5 + x
		val left = 24 + x * 24
		val top = 8 + y * 24
		val value = values[index]
		val selected = x == cursorX && y == cursorY && phase == VoltorbFlipController.PHASE_PLAYING
		if (value < 0) {
			graphics.method_25290(CARD_HIDDEN, left, top, 0f, 0f, 24, 24, 24, 24)
			drawCardNotes(graphics, left, top, notes[index])
		} else {
			val texture = when (value) {
				0 -> CARD_VOLTORB
				2 -> CARD_2
				3 -> CARD_3
				else -> CARD_1
			}
			graphics.method_25290(texture, left, top, 0f, 0f, 24, 24, 24, 24)
		}
		if (selected) {
			// The SPRITES sheet is 32 by 128 and holds four 32-pixel frames. Pointers are at v 0
			// and 32 and outlines at v 64 and 96, and the first of each pair is for reveal mode
			// (writeValue 0). The pointer sits 4 pixels left of the card and 16 above it.
			val pointerV = if (writeValue == 0) 0f else 32f
			val outlineV = if (writeValue == 0) 64f else 96f
			graphics.method_25290(SPRITES, left, top, 0f, outlineV, 32, 32, 32, 128)
			graphics.method_25290(SPRITES, left - 4, top - 16, 0f, pointerV, 32, 32, 32, 128)
		}
	}

	// Note bits: 1, 2 and 4 mark the values 1 to 3, 8 marks a Voltorb.
	private fun drawCardNotes(graphics: class_332, left: Int, top: Int, mask: Int) {
		// Each set bit draws an 8-pixel mark in its own corner of the 24-pixel card.
		if (mask and 8 != 0) graphics.method_25290(NOTE_VOLTORB, left, top, 0f, 0f, 8, 8, 8, 8)
		if (mask and 1 != 0) graphics.method_25290(NOTE_1, left + 16, top, 0f, 0f, 8, 8, 8, 8)
		if (mask and 2 != 0) graphics.method_25290(NOTE_2, left, top + 16, 0f, 0f, 8, 8, 8, 8)
		if (mask and 4 != 0) graphics.method_25290(NOTE_3, left + 16, top + 16, 0f, 0f, 8, 8, 8, 8)
	}

	private fun drawClue(graphics: class_332, left: Int, top: Int, value: Int, bombs: Int) {
		// For 12, '1' is drawn at left + 7 and '2' at left + 14. For 123, the tens digit 12 is
		// clamped to 9 by drawClueDigit. The Voltorb count takes one digit on the line below.
		if (value >= 10) drawClueDigit(graphics, CLUE_DIGITS_WHITE, value / 10, left + 7, top + 5)
		drawClueDigit(graphics, CLUE_DIGITS_WHITE, value % 10, left + 14, top + 5)
		drawClueDigit(graphics, CLUE_DIGITS_GREY, bombs, left + 14, top + 13)
	}

	private fun drawClueDigit(graphics: class_332, texture: class_2960, digit: Int, x: Int, y: Int) {
		// The digit strip is 5 by 80 and holds ten glyphs, each 8 pixels tall, so digit d starts
		// at v = d * 8.
		graphics.method_25290(texture, x, y, 0f, (digit.coerceIn(0, 9) * 8).toFloat(), 5, 8, 5, 80)
	}

	private fun drawNotesBar(graphics: class_332) {
		for (index in 0 until 5) {
			// Slot 0 is reveal mode and slots 1 to 4 are note modes. Only the slot equal to
			// writeValue is highlighted.
			val texture = when {
				writeValue != index -> MODE_UNSELECTED
				index == 0 -> MODE_REVEAL_SELECTED
				else -> MODE_NOTE_SELECTED
			}
			graphics.method_25290(texture, 176 + index * 8, 40, 0f, 0f, 8, 8, 8, 8)
		}
	}

	private fun drawDigits(graphics: class_332, value: Int, x: Int, y: Int) {
		// The value is clamped to 0 to 9999 and zero-padded, so 42 is drawn as 0042. Each glyph is
		// 16 pixels tall in a strip 160 pixels high.
		val digits = value.coerceIn(0, 9999).toString().padStart(4, '0')
		digits.forEachIndexed { index, c ->
			val digit = c.digitToInt()
			graphics.method_25290(DIGITS, x + index * 8, y, 0f, (digit * 16).toFloat(), 8, 16, 8, 160)
		}
	}

	override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
		val game = "voltorbflip"
		// In the win phase, Escape or quit sends ACTION_B, the same action as the cash-out button,
		// instead of ACTION_QUIT.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(game, "quit", keyCode)) {
			send(if (phase == VoltorbFlipController.PHASE_WIN) ACTION_B else ACTION_QUIT)
		} else if (phase == VoltorbFlipController.PHASE_READY && KeybindsConfig.matches(game, "confirm", keyCode)) {
			attemptStart()
		} else if (phase == VoltorbFlipController.PHASE_READY && KeybindsConfig.matches(game, "back", keyCode)) {
			send(ACTION_B)
		} else if (phase == VoltorbFlipController.PHASE_WIN && KeybindsConfig.matches(game, "confirm", keyCode)) {
			send(ACTION_A)
		} else if (phase == VoltorbFlipController.PHASE_WIN && KeybindsConfig.matches(game, "back", keyCode)) {
			send(ACTION_B)
		} else if (phase == VoltorbFlipController.PHASE_PLAYING) {
			when {
				KeybindsConfig.matches(game, "left", keyCode) -> send(ACTION_LEFT)
				KeybindsConfig.matches(game, "right", keyCode) -> send(ACTION_RIGHT)
				KeybindsConfig.matches(game, "up", keyCode) -> send(ACTION_UP)
				KeybindsConfig.matches(game, "down", keyCode) -> send(ACTION_DOWN)
				KeybindsConfig.matches(game, "note_prev", keyCode) -> send(ACTION_NOTE_PREV)
				KeybindsConfig.matches(game, "note_next", keyCode) -> send(ACTION_NOTE_NEXT)
				KeybindsConfig.matches(game, "confirm", keyCode) -> send(ACTION_A)
				KeybindsConfig.matches(game, "back", keyCode) -> send(ACTION_B)
				else -> return super.method_25404(keyCode, scanCode, modifiers)
			}
		}
		// Keys in the ready or win phase that match no binding still report as handled; only the
		// playing branch passes unmatched keys to the superclass.
		return true
	}

	override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
		// Only the left button is handled here; positions are turned into logical viewport
		// coordinates before any hit test.
		if (button != 0) return super.method_25402(mouseX, mouseY, button)
		val x = viewport.toLogicalX(mouseX.toInt())
		val y = viewport.toLogicalY(mouseY.toInt())
		// A click the no-coins dialog does not claim falls through to the phase handling below.
		if (shouldShowNoCoinsWindow() && noCoinsDialog().mouseClicked(x, y)) return true
		// In the win phase every left click is consumed, whether or not it hit a dialog button.
		if (phase == VoltorbFlipController.PHASE_WIN) {
			winDialog().mouseClicked(x, y)
			return true
		}
		if (phase == VoltorbFlipController.PHASE_READY) {
			attemptStart()
			return true
		}
		if (phase != VoltorbFlipController.PHASE_PLAYING) return super.method_25402(mouseX, mouseY, button)
		// The grid covers 24 to 143 by 8 to 127. A click at (100, 40) gives cell (3, 1) and sends
		// index 8 with ACTION_A.
		if (x in 24 until 144 && y in 8 until 128) {
			val cellX = (x - 24) / 24
			val cellY = (y - 8) / 24
			send(ACTION_A, cellY * 5 + cellX)
			return true
		}
		// These buttons are tested before the mode bar, so they win where the two regions overlap
		// at y 48 and 49.
		if (x in NOTE_PREV_X until NOTE_PREV_X + NOTE_BUTTON_WIDTH && y in NOTE_BUTTON_Y until NOTE_BUTTON_Y + NOTE_BUTTON_HEIGHT) {
			send(ACTION_NOTE_PREV)
			return true
		}
		if (x in NOTE_NEXT_X until NOTE_NEXT_X + NOTE_BUTTON_WIDTH && y in NOTE_BUTTON_Y until NOTE_BUTTON_Y + NOTE_BUTTON_HEIGHT) {
			send(ACTION_NOTE_NEXT)
			return true
		}
		if (x in 176 until 216 && y in 40 until 50) {
			// Step the write mode one notch at a time until it reaches the clicked slot.
			val target = ((x - 176) / 8).coerceIn(0, 4)
			// writeValue does not change until the next state packet arrives, so the loop sends
			// the whole distance at once. From writeValue 1, a click at x 200 targets slot 3 and
			// sends two NOTE_NEXT actions.
			repeat(abs(target - writeValue)) {
				send(if (target > writeValue) ACTION_NOTE_NEXT else ACTION_NOTE_PREV)
			}
			return true
		}
		return super.method_25402(mouseX, mouseY, button)
	}

	override fun method_25421() = false
	override fun method_25422() = false

	// Closing by the player tells the server to quit; a close ordered by the server sends nothing.
	override fun method_25432() {
		if (!closingFromServer) send(ACTION_QUIT)
		super.method_25432()
	}

	// -1 is the value sent when an action names no cell.
	private fun send(action: Int, value: Int = -1) {
		NetworkManager.sendToServer(VoltorbFlipActionPacket(action, value))
	}

	private fun attemptStart() {
		// Only the local balance is checked. When it falls short, the notice appears and no packet
		// is sent.
		if (balance < cost) {
			showNoCoins()
		} else {
			send(ACTION_A)
		}
	}

	private fun noCoinsDialog(): ArcadeDialog {
		val current = noCoinsDialog
		// The cached dialog is rebuilt when cost changes, because its text includes the cost. Its
		// dismiss callback sets noCoinsDismissed, which hides it.
		if (current != null && noCoinsDialogCost == cost) return current
		noCoinsDialogCost = cost
		return ArcadeDialog(
			120,
			80,
			160,
			88,
			null,
			emptyList(),
			{ noCoinsDismissed = true },
			noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost),
		).also { noCoinsDialog = it }
	}

	private fun winDialog(): ArcadeDialog {
		val current = winDecisionDialog
		// Rebuilt when winnings change, because the reward line shows the amount.
		if (current != null && winDecisionDialogWinnings == winnings) return current
		winDecisionDialogWinnings = winnings
		val lines = listOf(
			class_2561.method_43471("text.cobblemonminigames.voltorb_flip.win"),
			class_2561.method_43469("text.cobblemonminigames.voltorb_flip.cashout_reward_amount", winnings.coerceAtLeast(0)),
			class_2561.method_43471("text.cobblemonminigames.voltorb_flip.cashout_reward_currency"),
		)
		val cashout = class_2561.method_43471("text.cobblemonminigames.voltorb_flip.cashout")
		val continueGame = class_2561.method_43471("text.cobblemonminigames.voltorb_flip.continue")
		// Cash out sends ACTION_B and continue sends ACTION_A, matching the back and confirm keys
		// in the win phase.
		return ArcadeDialog(
			120,
			80,
			176,
			104,
			null,
			emptyList(),
			null,
			lines,
			listOf(
				ArcadeDialog.Action(cashout) { send(ACTION_B) },
				ArcadeDialog.Action(continueGame) { send(ACTION_A) },
			),
		).also { winDecisionDialog = it }
	}

	private fun showNoCoins() {
		// While the notice is visible, repeated calls do not restart its 80-tick timer.
		if (shouldShowNoCoinsWindow()) return
		noCoinsShownTick = localTick
		noCoinsDismissed = false
	}

	private fun shouldShowNoCoinsWindow(): Boolean =
		!noCoinsDismissed && localTick - noCoinsShownTick < NO_COINS_VISIBLE_TICKS

	private fun toLogicalX(screenX: Int): Int =
		viewport.toLogicalX(screenX)

	private fun toLogicalY(screenY: Int): Int =
		viewport.toLogicalY(screenY)

	private fun pad(source: List<Int>, size: Int, fallback: Int) = List(size) { source.getOrElse(it) { fallback } }

	// The ACTION codes are the integers carried by VoltorbFlipActionPacket. The NOTE_BUTTON values
	// set the click areas for the note step buttons in logical pixels.
	companion object {
		private const val ACTION_A = 0
		private const val ACTION_B = 1
		private const val ACTION_LEFT = 2
		private const val ACTION_RIGHT = 3
		private const val ACTION_UP = 4
		private const val ACTION_DOWN = 5
		private const val ACTION_NOTE_PREV = 6
		private const val ACTION_NOTE_NEXT = 7
		private const val ACTION_QUIT = 8
		private const val FADE_TICKS = 6
		private const val NO_COINS_VISIBLE_TICKS = 80
		private const val NOTE_PREV_X = 181
		private const val NOTE_NEXT_X = 197
		private const val NOTE_BUTTON_Y = 48
		private const val NOTE_BUTTON_WIDTH = 15
		private const val NOTE_BUTTON_HEIGHT = 8
		private val NO_COINS_TEXT_KEYS = arrayOf(
			"text.cobblemonminigames.voltorb_flip.no_coins.1",
			"text.cobblemonminigames.voltorb_flip.no_coins.2",
		)

		/**
		 * Each texture path is resolved through SCREEN_SPEC for this game's asset folder.
		 */
		private fun texture(name: String): class_2960 = SCREEN_SPEC.texture(name)

		private val GAME_BOARD = texture("game_board.png")
		private val SPRITES = texture("sprites.png")
		private val COINS = texture("coins.png")
		private val DIGITS = texture("digits.png")
		private val CARD_HIDDEN = texture("card_hidden.png")
		private val CARD_1 = texture("card_1.png")
		private val CARD_2 = texture("card_2.png")
		private val CARD_3 = texture("card_3.png")
		private val CARD_VOLTORB = texture("card_voltorb.png")
		private val NOTE_VOLTORB = texture("note_voltorb.png")
		private val NOTE_1 = texture("note_1.png")
		private val NOTE_2 = texture("note_2.png")
		private val NOTE_3 = texture("note_3.png")
		private val MODE_NOTE_SELECTED = texture("mode_note_selected.png")
		private val MODE_REVEAL_SELECTED = texture("mode_reveal_selected.png")
		private val MODE_UNSELECTED = texture("mode_unselected.png")
		private val CLUE_DIGITS_WHITE = texture("clue_digits_white.png")
		private val CLUE_DIGITS_GREY = texture("clue_digits_grey.png")
	}
}
