/*
 * Client-side screen for a six-racer betting race whose state is held on the server: applyState
 * copies each DerbyStatePacket into local fields, and every key press or click becomes an integer
 * action sent back in a DerbyActionPacket. Drawing picks one of three layouts by phase (racer
 * selection, bet entry, or the race track) inside a scaled logical viewport, so drawing and hit
 * tests share the coordinates given by toLogicalX and toLogicalY. Racer positions are interpolated
 * between the last two packets, and a scrolling camera follows the leading racer. While the phase
 * is PLACED, COUNTDOWN, RACE or RESULT, only quit is sent, and a timed dialog opens when the
 * server message changes to a no-coins or no-bet state.
 */
package com.talvario.cobblemonminigames.games.derby

import com.talvario.cobblemonminigames.client.sound.ArcadeSoundClient
import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.client.ui.noCoinsDialogLines
import com.talvario.cobblemonminigames.client.ui.notification.ArcadeNotificationManager
import com.talvario.cobblemonminigames.client.ui.screen.GameScreenSpec
import com.talvario.cobblemonminigames.client.ui.widget.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.games.derby.network.DerbyActionPacket
import com.talvario.cobblemonminigames.games.derby.network.DerbyStatePacket
import dev.architectury.networking.NetworkManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW
import kotlin.math.roundToInt

/**
 * Shared spec for this game's window frame, viewport sizing, content size and texture paths; every
 * texture below and MAX_CAMERA_X are derived from it.
 */
private val SCREEN_SPEC = GameScreenSpec("derby")

/**
 * Holds no game rules of its own: every field below except the dialog, tick and music bookkeeping
 * is overwritten from the latest server packet, and input is only forwarded to the server as
 * action codes.
 */
@Environment(EnvType.CLIENT)
class DerbyScreen : class_437(class_2561.method_43471("text.cobblemonminigames.derby.title")) {
    // Initial values only fill the first frame before a packet arrives; applyState replaces them
    // all.
    private var coins = 500L
    private var phase = DerbyController.PHASE_SELECT
    private var menuPosition = 0
    private var selectedRacer = 0
    private var bet = 0
    private var potentialWin = 0
    private var lastWin = 0
    // Remaining countdown length from the server; countdownTexture maps it to the 3, 2, 1, GO
    // images.
    private var countdownTicks = 0
    // Server tick counter from the packet, which drives the racer and Clefairy animations so they
    // stay in step with the race; localTick drives the menu animations instead.
    private var serverTick = 0
    // Compared against the next packet's message so a dialog opens only on a change, not on every
    // repeated packet.
    private var message = "SELECT"
    private var species = List(DerbyController.RACERS) { 0 }
    private var shiny = List(DerbyController.RACERS) { false }
    private var conditions = List(DerbyController.RACERS) { 0 }
    private var payoutIds = List(DerbyController.RACERS) { 1 }
    // Positions are in hundredths of a pixel, the unit renderedRacerX divides back down.
    private var racerX = List(DerbyController.RACERS) { DerbyController.START_X }
    // Positions from the packet before the latest one, the start point of interpolation in
    // renderedRacerX.
    private var previousRacerX = racerX
    // False until the first packet, so that packet does not interpolate from START_X.
    private var hasRacerPositions = false
    private var names = List(DerbyController.RACERS) { "" }
    private var placements = List(DerbyController.RACERS) { 0 }
    private val viewport: LogicalViewport = SCREEN_SPEC.createViewport()
    // Set when the server asked for the close, so method_25432 does not send a quit action back.
    private var closingFromServer = false
    // Counts this screen's own ticks; it drives the arrow and cursor blinking and times the
    // dialog.
    private var localTick = 0
    // Starting at minus DIALOG_VISIBLE_TICKS keeps shouldShowDialog false from tick 0: 0 - (-80) =
    // 80 is not below 80.
    private var dialogShownTick = -DIALOG_VISIBLE_TICKS
    private var dialogDismissed = true
    private var dialogTextKeys: List<String> = emptyList()
    private var activeDialog: ArcadeDialog? = null
    private var bgm: class_1109? = null
    private var bgmTrack: class_2960? = null

    override fun method_25426() {
        super.method_25426()
        updateBgm()
    }

    override fun method_25393() {
        // Advances the local clock once per client tick even when no packet arrives.
        localTick += 1
        updateBgm()
    }

