/*
 * Draws a pinball table on the client from the latest PinballStatePacket and turns keys and clicks
 * into action packets for PinballController. applyState swaps in a new packet and keeps the
 * previous ball position, which drawBoard uses to slide the ball between updates. Flipper keys are
 * tracked in held and folded into a two-bit input that is sent only when it changes. Start and
 * quit go out as their own actions, and closing the screen sends QUIT once.
 */
package com.talvario.cobblemonminigames.games.pinball

import com.talvario.cobblemonminigames.client.ui.drawArcadeBackdrop
import com.talvario.cobblemonminigames.client.ui.screen.GameScreenSpec
import com.talvario.cobblemonminigames.client.ui.theme.ArcadeTheme
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.mojang.blaze3d.systems.RenderSystem
import dev.architectury.networking.NetworkManager
import kotlin.math.abs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class PinballScreen(private var data: PinballStatePacket) : class_437(class_2561.method_43471("text.cobblemonminigames.pinball.title")) {
	/**
	 * Set once at construction; every action packet carries it, and the server acts only on a
	 * session that accepts it.
	 */
	val token = data.token
	private val spec = GameScreenSpec("pinball", 352, 258)
	private val viewport = spec.createViewport()
	private var previousX = data.x
	private var previousY = data.y
	private var received = System.nanoTime()
	private val table = PinballTable.entries[data.table]
	/**
	 * Key codes now down that map to a flipper; as a set, a repeated press is stored once.
	 */
	private val held = linkedSetOf<Int>()
	private var input = 0
	private var closed = false

	override fun method_25426() {
		spec.updateViewport(viewport, field_22789, field_22790)
	}

	override fun method_25421() = false

	/**
	 * The old packet's position becomes the start of the blend, and received restarts the 50 ms
	 * interpolation window.
	 */
	fun applyState(packet: PinballStatePacket) { previousX = data.x; previousY = data.y; received = System.nanoTime(); data = packet }

	private fun send(action: Int) {
		NetworkManager.sendToServer(PinballActionPacket(token, action, input))
	}

	override fun method_25420(g: class_332, mouseX: Int, mouseY: Int, p: Float) {}

	override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, p: Float) {
		g.drawArcadeBackdrop()
		spec.updateViewport(viewport, field_22789, field_22790)
		viewport.begin(g)
		RenderSystem.enableBlend()
		g.method_25290(spec.texture("window_${table.id}"), 0, 0, 0f, 0f, 352, 258, 352, 258)
		RenderSystem.disableBlend()
		centeredText(g, "table.${table.id}", 176, 18)
		ArcadeTheme.drawCloseButton(g, 328, 8, 16)
		drawBoard(g)
		coinText(g, "coins", 214, 49, data.coins)
		coinText(g, "cost", 214, 63, data.cost)
		text(g, "score", 214, 85, data.score)
		coinText(g, "prize", 214, 99, data.winnings)
		// Rounds up by 60, so 1 through 60 show as 1 and 0 shows 0; 3600 gives 60, printed as
		// 1:00.
		val sec = (data.remaining + 59) / 60
		text(g, "time", 214, 121, "${sec / 60}:${(sec % 60).toString().padStart(2, '0')}")
		g.method_51440(field_22793, class_2561.method_43471("text.cobblemonminigames.pinball.goal.${table.id}"), 212, 156, 120, TEXT_COLOR)
		g.method_51440(field_22793, class_2561.method_43471("text.cobblemonminigames.pinball.controls"), 20, 223, 312, TEXT_COLOR)
		// Any state other than 1 covers the board with the start or game-over dialog.
		if (data.state != 1) drawDialog(g)
		viewport.end(g)
	}

	private fun drawBoard(g: class_332) {
		// The Gengar table uses its crumbled board from phase 2 on; otherwise entering picks the
		// open or closed board.
		val board = if (table == PinballTable.GENGAR && data.phase >= 2) "gengar_crumbled"
			else "${table.id}_${if (data.entering) "open" else "closed"}"
		// Drawing is clipped to the board, and the translate by 16, 44 equals BOARD_X and BOARD_Y,
		// so sprite and ball coordinates are relative to the board.
		viewport.enableScissor(g, BOARD_X, BOARD_Y, BOARD_X + BOARD_WIDTH, BOARD_Y + BOARD_HEIGHT)
		g.method_51448().method_22903()
		g.method_51448().method_46416(16f, 44f, 0f)
		RenderSystem.enableBlend()
		g.method_25290(spec.texture(board), 0, 0, 0f, 0f, BOARD_WIDTH, BOARD_HEIGHT, 256, 256)
		data.sprites.forEach { sprite(g, it) }
		flipper(g, 67, data.left, false)
		flipper(g, 93, data.right, true)
		if (data.state == 1) {
			// Interpolate the ball between server updates unless it jumped far
			val t = ((System.nanoTime() - received) / 50_000_000.0).coerceIn(0.0, 1.0)
			// Positions have 8 fraction bits, so 8192 is a summed jump of 32 pixels; beyond that
			// the ball snaps to the new spot.
			val teleport = abs(data.x - previousX) + abs(data.y - previousY) > 8192
			// Example: previousX 2560 and x 5120 at t 0.5 give 3840, which shr 8 is pixel 15,
			// drawn from 7 so the 16-pixel ball is centred.
			val bx = if (teleport) data.x else (previousX + (data.x - previousX) * t).toInt()
			val by = if (teleport) data.y else (previousY + (data.y - previousY) * t).toInt()
			// The frame steps every 4 counts through 8 strips of 16 pixels in the 128-tall
			// texture.
			g.method_25290(spec.texture("ball_pokeball"), (bx shr 8) - 8, (by shr 8) - 8, 0f, (data.frame / 4 % 8) * 16f, 16, 16, 16, 128)
		}
		g.method_51448().method_22909()
		g.method_44380()
		RenderSystem.disableBlend()
	}

	private fun drawDialog(g: class_332) {
		g.method_25294(BOARD_X, BOARD_Y, BOARD_X + BOARD_WIDTH, BOARD_Y + BOARD_HEIGHT, DIM_COLOR)
		// Alternates the two 32-pixel frames of the 64-pixel dialog texture every 166 ms.
		val frame = ((System.currentTimeMillis() / DIALOG_FRAME_MS) % 2).toInt()
		val x = 72
		val y = 108
		RenderSystem.enableBlend()
		g.method_25290(spec.texture(if (data.state == 2) "game_over" else "start"), x, y, 0f, (frame * DIALOG_FRAME_HEIGHT).toFloat(), DIALOG_SIZE, DIALOG_FRAME_HEIGHT, DIALOG_SIZE, DIALOG_SIZE)
		RenderSystem.disableBlend()
		val below = y + DIALOG_FRAME_HEIGHT + 6
		if (data.state == 2 && data.won) centeredText(g, "win", 104, below)
		if (data.state == 0 && data.noCoins) {
			centeredText(g, "no_coins", 104, below, 0xFFB54131.toInt())
		}
	}

	private fun text(g: class_332, key: String, x: Int, y: Int, vararg args: Any) {
		g.method_51439(field_22793, class_2561.method_43469("text.cobblemonminigames.pinball.$key", *args), x, y, TEXT_COLOR, false)
	}

	private fun coinText(g: class_332, key: String, x: Int, y: Int, amount: Any) {
		val label = class_2561.method_43469("text.cobblemonminigames.pinball.$key", amount)
		g.method_51439(field_22793, label, x, y, TEXT_COLOR, false)
		ArcadeTheme.drawCurrencyIcon(
			g,
			x + field_22793.method_27525(label) + 2,
			y - 2,
			ArcadeTheme.CurrencyIconSize.MINI
		)
	}

	private fun centeredText(g: class_332, key: String, centerX: Int, y: Int, color: Int = TEXT_COLOR) {
		val label = class_2561.method_43471("text.cobblemonminigames.pinball.$key")
		g.method_51439(field_22793, label, centerX - field_22793.method_27525(label) / 2, y, color, false)
	}

	private fun flipper(g: class_332, x: Int, value: Int, flip: Boolean) {
		// Value shr 8, divided by 6 and clamped to 0..2, picks one of three 32-pixel frames; 3072
		// gives 12 / 6 = 2.
		val frame = ((value shr 8) / 6).coerceIn(0, 2)
		drawSprite(g, "flipper", x, 122, 32, 32, 96, frame, flip)
	}

	/**
	 * Kind codes 0 to 8 choose a sheet, size and sheet height; any other kind draws nothing, and
	 * only kinds 0, 1 and 5 use flip.
	 */
	private fun sprite(g: class_332, s: PinballSimulation.Sprite) = when (s.kind) {
		0 -> drawSprite(g, "meowth_animation", s.x, s.y, 32, 32, 160, s.frame, s.flip)
		1 -> drawSprite(g, "meowth_jewel_animation", s.x, s.y, 16, 16, 128, s.frame, s.flip)
		2 -> drawSprite(g, "diglett", s.x, s.y, 16, 16, 16, 0, false)
		3 -> drawSprite(g, "diglett_hidden", s.x, s.y, 16, 16, 16, 0, false)
		4 -> drawSprite(g, "dugtrio_animation", s.x, s.y, 32, 32, 416, s.frame, false)
		5 -> drawSprite(g, "seel_animation", s.x, s.y, 32, 32, 480, s.frame, s.flip)
		6 -> drawSprite(g, "gastly_animation", s.x, s.y, 32, 32, 96, s.frame, false)
		7 -> drawSprite(g, "haunter_animation", s.x, s.y, 64, 64, 384, s.frame, false)
		8 -> drawSprite(g, "gengar_animation", s.x, s.y, 64, 64, 512, s.frame, false)
		else -> Unit
	}

	/**
	 * Centres the sprite on x, y and takes frame number frame from a vertical strip of h-tall
	 * frames.
	 */
	private fun drawSprite(g: class_332, name: String, x: Int, y: Int, w: Int, h: Int, textureH: Int, frame: Int, flip: Boolean) {
		val texture = spec.texture(if (flip) "${name}_flipped" else name)
		g.method_25290(texture, x - w / 2, y - h / 2, 0f, (frame * h).toFloat(), w, h, w, textureH)
	}

	private fun matches(action: String, key: Int) = KeybindsConfig.matches("pinball", action, key)

	// Input bits: 1 = left flipper, 2 = right flipper
	private fun bit(key: Int) = 0
		.let { if (matches("left_flipper", key)) it or 1 else it }
		.let { if (matches("right_flipper", key)) it or 2 else it }

	private fun updateInput() {
		// The mask is rebuilt from every held key, so releasing one of two keys bound to the same
		// flipper keeps its bit.
		val next = held.fold(0) { a, k -> a or bit(k) }
		if (next != input) { input = next; send(PinballController.INPUT) }
	}

	/**
	 * Escape or quit is checked first, then start, then flipper keys; anything else goes to the
	 * base handler.
	 */
	override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean = when {
		keyCode == GLFW.GLFW_KEY_ESCAPE || matches("quit", keyCode) -> { method_25419(); true }
		matches("start", keyCode) -> { requestStart(); true }
		bit(keyCode) != 0 -> { held.add(keyCode); updateInput(); true }
		else -> super.method_25404(keyCode, scanCode, modifiers)
	}

	override fun method_16803(keyCode: Int, scanCode: Int, modifiers: Int): Boolean = if (bit(keyCode) != 0) {
		held.remove(keyCode); updateInput(); true
	} else super.method_16803(keyCode, scanCode, modifiers)

	override fun method_25393() {
		// When method_1569 returns false while keys are held, they are cleared and a zero mask is
		// sent, so a flipper cannot stay up if its release is never seen.
		if (!field_22787!!.method_1569() && held.isNotEmpty()) { held.clear(); updateInput() }
	}

	override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
		if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
			val x = viewport.toLogicalX(mouseX.toInt())
			val y = viewport.toLogicalY(mouseY.toInt())
			when {
				// Matches the 16-pixel close button drawn at 328, 8.
				x in 328 until 344 && y in 8 until 24 -> { method_25419(); return true }
				// A board click in state 0 starts the game the same way as the start key.
				data.state == 0 && x in BOARD_X until BOARD_X + BOARD_WIDTH && y in BOARD_Y until BOARD_Y + BOARD_HEIGHT -> {
					requestStart(); return true
				}
			}
		}
		return super.method_25402(mouseX, mouseY, button)
	}

	private fun requestStart() {
		if (data.state == 0) send(PinballController.START)
	}

	override fun method_25432() {
		// closed makes sure QUIT goes out only once.
		if (!closed) { closed = true; send(PinballController.QUIT) }
		super.method_25432()
	}

	private companion object {
		const val BOARD_X = 16
		const val BOARD_Y = 44
		const val BOARD_WIDTH = 176
		const val BOARD_HEIGHT = 160
		const val DIALOG_SIZE = 64
		const val DIALOG_FRAME_HEIGHT = 32
		const val DIALOG_FRAME_MS = 166L
		const val DIM_COLOR = 0x80000000.toInt()
		const val TEXT_COLOR = 0xFFF8F0D8.toInt()
	}
}