    fun applyState(packet: DerbyStatePacket) {
        // A QUIT message closes the screen and skips the state copy; closingFromServer must be set
        // before the close so the close handler sends no quit of its own.
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }
        coins = packet.coins
        phase = packet.phase
        // Both indices are clamped to 0..5, the range the drawing code indexes into the padded
        // racer lists.
        menuPosition = packet.menuPosition.coerceIn(0, 5)
        selectedRacer = packet.selectedRacer.coerceIn(0, 5)
        bet = packet.bet
        potentialWin = packet.potentialWin
        lastWin = packet.lastWin
        countdownTicks = packet.countdownTicks
        serverTick = packet.tickCounter
        // Padding guarantees six entries per list, so a short packet cannot make an index lookup
        // during drawing fail.
        species = packet.species.padSix(0)
        shiny = packet.shiny.padSix(false)
        conditions = packet.conditions.padSix(0)
        payoutIds = packet.payoutIds.padSix(1)
        val nextRacerX = packet.racerX.padSix(DerbyController.START_X)
        // On the first packet both snapshots are the same list, so racers appear in place instead
        // of sliding from the previous values.
        previousRacerX = if (hasRacerPositions) racerX else nextRacerX
        racerX = nextRacerX
        hasRacerPositions = true
        names = packet.names.padSix("")
        placements = packet.placements.padSix(0)
        val previousMessage = message
        message = packet.message
        // Checking for a change means a dismissed dialog stays closed while the server keeps
        // repeating the same message.
        if (message != previousMessage) {
            when (message) {
                "NO COINS" -> showDialog(NO_COINS_TEXT_KEYS.toList(), noCoinsDialogLines(NO_COINS_TEXT_KEYS, DERBY_BET_STEP))
                "NO BET" -> showDialog(NO_BET_TEXT_KEYS.toList())
            }
        }
        // Runs after the new phase is stored, so the music state follows the current packet.
        updateBgm()
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Draws the surrounding window, then resizes the viewport to the current screen size
        // before its scale and origin are read.
        SCREEN_SPEC.drawWindow(graphics, viewport, field_22789, field_22790, field_22785)
        SCREEN_SPEC.updateViewport(viewport, field_22789, field_22790)
        val scale = viewport.scale
        val originX = viewport.originX
        val originY = viewport.originY
        // The far edge is ceiled, so a fractional scaled size still clips to cover the whole
        // content area.
        graphics.method_44379(originX, originY, kotlin.math.ceil(originX + SCREEN_SPEC.contentWidth.toDouble() * scale).toInt(), kotlin.math.ceil(originY + SCREEN_SPEC.contentHeight.toDouble() * scale).toInt())
        // The translate and scale below let every draw call in the phase methods use logical
        // content coordinates; the push and the later pop keep this transform from leaking into
        // the notification layer.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0.0f)
        graphics.method_51448().method_22905(scale, scale, 1.0f)
        // PLACED shares the bet layout, so after a bet is placed the slip stays on screen until
        // the countdown begins.
        when (phase) {
            DerbyController.PHASE_SELECT -> drawSelect(graphics)
            DerbyController.PHASE_BET, DerbyController.PHASE_PLACED -> drawBet(graphics)
            else -> drawRace(graphics, partialTick)
        }
        graphics.method_51448().method_22909()
        // The clip is turned off before notifications and the dialog are drawn, so those are not
        // cut to the content area.
        graphics.method_44380()
        ArcadeNotificationManager.render(graphics, field_22789, partialTick)
        // The dialog is drawn last with its own transform, so it sits above the game and the
        // notifications and receives the mouse position in logical coordinates.
        if (shouldShowDialog()) {
            val logicalMouseX = toLogicalX(mouseX)
            val logicalMouseY = toLogicalY(mouseY)
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0.0f)
            graphics.method_51448().method_22905(scale, scale, 1.0f)
            activeDialog?.render(graphics, logicalMouseX, logicalMouseY, partialTick)
            graphics.method_51448().method_22909()
        }
    }

    // Empty override, so this callback adds nothing; the backdrop comes from
    // SCREEN_SPEC.drawWindow in method_25394.
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) = Unit

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Quit is checked before the race lock, so Escape or the quit binding works in every
        // phase.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches("derby", "quit", keyCode)) {
            sendAction(ACTION_QUIT)
            return true
        }
        // Locked phases consume every other key, so none of them reach the inherited handler.
        if (raceLocked()) return true
        when {
            KeybindsConfig.matches("derby", "left", keyCode) -> sendAction(ACTION_LEFT)
            KeybindsConfig.matches("derby", "right", keyCode) -> sendAction(ACTION_RIGHT)
            KeybindsConfig.matches("derby", "up", keyCode) -> sendAction(ACTION_UP)
            KeybindsConfig.matches("derby", "down", keyCode) -> sendAction(ACTION_DOWN)
            KeybindsConfig.matches("derby", "confirm", keyCode) -> sendAction(ACTION_A)
            KeybindsConfig.matches("derby", "back", keyCode) -> sendAction(ACTION_B)
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
        return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled; other buttons go to the inherited handler untouched.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val x = toLogicalX(mouseX.toInt())
        val y = toLogicalY(mouseY.toInt())
        // An open dialog gets the click first; if it takes it, the click does not also hit a
        // button underneath.
        if (shouldShowDialog() && activeDialog?.mouseClicked(x, y) == true) return true
        // After a bet is placed, clicks are swallowed without sending anything.
        if (raceLocked()) return true
        // Only the select and bet layouts have clickable regions; the race phases pass clicks on.
        when (phase) {
            DerbyController.PHASE_SELECT -> when {
                inRect(x, y, SELECT_LEFT_X, SELECT_ARROW_Y, ARROW_HIT_SIZE, ARROW_HIT_SIZE) -> sendAction(ACTION_LEFT)
                inRect(x, y, SELECT_RIGHT_X, SELECT_ARROW_Y, ARROW_HIT_SIZE, ARROW_HIT_SIZE) -> sendAction(ACTION_RIGHT)
                inRect(x, y, BOTTOM_BET_X, BOTTOM_ACTION_Y, BOTTOM_BET_WIDTH, BOTTOM_ACTION_HEIGHT) -> sendAction(ACTION_A)
                inRect(x, y, BOTTOM_CANCEL_X, BOTTOM_ACTION_Y, BOTTOM_CANCEL_WIDTH, BOTTOM_ACTION_HEIGHT) -> sendAction(ACTION_B)
                else -> return super.method_25402(mouseX, mouseY, button)
            }
            DerbyController.PHASE_BET -> when {
                inRect(x, y, BET_UP_X, BET_UP_Y, BET_ARROW_WIDTH, BET_ARROW_HEIGHT) -> sendAction(ACTION_UP)
                inRect(x, y, BET_DOWN_X, BET_DOWN_Y, BET_ARROW_WIDTH, BET_ARROW_HEIGHT) -> sendAction(ACTION_DOWN)
                inRect(x, y, BOTTOM_BET_X, BOTTOM_ACTION_Y, BOTTOM_BET_WIDTH, BOTTOM_ACTION_HEIGHT) -> sendAction(ACTION_A)
                inRect(x, y, BOTTOM_CANCEL_X, BOTTOM_ACTION_Y, BOTTOM_CANCEL_WIDTH, BOTTOM_ACTION_HEIGHT) -> sendAction(ACTION_B)
                else -> return super.method_25402(mouseX, mouseY, button)
            }
            else -> return super.method_25402(mouseX, mouseY, button)
        }
        return true
    }

    override fun method_25421(): Boolean = false

    override fun method_25422(): Boolean = false

    override fun method_25432() {
        stopBgm()
        // Closing by the player (for example through Escape handling elsewhere) tells the server
        // to quit; a close the server started via QUIT sends nothing back.
        if (!closingFromServer) {
            sendAction(ACTION_QUIT)
        }
        super.method_25432()
    }

    private fun loopInstance(event: class_3414): class_1109 =
        ArcadeSoundClient.loopMusic(event, BGM_VOLUME)

    private fun updateBgm() {
        // Returns early when field_22787 or its method_1483 result is null, so nothing touches
        // sound before the client is ready.
        field_22787?.method_1483() ?: return
        // Background music is switched off, so any playing track is stopped.
        if (!BACKGROUND_MUSIC_ENABLED) {
            stopBgm()
            return
        }
    }

    private fun stopBgm() {
        // Stops the playing instance and clears both references, so later calls treat music as not
        // started.
        bgm?.let { field_22787?.method_1483()?.method_4870(it) }
        bgm = null
        bgmTrack = null
    }

    private fun drawSelect(graphics: class_332) {
        // Fills the whole content area with the plain slip, then layers the racer under the menu
        // cursor on top.
        graphics.method_25290(BET_SLIP_TEXTURE, 0, 0, 0f, 0f, SCREEN_SPEC.contentWidth, SCREEN_SPEC.contentHeight, SCREEN_SPEC.contentWidth, SCREEN_SPEC.contentHeight)
        val currentSpecies = species[menuPosition]
        centerBlit(graphics, frontTexture(currentSpecies, shiny[menuPosition]), 64, frontCenterY(currentSpecies), 64, 64)
        centerBlit(graphics, speciesNameTexture(currentSpecies), 164, 60, 64, 32)
        centerBlit(graphics, conditionTexture(conditions[menuPosition]), 164, 93, 64, 32)
        centerBlit(graphics, payoutTexture(payoutIds[menuPosition]), 164, 124, 64, 32)
        centerBlit(graphics, uiTexture(menuPosition), 64, 64, 64, 32)
        drawArrow(graphics, ARROW_LEFT, SELECT_LEFT_X + 8, SELECT_ARROW_Y + 8)
        drawArrow(graphics, ARROW_RIGHT, SELECT_RIGHT_X + 8, SELECT_ARROW_Y + 8)
        centerBlit(graphics, CREDIT_ICON, 28, 126, 32, 8)
        // Coins are a Long; clamping to 0..9999 fits the four-digit counter before the Int
        // conversion.
        drawDigits(graphics, coins.coerceIn(0L, 9999L).toInt(), 50, 136, 4, DIGITS)
        drawNickname(graphics, menuPosition)
    }

    // Same slip layout, but shows the chosen racer (selectedRacer) rather than the browsed one,
    // and adds the bet and the possible payout.
    private fun drawBet(graphics: class_332) {
        graphics.method_25290(BET_SLIP_SELECTED_TEXTURE, 0, 0, 0f, 0f, SCREEN_SPEC.contentWidth, SCREEN_SPEC.contentHeight, SCREEN_SPEC.contentWidth, SCREEN_SPEC.contentHeight)
        val selectedSpecies = species[selectedRacer]
        centerBlit(graphics, frontTexture(selectedSpecies, shiny[selectedRacer]), 64, frontCenterY(selectedSpecies), 64, 64)
        centerBlit(graphics, CREDIT_ICON_RED, 28, 126, 32, 8)
        drawDigits(graphics, coins.coerceIn(0L, 9999L).toInt(), 50, 136, 4, DIGITS)
        // The narrower x steps (5 and 6) pack the secondary digits closer than the default 8.
        drawDigits(graphics, bet, 148, 103, 4, SECONDARY_DIGITS_TEXTURE, 5)
        drawDigits(graphics, potentialWin, 186, 125, 4, SECONDARY_DIGITS_TEXTURE, 6)
        drawPlusTen(graphics)
        drawNickname(graphics, selectedRacer, BET_NICKNAME_COLOR)
    }

    private fun drawRace(graphics: class_332, partialTick: Float) {
        // The camera is computed once per frame, so background, racers and cursor scroll by the
        // same amount.
        val cameraX = raceCameraX(partialTick)
        drawRaceBackground(graphics, cameraX)
        for (index in 0 until 6) {
            drawRacer(graphics, index, cameraX, partialTick)
        }
        drawCursor(graphics, cameraX, partialTick)
        if (phase == DerbyController.PHASE_COUNTDOWN) {
            countdownTexture()?.let { centerBlit(graphics, it, 120, 76, 64, 64) }
        }
        if (phase == DerbyController.PHASE_RESULT) {
            drawClefairy(graphics)
            // The win text is shown only when lastWin is above zero; zero or negative shows the
            // lose text.
            drawResultText(graphics, if (lastWin > 0) DERBY_RESULT_WIN_KEY else DERBY_RESULT_LOSE_KEY)
        }
    }

    private fun drawClefairy(graphics: class_332) {
        // Four frames, each held for 20 server ticks; frame 2 reads the 32-pixel-high band
        // starting at v = 64 of a 128-high sheet.
        val frame = (serverTick / UI_ANIMATION_FRAME_TICKS) % 4
        blitFrame(graphics, CLEF, 88, 60, 64, 32, frame * 32, 64, 128)
    }

    private fun drawResultText(graphics: class_332, translationKey: String) {
        val text = class_2561.method_43471(translationKey).method_30937()
        // Centres using the width after scaling: the text's pixel width times 1.25, subtracted
        // from the content width and halved.
        val x = (SCREEN_SPEC.contentWidth - field_22793.method_30880(text) * RESULT_TEXT_SCALE) / 2f
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(x, RESULT_TEXT_Y.toFloat(), 0f)
        graphics.method_51448().method_22905(RESULT_TEXT_SCALE, RESULT_TEXT_SCALE, 1f)
        // The shadow pass sits one scaled unit down and right, so it lies 1.25 screen units behind
        // the main text drawn next.
        graphics.method_51430(field_22793, text, 1, 1, RESULT_TEXT_SHADOW_COLOR, false)
        graphics.method_51430(field_22793, text, 0, 0, RESULT_TEXT_COLOR, false)
        graphics.method_51448().method_22909()
    }

    private fun drawRaceBackground(graphics: class_332, cameraX: Int) {
        // The end piece covers world x 0..40 and the start piece the last 40 pixels; tiled fill
        // covers the span between them.
        drawWorldSegment(graphics, RACE_BG_END, 0, RACE_BG_END_WIDTH, cameraX)
        val fillStart = RACE_BG_END_WIDTH
        val fillEnd = RACE_WORLD_WIDTH - RACE_BG_END_WIDTH
        // Snaps the first tile to the 32-pixel grid that begins at fillStart, so tiles do not
        // shift as the camera moves. With cameraX 100: floorDiv(60, 32) = 1 gives fillX 72, the
        // tile covering 72..104.
        var fillX = fillStart + Math.floorDiv(cameraX - fillStart, RACE_BG_FILL_WIDTH) * RACE_BG_FILL_WIDTH
        // Stops at the screen's right edge or at fillEnd; a tile crossing fillEnd is clipped by
        // drawWorldSegment.
        while (fillX < cameraX + SCREEN_SPEC.contentWidth && fillX < fillEnd) {
            drawWorldSegment(graphics, RACE_BG_FILL, fillX, RACE_BG_FILL_WIDTH, cameraX, fillStart, fillEnd)
            fillX += RACE_BG_FILL_WIDTH
        }
        drawWorldSegment(graphics, RACE_BG_START, RACE_WORLD_WIDTH - RACE_BG_START_WIDTH, RACE_BG_START_WIDTH, cameraX)
    }

    // Draws only the part of a world-space strip that is inside both its clip range and the camera
    // window, taking the matching slice of the texture.
    private fun drawWorldSegment(
        graphics: class_332,
        texture: class_2960,
        segmentWorldX: Int,
        segmentWidth: Int,
        cameraX: Int,
        clipStart: Int = segmentWorldX,
        clipEnd: Int = segmentWorldX + segmentWidth
    ) {
        val visibleStart = maxOf(segmentWorldX, clipStart, cameraX)
        val visibleEnd = minOf(segmentWorldX + segmentWidth, clipEnd, cameraX + SCREEN_SPEC.contentWidth)
        // Example: a tile at 72 of width 32, camera at 100: visible 100..104, width 4, source x
        // 28, screen x 0. Zero or negative width means nothing is visible.
        val visibleWidth = visibleEnd - visibleStart
        if (visibleWidth <= 0) return
        val sourceX = visibleStart - segmentWorldX
        val screenX = visibleStart - cameraX
        // Passing segmentWidth as the texture width makes sourceX an offset in texture pixels.
        graphics.method_25290(texture, screenX, 0, sourceX.toFloat(), 0f, visibleWidth, SCREEN_SPEC.contentHeight, segmentWidth, SCREEN_SPEC.contentHeight)
    }

    private fun raceCameraX(partialTick: Float): Int {
        // The leader is the smallest rendered x among non-Feebas racers; with none, 784 is used,
        // giving (784 - 16) / 768 = 1 and the camera at MAX_CAMERA_X.
        val leaderX = species.indices
            .filter { species[it] != SPECIES_FEEBAS }
            .map { renderedRacerX(it, partialTick) }
            .minOrNull()
            ?.toDouble() ?: 784.0
        // Maps leader x from 16..784 onto 0..1; for example x 400 gives 0.5, so the camera sits at
        // half of MAX_CAMERA_X.
        val progress = ((leaderX - 16) / 768.0)
            .coerceIn(0.0, 1.0)
        return (progress * MAX_CAMERA_X).toInt().coerceIn(0, MAX_CAMERA_X)
    }

    private fun drawRacer(graphics: class_332, index: Int, cameraX: Int, partialTick: Float) {
        val speciesId = species[index]
        val texture = owTexture(speciesId, shiny[index])
        val centerX = renderedRacerX(index, partialTick) - cameraX
        val centerY = raceCenterY(index, speciesId)
        val running = phase == DerbyController.PHASE_RACE || phase == DerbyController.PHASE_RESULT
        // Species below Rattata and Rapidash use 32x32 frames in a three-frame sheet 96 high; the
        // other species use 32x16 frames in a two-frame sheet 32 high.
        if (speciesId < SPECIES_RATTATA || speciesId == SPECIES_RAPIDASH) {
            // Frames step every 5 server ticks while running; at serverTick 12, (12 / 5) % 3 = 2
            // selects v = 64.
            val frame = if (running) (serverTick / 5) % 3 else 0
            blitFrame(graphics, texture, centerX - 16, centerY - 16, 32, 32, frame * 32, 32, 96)
        } else {
            // Feebas always animates at the slower UI rate, even before the race; the others
            // animate only while running.
            val frame = if (speciesId == SPECIES_FEEBAS) (serverTick / UI_ANIMATION_FRAME_TICKS) % 2 else if (running) (serverTick / 5) % 2 else 0
            blitFrame(graphics, texture, centerX - 16, centerY - 8, 32, 16, frame * 16, 32, 32)
        }
    }

    private fun drawCursor(graphics: class_332, cameraX: Int, partialTick: Float) {
        val row = selectedRacer.coerceIn(0, 5)
        val frame = uiAnimationFrame()
        val centerX = renderedRacerX(row, partialTick) - cameraX
        // The cursor follows its racer's interpolated x; rows are 16 pixels apart, starting at y
        // 40.
        val centerY = 40 + row * 16
        blitFrame(graphics, SELECTION, centerX - 8, centerY - 8, 16, 16, frame * 16, 16, 32)
    }

    // Racer positions arrive in hundredths of a pixel and are interpolated between server updates.
    private fun renderedRacerX(index: Int, partialTick: Float): Int {
        val current = racerX.getOrElse(index) { DerbyController.START_X }
        val previous = previousRacerX.getOrElse(index) { current }
        // partialTick is clamped so rendering never extrapolates past either packet; at 0.5 with
        // 1000 and 1200 hundredths this gives 1100 / 100 = 11 pixels.
        val amount = partialTick.coerceIn(0f, 1f)
        return (((previous + (current - previous) * amount) / 100f).roundToInt())
    }

    private fun drawArrow(graphics: class_332, texture: class_2960, centerX: Int, centerY: Int) {
        val frame = uiAnimationFrame()
        blitFrame(
            graphics,
            texture,
            centerX - 8,
            centerY - 8,
            16,
            16,
            frame * 16,
            16,
            32
        )
    }

    // The +10 sprite sits on the bet-up hit box and blinks in step with the arrows.
    private fun drawPlusTen(graphics: class_332) {
        val frame = uiAnimationFrame()
        blitFrame(
            graphics,
            BET_10_TEXTURE,
            BET_UP_X,
            BET_UP_Y,
            32,
            16,
            frame * 16,
            32,
            32
        )
    }

    private fun uiAnimationFrame(): Int =
        (localTick * GBA_FRAMES_PER_TICK / UI_ANIMATION_FRAME_TICKS) % 2

    private fun countdownTexture(): class_2960? = when {
        // Thresholds step every 30 ticks; countdownTicks 75 fails the first test and passes the
        // second, so COUNTDOWN_2 is shown. Zero or below draws nothing.
        countdownTicks > 90 -> COUNTDOWN_3
        countdownTicks > 60 -> COUNTDOWN_2
        countdownTicks > 30 -> COUNTDOWN_1
        countdownTicks > 0 -> COUNTDOWN_GO
        else -> null
    }

    private fun drawDigits(
        graphics: class_332,
        value: Int,
        centerX: Int,
        centerY: Int,
        count: Int,
        texture: class_2960,
        xStep: Int = 8
    ) {
        // Clamps, left-pads with zeros and keeps the last count characters: 42 with count 4
        // becomes 0042, so values always fill every slot.
        val text = value.coerceIn(0, 9999).toString().padStart(count, '0').takeLast(count)
        text.forEachIndexed { index, c ->
            val digit = c.digitToIntOrNull() ?: 0
            // The digit sheet is 8 pixels wide and 160 high, one 16-pixel band per digit, so digit
            // 4 reads from v = 64.
            graphics.method_25290(texture, centerX - 4 + index * xStep, centerY - 8, 0f, (digit * 16).toFloat(), 8, 16, 8, 160)
        }
    }

    private fun drawLabel(graphics: class_332, text: String, x: Int, y: Int, color: Int = NICKNAME_COLOR) {
        graphics.method_51433(field_22793, text, x, y, color, false)
    }

    private fun drawNickname(graphics: class_332, index: Int, color: Int = NICKNAME_COLOR) {
        // Clamped again so any caller index stays in the six padded slots.
        val name = names[index.coerceIn(0, 5)]
        drawLabel(graphics, name, 50, 45, color)
    }

    private fun centerBlit(graphics: class_332, texture: class_2960, centerX: Int, centerY: Int, width: Int, height: Int) {
        // The texture is assumed to be exactly the drawn size, so the whole image is drawn; odd
        // sizes lose half a pixel to integer division.
        graphics.method_25290(texture, centerX - width / 2, centerY - height / 2, 0f, 0f, width, height, width, height)
    }

    private fun blitFrame(graphics: class_332, texture: class_2960, x: Int, y: Int, width: Int, height: Int, v: Int, textureWidth: Int, textureHeight: Int) {
        // v picks a frame from a vertically stacked sheet; textureWidth and textureHeight give the
        // sheet size for the UV mapping.
        graphics.method_25290(texture, x, y, 0f, v.toFloat(), width, height, textureWidth, textureHeight)
    }

    // Per-species vertical centre for the large front sprite on the slip.
    private fun frontCenterY(species: Int): Int = when (species) {
        SPECIES_RATTATA -> 100
        SPECIES_RAPIDASH -> 88
        else -> 96
    }

    private fun raceCenterY(index: Int, species: Int): Int =
        (if (species >= SPECIES_RATTATA && species != SPECIES_RAPIDASH) 56 else 48) + index * 16

    private fun speciesNameTexture(species: Int): class_2960 =
        texture("species_name/${speciesKey(species)}.png")

    // Clamping maps conditions 0..4 onto files 1..5; any value past 4 uses condition_5.
    private fun conditionTexture(condition: Int): class_2960 =
        texture("condition/condition_${condition.coerceIn(0, 4) + 1}.png")

    // Payout ids are clamped to 1..7, the file numbers in use.
    private fun payoutTexture(payoutId: Int): class_2960 =
        texture("payout/payout_${payoutId.coerceIn(1, 7)}.png")

    private fun uiTexture(index: Int): class_2960 =
        texture("pokemon_ui/ui_${index.coerceIn(0, 5) + 1}.png")

    private fun frontTexture(species: Int, shiny: Boolean): class_2960 =
        texture("pokemon/${speciesKey(species)}_front${if (shiny) "_shiny" else ""}.png")

    private fun owTexture(species: Int, shiny: Boolean): class_2960 =
        texture("pokemon/${speciesKey(species)}_ow${if (shiny) "_shiny" else ""}.png")

    // Any id other than the three named species uses the ponyta textures, including every id below
    // Rattata.
    private fun speciesKey(species: Int): String = when (species) {
        SPECIES_RATTATA -> "rattata"
        SPECIES_RAPIDASH -> "rapidash"
        SPECIES_FEEBAS -> "feebas"
        else -> "ponyta"
    }

    private fun toLogicalX(screenX: Int): Int = viewport.toLogicalX(screenX)

    private fun toLogicalY(screenY: Int): Int = viewport.toLogicalY(screenY)

    private fun inRect(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int, height: Int): Boolean =
        mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height

    private fun sendAction(action: Int, value: Int = 0) {
        // Repeats the lock check so no caller can send a move during a locked phase; quit always
        // goes through.
        if (raceLocked() && action != ACTION_QUIT) return
        NetworkManager.sendToServer(DerbyActionPacket(action, value))
    }

    private fun raceLocked(): Boolean =
        phase == DerbyController.PHASE_PLACED ||
            phase == DerbyController.PHASE_COUNTDOWN ||
            phase == DerbyController.PHASE_RACE ||
            phase == DerbyController.PHASE_RESULT

    // Always returns exactly RACERS entries: extra entries are dropped and missing ones take the
    // fallback.
    private fun <T> List<T>.padSix(fallback: T): List<T> = MutableList(DerbyController.RACERS) { index -> getOrNull(index) ?: fallback }

    private fun showDialog(textKeys: List<String>, bodyComponents: List<class_2561>? = null) {
        // The dialog is rebuilt only when the keys change or none exists; repeating the same
        // message reuses it.
        if (textKeys != dialogTextKeys || activeDialog == null) {
            dialogTextKeys = textKeys
            activeDialog = ArcadeDialog(
                centerX = 120,
                centerY = 80,
                width = 160,
                height = 88,
                titleKey = null,
                bodyKeys = textKeys,
                onClose = { dialogDismissed = true },
                bodyComponents = bodyComponents
            )
        }
        // Every call restarts the visibility timer and clears the dismissed flag, even when the
        // dialog is reused.
        dialogShownTick = localTick
        dialogDismissed = false
    }

    private fun shouldShowDialog(): Boolean =
        !dialogDismissed && localTick - dialogShownTick < DIALOG_VISIBLE_TICKS && activeDialog != null

    companion object {
        /**
         * Action codes carried by DerbyActionPacket; the integer values are what reach the server.
         */
        private const val ACTION_A = 0
        private const val ACTION_B = 1
        private const val ACTION_LEFT = 2
        private const val ACTION_RIGHT = 3
        private const val ACTION_UP = 4
        private const val ACTION_DOWN = 5
        private const val ACTION_QUIT = 6
        /**
         * Species ids used for texture names, sprite sizes, vertical layout and camera tracking.
         */
        private const val SPECIES_RATTATA = 5
        private const val SPECIES_RAPIDASH = 6
        private const val SPECIES_FEEBAS = 7

        private const val BGM_VOLUME = 0.45f
        /**
         * With this false, updateBgm only stops music and never starts a track.
         */
        private const val BACKGROUND_MUSIC_ENABLED = false

        private const val DERBY_BET_STEP = 10
        /**
         * Hit boxes and drawing positions in logical content coordinates, the space that
         * toLogicalX and toLogicalY return.
         */
        private const val SELECT_LEFT_X = 24
        private const val SELECT_RIGHT_X = 88
        private const val SELECT_ARROW_Y = 80
        private const val ARROW_HIT_SIZE = 24
        private const val BOTTOM_ACTION_Y = 140
        private const val BOTTOM_ACTION_HEIGHT = 18
        private const val BOTTOM_BET_X = 118
        private const val BOTTOM_BET_WIDTH = 52
        private const val BOTTOM_CANCEL_X = 174
        private const val BOTTOM_CANCEL_WIDTH = 58
        private const val BET_UP_X = 156
        private const val BET_UP_Y = 72
        private const val BET_DOWN_X = 156
        private const val BET_DOWN_Y = 80
        private const val BET_ARROW_WIDTH = 8
        private const val BET_ARROW_HEIGHT = 8

        /**
         * Measured in local ticks, the same clock as dialogShownTick.
         */
        private const val DIALOG_VISIBLE_TICKS = 80
        private const val RESULT_TEXT_Y = 96
        private const val RESULT_TEXT_SCALE = 1.25f
        private const val RESULT_TEXT_COLOR = -1
        private const val RESULT_TEXT_SHADOW_COLOR = -16777216
        private const val GBA_FRAMES_PER_TICK = 3
        private const val UI_ANIMATION_FRAME_TICKS = 20
        private const val NICKNAME_COLOR = -11532168
        private const val BET_NICKNAME_COLOR = -7923431
        private const val DERBY_RESULT_WIN_KEY = "text.cobblemonminigames.derby.result.win"
        private const val DERBY_RESULT_LOSE_KEY = "text.cobblemonminigames.derby.result.lose"
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.derby.no_coins.1",
            "text.cobblemonminigames.derby.no_coins.2"
        )
        private val NO_BET_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.derby.no_bet.1",
            "text.cobblemonminigames.derby.no_bet.2"
        )

        private val BET_SLIP_TEXTURE = texture("bet_slip_background.png")
        private val BET_SLIP_SELECTED_TEXTURE = texture("bet_slip_background_selected.png")
        /**
         * The race world is 800 pixels wide: a 40-pixel end piece, a 40-pixel start piece, and
         * 32-pixel fill tiles between them.
         */
        private const val RACE_WORLD_WIDTH = 800
        private const val RACE_BG_END_WIDTH = 40
        private const val RACE_BG_FILL_WIDTH = 32
        private const val RACE_BG_START_WIDTH = 40
        /**
         * The largest camera offset that keeps the camera window's right edge at the world's right
         * edge.
         */
        private val MAX_CAMERA_X = RACE_WORLD_WIDTH - SCREEN_SPEC.contentWidth
        private val RACE_BG_END = texture("race_background_end.png")
        private val RACE_BG_FILL = texture("race_background_fill.png")
        private val RACE_BG_START = texture("race_background_start.png")
        private val ARROW_LEFT = texture("arrow_left.png")
        private val ARROW_RIGHT = texture("arrow_right.png")
        private val CREDIT_ICON = texture("credit.png")
        private val CREDIT_ICON_RED = texture("credit_red.png")
        private val DIGITS = texture("digits.png")
        private val SECONDARY_DIGITS_TEXTURE = texture("digits_secondary.png")
        private val BET_10_TEXTURE = texture("bet_10.png")
        private val SELECTION = texture("selection.png")
        private val CLEF = texture("clef.png")
        private val COUNTDOWN_3 = texture("countdown/countdown_3.png")
        private val COUNTDOWN_2 = texture("countdown/countdown_2.png")
        private val COUNTDOWN_1 = texture("countdown/countdown_1.png")
        private val COUNTDOWN_GO = texture("countdown/go.png")

        private fun texture(fileName: String): class_2960 = SCREEN_SPEC.texture(fileName)
    }
}
