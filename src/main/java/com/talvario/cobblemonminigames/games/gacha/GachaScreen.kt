/*
 * Client-side screen for a gacha machine game: it draws the machine, wager controls and rotating
 * odds, plays a timed spin and reveal animation, and turns key, click and scroll input into action
 * packets for the server. The server owns the game state; each GachaStatePacket passed to
 * applyState overwrites the local copy, and drawing reads only those fields plus localTick.
 * localTick counts calls to the tick override and drives every animation, the odds rotation and
 * the no-coins dialog timeout. During a spin, the machine view gives way to a reveal scene once
 * the spin reaches tick 36. From tick 83 a white flash, a particle burst and a rising Pokémon or
 * item appear, and a result window follows once the phase becomes RESULT.
 */
package com.talvario.cobblemonminigames.games.gacha

import com.talvario.cobblemonminigames.client.gui.drawProfilePokemonSilhouette
import com.talvario.cobblemonminigames.client.sound.ArcadeSoundClient
import com.talvario.cobblemonminigames.client.ui.noCoinsDialogLines
import com.talvario.cobblemonminigames.client.ui.screen.GameScreenSpec
import com.talvario.cobblemonminigames.client.ui.widget.ArcadeDialog
import com.talvario.cobblemonminigames.client.ui.widget.TextAlign
import com.talvario.cobblemonminigames.client.ui.widget.UiLabel
import com.talvario.cobblemonminigames.client.ui.widget.UiPanel
import com.talvario.cobblemonminigames.client.ui.widget.UiPanelStyle
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.games.gacha.network.GachaActionPacket
import com.talvario.cobblemonminigames.games.gacha.network.GachaStatePacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees

import dev.architectury.networking.NetworkManager

import java.util.Locale

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/**
 * Shared spec for the 240x160 logical canvas; textures are resolved through it and the viewport
 * maps that canvas onto the real window.
 */
private val SCREEN_SPEC = GameScreenSpec("gacha", 240, 160)

/**
 * Holds a client copy of one machine's state and renders it. Wager edits, pulls, quits and closing
 * the result are never applied locally; they are only sent as GachaActionPacket values, and the
 * screen changes when the next state packet arrives.
 */
@Environment(EnvType.CLIENT)
class GachaScreen(initialMachine: GachaMachine) :
    class_437(class_2561.method_43471("text.cobblemonminigames.gacha.title")) {

    companion object {
        private const val SCREEN_WIDTH = 240
        private const val SCREEN_HEIGHT = 160
        /**
         * How long the no-coins dialog stays up without dismissal: 80 ticks.
         */
        private const val NO_COINS_VISIBLE_TICKS = 80
        private const val DIGITAL_TEXT_X = 32
        private const val DIGITAL_TEXT_Y = 9
        private const val DIGITAL_TEXT_WIDTH = 64
        private const val DIGITAL_TEXT_HEIGHT = 32
        private const val TITLE_X = 144
        private const val TITLE_Y = 0
        private const val TITLE_SIZE = 64
        private const val MASCOT_Y = 40
        private const val MASCOT_SIZE = 32
        /**
         * The mascot sprite is drawn once at each of these three x positions, all sharing one
         * animation frame.
         */
        private val MASCOT_X = intArrayOf(126, 160, 194)
        private const val KNOB_X = 60
        private const val KNOB_Y = 112
        private const val KNOB_SIZE = 32
        private const val BALANCE_PANEL_X = 112
        private const val WAGER_PANEL_X = 176
        private const val PANEL_Y = 96
        private const val PANEL_SIZE = 64
        private const val PULL_BUTTON_X = 120
        private const val PULL_BUTTON_Y = 100
        private const val PULL_BUTTON_WIDTH = 64
        private const val PULL_BUTTON_HEIGHT = 32
        private const val DIGIT_WIDTH = 8
        private const val DIGIT_HEIGHT = 16
        private const val DIGIT_COUNT = 4
        private const val BALANCE_DIGITS_X = 203
        /**
         * Both digit rows sit inside the 64 px panels at PANEL_Y 96, so balance digits start at y
         * 132 and wager digits at y 110.
         */
        private const val BALANCE_DIGITS_Y = PANEL_Y + 36
        private const val WAGER_DIGITS_X = 203
        private const val WAGER_DIGITS_Y = PANEL_Y + 14
        /**
         * Row of wager arrows, at y 102, just above the wager digits; clicks between here and the
         * digits raise the wager.
         */
        private const val ARROWS_Y = PANEL_Y + 6
        private const val MESSAGE_CENTER_X = 180
        private const val MESSAGE_Y = 78
        private const val ODDS_Y = 88
        private const val ODDS_MAX_WIDTH = 100
        private const val ELLIPSIS = "..."
        private const val RESULT_PANEL_LEFT = 34
        private const val RESULT_PANEL_TOP = 112
        private const val RESULT_PANEL_RIGHT = 206
        private const val RESULT_PANEL_BOTTOM = 154
        private const val MODEL_X = 120
        private const val MODEL_Y = 16
        private const val MODEL_SCALE = 2.2f
        /**
         * Item and model start at y 82 (TOP minus 30). Items rise to y 60 and models to MODEL_Y
         * 16.
         */
        private const val ITEM_START_Y = RESULT_PANEL_TOP - 30f
        private const val ITEM_CENTER_Y = RESULT_PANEL_TOP - 52f
        private const val ITEM_SCALE = 3f
        /**
         * Length of each half of the white flash: about 5.33 ticks up, then the same back down.
         * The silhouette-to-model cross-fade also runs over this span.
         */
        private const val RELEASE_FADE_TICKS = 32f / 6f
        private const val RELEASE_PARTICLE_COUNT = 16
        private const val RELEASE_PARTICLE_LIFETIME_FRAMES = 25f
        private const val RELEASE_PARTICLE_SIZE = 8
        private const val RELEASE_PARTICLE_X = 120
        private const val RELEASE_PARTICLE_Y = 79
        private const val RELEASE_PINK_RED = 1f
        private const val RELEASE_PINK_GREEN = 0.7096774f
        private const val RELEASE_PINK_BLUE = 0.9677419f
        private const val RESULT_NAME_Y = 121
        private const val RESULT_DETAIL_Y = 133
        private const val RESULT_DETAIL_SEPARATOR = " \u00b7 "
        /**
         * Opaque black as a signed ARGB int; 0xFF000000 overflows Int, so the Long literal is
         * converted.
         */
        private const val BLACK_TEXT_SHADOW = 0xFF000000.toInt()

        /**
         * Place value per wager digit, indexed by selectedDigit, so digit 0 steps by 1000 and
         * digit 3 by 1.
         */
        private val DIGIT_VALUES = intArrayOf(1000, 100, 10, 1)
        /**
         * Row order cycled through by each release particle as it ages; only rows 0 to 2 of the
         * eight-row sheet are used.
         */
        private val RELEASE_PARTICLE_FRAMES = intArrayOf(0, 1, 2, 0, 2, 1)
        /**
         * Fixed viewing angle for the revealed model; callers pass copies so this shared instance
         * is not handed out directly.
         */
        private val MODEL_ROTATION: Quaternionf =
            Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f))
        private val NO_COINS_TEXT_KEYS = arrayOf("text.cobblemonminigames.gacha.no_coins")

        private fun texture(name: String): class_2960 = SCREEN_SPEC.texture(name)

        private val DIGITAL_TEXT = texture("digital_text.png")
        private val LOTTERY_TITLE = texture("lottery_title.png")
        private val KNOB = texture("knob.png")
        private val BALANCE_DIGITS = texture("digits_balance.png")
        private val WAGER_DIGITS = texture("digits_wager.png")
        private val ARROWS = texture("arrows.png")
        private val PULL_BUTTON = texture("pull_button.png")
        private val POKEBALL = texture("pokeball.png")
        private val RELEASE_PARTICLES = texture("release_particles.png")
        private val REVEAL_BACKGROUND = texture("reveal_background.png")
    }

    private val viewport = SCREEN_SPEC.createViewport()
    private var machine = initialMachine
    private var balance = 0L
    private var wager = 0
    private var minWager = 0
    private var maxWager = 9999
    private var phase = GachaController.PHASE_READY
    private var newChanceBasisPoints = 0
    // Odds per rarity in basis points, indexed by GachaRarity ordinal; 10000 means 100%.
    private var rarityBasisPoints: List<Int> = List(GachaRarity.entries.size) { 0 }
    // Species identifier string from the server; it may be empty or unparsable, in which case no
    // model is built.
    private var resultSpecies = ""
    private var resultAspects: Set<String> = emptySet()
    private var resultRarity = GachaRarity.COMMON
    private var resultIsNew = false
    private var resultShiny = false
    private var resultSpecialAspect = false
    // An empty stack here means the result is a Pokémon rather than an item; drawReward and
    // drawResultWindow branch on this.
    private var resultItem: class_1799 = class_1799.field_8037
    private var resultItemQuantity = 0
    private var showsNewChance = true
    private var rarestItem: class_1799 = class_1799.field_8037
    private var rarestItemBasisPoints = 0
    // Server status token; drawStatus maps known tokens to text, and "QUIT" and "NO_COINS" also
    // trigger behaviour in applyState.
    private var message = "READY"
    // Index into the four wager digits, 0 for thousands to 3 for ones; it starts on the ones
    // digit.
    private var selectedDigit = 3
    private var localTick = 0
    // Local tick at which the current spin began, back-dated in applyState so late-opened or
    // lagging clients join the animation mid-way.
    private var spinStartedTick = 0
    // Set before a server-driven close so the close hook does not echo a quit back to the server.
    private var closingFromServer = false
    private var renderablePokemon: RenderablePokemon? = null
    // Species plus sorted aspects of the cached model, used to skip rebuilding when a packet
    // repeats the same result.
    private var renderableSignature = ""
    private var modelState = FloatingState()
    // Starts a full timeout in the past, so localTick 0 gives 0 - (-80) = 80, which is not below
    // 80, and the dialog starts hidden.
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = false
    private var noCoinsDialog: ArcadeDialog? = null
    // Wager the cached dialog was built for; -1 forces a build on first use.
    private var noCoinsDialogCost = -1

    private val resultNameLabel = UiLabel(
        x = RESULT_PANEL_LEFT + 6,
        y = RESULT_NAME_Y,
        width = RESULT_PANEL_RIGHT - RESULT_PANEL_LEFT - 12,
        text = class_2561.method_43473(),
        color = 0xFF565972.toInt(),
        align = TextAlign.LEFT,
        outlineColor = 0xFF2E2C3B.toInt(),
    )
    // Positional arguments here follow the same UiLabel parameter order as
    // createResultDetailLabel, with the colour set from the rarity each frame in drawResultWindow.
    private val resultRarityLabel = UiLabel(
        RESULT_PANEL_LEFT + 6,
        RESULT_DETAIL_Y,
        RESULT_PANEL_RIGHT - RESULT_PANEL_LEFT - 12,
        class_2561.method_43473(),
        TextAlign.LEFT,
        rarityColor(GachaRarity.COMMON),
        false,
        shadowColor = BLACK_TEXT_SHADOW,
    )
    private val resultNewLabel = createResultDetailLabel()
    private val resultShinyLabel = createResultDetailLabel()
    private val resultAspectLabel = createResultDetailLabel()
    // Fixed order of the detail labels; layoutResultMetadata hides all of them, then shows and
    // positions only those it is given.
    private val resultMetadataLabels = listOf(
        resultRarityLabel,
        resultNewLabel,
        resultShinyLabel,
        resultAspectLabel,
    )
    // Result window; the name label and all four detail labels are added once here and only have
    // their text, position and visibility changed later.
    private val resultPanel = UiPanel(
        RESULT_PANEL_LEFT,
        RESULT_PANEL_TOP,
        RESULT_PANEL_RIGHT - RESULT_PANEL_LEFT,
        RESULT_PANEL_BOTTOM - RESULT_PANEL_TOP,
        UiPanelStyle.WINDOW,
    ).apply {
        add(resultNameLabel)
        resultMetadataLabels.forEach(::add)
    }

    // Each call advances localTick, the clock for all animations, the odds rotation and the
    // no-coins timeout.
    override fun method_25393() {
        localTick++
    }

    // Replaces the whole local state with the server's snapshot; no field is merged with the
    // previous value.
    fun applyState(packet: GachaStatePacket) {
        // The flag is set before the screen is cleared so the close hook does not send ACTION_QUIT
        // back.
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }
        // An out-of-range machine index keeps the current machine, and an unknown rarity index
        // below falls back to COMMON.
        machine = GachaMachine.entries.getOrElse(packet.machine) { machine }
        balance = packet.balance
        wager = packet.wager
        minWager = packet.minWager
        maxWager = packet.maxWager
        phase = packet.phase
        newChanceBasisPoints = packet.newChanceBasisPoints
        showsNewChance = packet.showsNewChance
        rarestItem = packet.rarestItem
        rarestItemBasisPoints = packet.rarestItemBasisPoints
        rarityBasisPoints = packet.rarityBasisPoints
        resultSpecies = packet.resultSpecies
        resultAspects = packet.resultAspects.toSet()
        resultRarity = GachaRarity.entries.getOrElse(packet.resultRarity) { GachaRarity.COMMON }
        resultIsNew = packet.resultIsNew
        resultShiny = packet.resultShiny
        resultSpecialAspect = packet.resultSpecialAspect
        resultItem = packet.resultItem
        resultItemQuantity = packet.resultItemQuantity
        message = packet.message
        // Only opens the dialog if it is not already showing, so repeated NO_COINS packets do not
        // restart its 80-tick timer.
        if (message == "NO_COINS" && !shouldShowNoCoinsWindow()) showNoCoins()
        // Elapsed spin ticks are taken as 105 minus phaseTicks, clamped to 0..105. For example,
        // phaseTicks 95 gives 10, so spinStartedTick = localTick - 10 and spinElapsed() returns 10
        // right away. A value above 105 restarts at 0.
        if (phase == GachaController.PHASE_SPINNING) {
            spinStartedTick = localTick - (105 - packet.phaseTicks).coerceIn(0, 105)
        }
        // Runs after the species and aspects are assigned, since the model is built from them.
        updateRenderablePokemon()
    }

    // Draws the window frame, then lays out the viewport and draws the game and any dialog in
    // logical 240x160 coordinates, clipped to the canvas. Mouse positions are converted so the
    // dialog sees logical coordinates.
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        SCREEN_SPEC.drawWindow(
            graphics = graphics,
            viewport = viewport,
            screenWidth = field_22789,
            screenHeight = field_22790,
            title = field_22785,
            windowTexture = "window_${machine.id}",
        )
        SCREEN_SPEC.updateViewport(viewport, field_22789, field_22790)
        viewport.begin(graphics, scissor = true)
        drawGame(graphics, partialTick)
        if (shouldShowNoCoinsWindow()) {
            noCoinsDialog().render(
                graphics,
                viewport.toLogicalX(mouseX),
                viewport.toLogicalY(mouseY),
                partialTick,
            )
        }
        viewport.end(graphics, scissor = true)
    }

    // Empty body, so the base implementation draws nothing here; the backdrop comes from
    // SCREEN_SPEC.drawWindow.
    override fun method_25420(
        graphics: class_332,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
    }

    // The reveal scene replaces the machine view entirely; the background, machine animation,
    // controls and status are drawn only outside it.
    private fun drawGame(graphics: class_332, partialTick: Float) {
        if (isRevealScene()) {
            drawRevealScene(graphics, partialTick)
            return
        }
        graphics.method_25290(
            backgroundTexture(),
            0,
            0,
            0f,
            0f,
            SCREEN_WIDTH,
            SCREEN_HEIGHT,
            SCREEN_WIDTH,
            SCREEN_HEIGHT,
        )
        drawMachineAnimation(graphics)
        drawControls(graphics)
        drawStatus(graphics)
    }

    // Mascots advance one frame every 15 ticks through a four-row vertical sheet. For example,
    // localTick 47 gives 47/15 = 3, so the v offset is 96.
    private fun drawMachineAnimation(graphics: class_332) {
        val mascotFrame = (localTick / 15) % 4
        MASCOT_X.forEach { x ->
            graphics.method_25290(
                machineTexture("mascot"),
                x,
                MASCOT_Y,
                0f,
                (mascotFrame * MASCOT_SIZE).toFloat(),
                MASCOT_SIZE,
                MASCOT_SIZE,
                MASCOT_SIZE,
                MASCOT_SIZE * 4,
            )
        }

        // The digital sign cycles its four rows at half the mascot rate, one frame per 30 ticks.
        val digitalFrame = (localTick / 30) % 4
        graphics.method_25290(
            DIGITAL_TEXT, DIGITAL_TEXT_X, DIGITAL_TEXT_Y,
            0f, (digitalFrame * DIGITAL_TEXT_HEIGHT).toFloat(),
            DIGITAL_TEXT_WIDTH, DIGITAL_TEXT_HEIGHT,
            DIGITAL_TEXT_WIDTH, DIGITAL_TEXT_HEIGHT * 4,
        )
        graphics.method_25290(
            LOTTERY_TITLE, TITLE_X, TITLE_Y,
            0f, 0f, TITLE_SIZE, TITLE_SIZE, TITLE_SIZE, TITLE_SIZE,
        )
        val knobFrame = knobFrame()
        graphics.method_25290(
            KNOB, KNOB_X, KNOB_Y,
            0f, (knobFrame * KNOB_SIZE).toFloat(),
            KNOB_SIZE, KNOB_SIZE, KNOB_SIZE, KNOB_SIZE * 4,
        )
    }

    private fun drawControls(graphics: class_332) {
        graphics.method_25290(
            machineTexture("balance_panel"), BALANCE_PANEL_X, PANEL_Y, 0f, 0f,
            PANEL_SIZE, PANEL_SIZE, PANEL_SIZE, PANEL_SIZE,
        )
        // The wager panel blinks between its two rows every 10 ticks.
        val wagerPanelFrame = (localTick / 10) % 2
        graphics.method_25290(
            machineTexture("wager_panel"), WAGER_PANEL_X, PANEL_Y, 0f, (wagerPanelFrame * PANEL_SIZE).toFloat(),
            PANEL_SIZE, PANEL_SIZE, PANEL_SIZE, PANEL_SIZE * 2,
        )

        // Row 0 is shown for the whole spin; otherwise rows 1 and 2 alternate every 10 ticks.
        val pullFrame = when {
            phase == GachaController.PHASE_SPINNING -> 0
            (localTick / 10) % 2 == 0 -> 1
            else -> 2
        }
        graphics.method_25290(
            PULL_BUTTON, PULL_BUTTON_X, PULL_BUTTON_Y,
            0f, (pullFrame * PULL_BUTTON_HEIGHT).toFloat(),
            PULL_BUTTON_WIDTH, PULL_BUTTON_HEIGHT, PULL_BUTTON_WIDTH, PULL_BUTTON_HEIGHT * 3,
        )

        // The Long balance is clamped before narrowing, so 12345 shows as 9999 and a negative
        // balance as 0000.
        drawDigits(graphics, balance.coerceIn(0, 9999).toInt(), BALANCE_DIGITS_X, BALANCE_DIGITS_Y, BALANCE_DIGITS)
        drawDigits(graphics, wager, WAGER_DIGITS_X, WAGER_DIGITS_Y, WAGER_DIGITS)
        // Arrows appear only when the wager can be edited. They sit above the selected column, at
        // x 203 + 8 * selectedDigit, and blink between the first two of the sheet's four 32 px
        // rows.
        if (phase != GachaController.PHASE_SPINNING && !isWagerFixed()) {
            val arrowFrame = (localTick / 20) % 2
            graphics.method_25290(
                ARROWS, WAGER_DIGITS_X + selectedDigit * DIGIT_WIDTH, ARROWS_Y,
                0f, (arrowFrame * 32).toFloat(),
                DIGIT_WIDTH, 32, DIGIT_WIDTH, 32 * 4,
            )
        }
    }

    private fun drawStatus(graphics: class_332) {
        // Tokens not listed, including READY and NO_COINS, fall through to the ready prompt. The
        // prompt shows one fixed cost, or the allowed min..max range.
        val status = when (message) {
            "SPINNING" -> class_2561.method_43471("text.cobblemonminigames.gacha.spinning")
            "RESULT" -> class_2561.method_43471("text.cobblemonminigames.gacha.result")
            "NO_ITEMS" -> class_2561.method_43471("text.cobblemonminigames.gacha.no_items")
            "EMPTY_POOL" -> class_2561.method_43471("text.cobblemonminigames.gacha.empty_pool")
            "AWARD_FAILED" -> class_2561.method_43471("text.cobblemonminigames.gacha.award_failed")
            "CONFLICTING_LISTS" -> class_2561.method_43471("text.cobblemonminigames.gacha.conflicting_lists")
            "DISABLED" -> class_2561.method_43471("text.cobblemonminigames.gacha.disabled")
            "UNAVAILABLE" -> class_2561.method_43471("text.cobblemonminigames.gacha.unavailable")
            else -> if (isWagerFixed()) {
                class_2561.method_43469("text.cobblemonminigames.gacha.ready_fixed", minWager)
            } else {
                class_2561.method_43469("text.cobblemonminigames.gacha.ready", minWager, maxWager)
            }
        }
        graphics.method_27534(field_22793, status, MESSAGE_CENTER_X, MESSAGE_Y, 0xFFFFFFFF.toInt())
        graphics.method_27534(field_22793, rotatingOdds(), MESSAGE_CENTER_X, ODDS_Y, 0xFFFFE38A.toInt())
    }

    // In RESULT the reward is drawn fully risen. An infinite release time pushes the cross-fade to
    // the finished model, and the result window is added on top.
    private fun drawRevealScene(graphics: class_332, partialTick: Float) {
        graphics.method_25290(
            REVEAL_BACKGROUND, 0, 0,
            0f, 0f, SCREEN_WIDTH, SCREEN_HEIGHT,
            SCREEN_WIDTH, SCREEN_HEIGHT,
        )
        if (phase == GachaController.PHASE_RESULT) {
            drawReward(graphics, partialTick, 1f, Float.POSITIVE_INFINITY)
            drawResultWindow(graphics, partialTick)
            return
        }
        // elapsed is a whole tick count used for the timeline lookups; animationTick adds
        // partialTick for smooth release motion.
        val elapsed = spinElapsed()
        val animationTick = elapsed + partialTick
        // The timeline returns null when no pokeball should be shown; frames come from a 12-row,
        // 16 px sheet centred on MODEL_X.
        GachaAnimationTimeline.pokeballY(elapsed)?.let { y ->
            val frame = GachaAnimationTimeline.pokeballFrame(elapsed)
            graphics.method_25290(
                POKEBALL, MODEL_X - 8, y,
                0f, (frame * 16).toFloat(),
                16, 16, 16, 16 * 12,
            )
        }

        // Release starts at tick 83, and rise reaches 1 after 17 more ticks. For example,
        // animationTick 91.5 gives releaseElapsed 8.5 and rise 0.5.
        if (animationTick >= 83f) {
            val releaseElapsed = animationTick - 83
            val rise = (releaseElapsed / 17).coerceIn(0f, 1f)
            drawReleasePaletteFade(graphics, releaseElapsed)
            drawReleaseParticles(graphics, releaseElapsed)
            drawReward(graphics, partialTick, rise, releaseElapsed)
        }
    }

    // Alpha is smoothed with smoothStep in both halves and packed above an all-white RGB. For
    // example, releaseElapsed 2.67 gives t 0.5 and alpha 128, so the colour is 0x80FFFFFF. After
    // about 10.67 ticks nothing is drawn.
    private fun drawReleasePaletteFade(graphics: class_332, releaseElapsed: Float) {
        // Flash to white, then fade back out over the same duration.
        val opacity = when {
            releaseElapsed < RELEASE_FADE_TICKS -> smoothStep(
                (releaseElapsed / RELEASE_FADE_TICKS).coerceIn(0f, 1f),
            )
            releaseElapsed < RELEASE_FADE_TICKS * 2f -> smoothStep(
                (1f - (releaseElapsed - RELEASE_FADE_TICKS) / RELEASE_FADE_TICKS).coerceIn(0f, 1f),
            )
            else -> 0f
        }
        if (opacity <= 0f) return

        graphics.method_25294(
            0,
            0,
            SCREEN_WIDTH,
            SCREEN_HEIGHT,
            (opacity * 255f).roundToInt() shl 24 or 0x00FFFFFF,
        )
    }

    // Runs at three animation frames per tick. Particle i appears at frame i and lives 25 frames,
    // moving outward 2 px per frame along one of eight 45-degree directions. Indices i and i+8
    // share a direction but start 8 frames apart.
    private fun drawReleaseParticles(graphics: class_332, releaseElapsed: Float) {
        val animationFrame = releaseElapsed * 3f
        for (index in 0 until RELEASE_PARTICLE_COUNT) {
            // For example, releaseElapsed 4 gives frame 12, so particles 0 to 12 are visible.
            // Particle 0 is at age 12 and angle 0, which places it at (120, 79 + 24 = 103) with
            // sheet row 0.
            val age = animationFrame - index
            if (age < 0f || age >= RELEASE_PARTICLE_LIFETIME_FRAMES) continue
            val angle = (index % 8) * Math.PI / 4.0
            val radius = age * 2f
            val x = (RELEASE_PARTICLE_X + sin(angle).toFloat() * radius).roundToInt()
            val y = (RELEASE_PARTICLE_Y + cos(angle).toFloat() * radius).roundToInt()
            val frame = RELEASE_PARTICLE_FRAMES[age.toInt() % RELEASE_PARTICLE_FRAMES.size]
            graphics.method_25290(
                RELEASE_PARTICLES,
                x - RELEASE_PARTICLE_SIZE / 2,
                y - RELEASE_PARTICLE_SIZE / 2,
                0f,
                (frame * RELEASE_PARTICLE_SIZE).toFloat(),
                RELEASE_PARTICLE_SIZE,
                RELEASE_PARTICLE_SIZE,
                RELEASE_PARTICLE_SIZE,
                RELEASE_PARTICLE_SIZE * 8,
            )
        }
    }

    // An empty result item stack selects the Pokémon model; any other stack is drawn as an item.
    private fun drawReward(
        graphics: class_332,
        partialTick: Float,
        rise: Float,
        releaseElapsed: Float,
    ) {
        if (resultItem.method_7960()) {
            drawPokemon(graphics, partialTick, rise, releaseElapsed)
        } else {
            drawItem(graphics, rise)
        }
    }

    // hoverOffset is 0 at rise 0 and 1 and -12 at rise 0.5, so the item arcs up and left on its
    // way. Its scale grows from 0.45 to 3. Drawing at -8,-8 centres the 16 px item on the
    // translated origin; the push and pop keep the pose stack balanced.
    private fun drawItem(graphics: class_332, rise: Float) {
        if (rise <= 0f) return
        val pose = graphics.method_51448()
        pose.method_22903()
        val hoverOffset = -sin(rise * PI).toFloat() * 12f
        pose.method_46416(
            MODEL_X + hoverOffset,
            ITEM_START_Y + (ITEM_CENTER_Y - ITEM_START_Y) * rise + hoverOffset,
            0f,
        )
        val scale = ITEM_SCALE * (0.15f + rise * 0.85f)
        pose.method_22905(scale, scale, scale)
        graphics.method_51427(resultItem, -8, -8)
        pose.method_22909()
    }

    // Follows the same arc and growth as drawItem but ends at MODEL_Y 16 with scale 2.2. Nothing
    // is drawn if the species could not be resolved into a model.
    private fun drawPokemon(
        graphics: class_332,
        partialTick: Float,
        rise: Float,
        releaseElapsed: Float,
    ) {
        if (rise <= 0f) return
        val pokemon = renderablePokemon ?: return
        val pose = graphics.method_51448()
        pose.method_22903()
        val hoverOffset = -sin(rise * PI).toFloat() * 12f
        val modelY = ITEM_START_Y + (MODEL_Y - ITEM_START_Y) * rise + hoverOffset
        pose.method_46416(MODEL_X + hoverOffset, modelY, 0f)
        val scale = MODEL_SCALE * (0.15f + rise * 0.85f)
        pose.method_22905(scale, scale, scale)

        // Cross-fade from a pink silhouette to the textured model.
        val revealProgress = smoothStep(
            ((releaseElapsed - RELEASE_FADE_TICKS) / RELEASE_FADE_TICKS).coerceIn(0f, 1f),
        )
        val pinkAlpha = 1f - revealProgress
        if (pinkAlpha > 0f) {
            pose.method_22903()
            drawProfilePokemonSilhouette(
                renderablePokemon = pokemon,
                matrixStack = pose,
                rotation = Quaternionf(MODEL_ROTATION),
                state = modelState,
                partialTicks = partialTick,
                red = RELEASE_PINK_RED,
                green = RELEASE_PINK_GREEN,
                blue = RELEASE_PINK_BLUE,
                alpha = pinkAlpha,
            )
            pose.method_22909()
        }
        if (revealProgress > 0f) {
            pose.method_22903()
            drawProfilePokemon(
                pokemon, pose, Quaternionf(MODEL_ROTATION),
                state = modelState, partialTicks = partialTick, a = revealProgress,
            )
            pose.method_22909()
        }
        pose.method_22909()
    }

    // Rebuilt every frame from the current result: the Pokémon branch lists rarity, new, shiny and
    // special-aspect entries, while the item branch lists only rarity. A rarity key with dashes
    // becomes spaced upper case, so a key such as ultra-rare shows as ULTRA RARE.
    private fun drawResultWindow(graphics: class_332, partialTick: Float) {
        val rarityName = class_2561.method_43470(
            resultRarity.configKey.replace('-', ' ').uppercase(Locale.ROOT),
        )
        if (resultItem.method_7960()) {
            val pokemonName = pokemonResultName()
            resultNameLabel.text = class_2561.method_43471("text.cobblemonminigames.gacha.result")
                .method_27693(" ")
                .method_10852(pokemonName)
            layoutResultMetadata(pokemonResultMetadata(rarityName))
        } else {
            val itemName = GachaItemAward.displayName(resultItem, resultItemQuantity)
            resultNameLabel.text = class_2561.method_43471("text.cobblemonminigames.gacha.item_result")
                .method_27693(" ")
                .method_10852(itemName)
            layoutResultMetadata(listOf(resultRarityLabel to rarityName))
        }
        resultRarityLabel.color = rarityColor(resultRarity)
        // Off-canvas mouse coordinates are passed so no hover state applies to the panel.
        resultPanel.render(graphics, mouseX = -1, mouseY = -1, partialTick = partialTick)
    }

    // runCatching turns an unparsable identifier into null, as does an identifier with no matching
    // species.
    private fun resultSpecies() = runCatching { class_2960.method_60654(resultSpecies) }
        .getOrNull()
        ?.let(PokemonSpecies::getByIdentifier)

    // Falls back to the raw species string when the species cannot be resolved.
    private fun pokemonResultName(): class_2561 {
        return resultSpecies()?.translatedName ?: class_2561.method_43470(resultSpecies)
    }

    // The special-aspect name comes from the first non-standard form that has aspects, all of
    // which are in resultAspects, and whose name is not blank. If the server flags a special
    // aspect but no form matches, a generic aspect text is shown. Rarity always comes first, then
    // new, shiny and aspect.
    private fun pokemonResultMetadata(rarityName: class_2561): List<Pair<UiLabel, class_2561>> {
        val species = resultSpecies()
        val specialAspectName = species
            ?.forms
            ?.asSequence()
            ?.filterNot { it === species.standardForm }
            ?.filter { it.aspects.isNotEmpty() }
            ?.firstOrNull { resultAspects.containsAll(it.aspects) }
            ?.name
            ?.takeIf { it.isNotBlank() }
        val specialAspectLabel = resultSpecialAspect.let {
            if (it) {
                specialAspectName?.let { class_2561.method_43470(it.formatAspect()) }
                    ?: class_2561.method_43471("text.cobblemonminigames.gacha.aspect")
            } else {
                null
            }
        }
        return buildList {
            add(resultRarityLabel to rarityName)
            if (resultIsNew) {
                add(resultNewLabel to class_2561.method_43471("text.cobblemonminigames.gacha.new"))
            }
            if (resultShiny) {
                add(resultShinyLabel to class_2561.method_43471("text.cobblemonminigames.gacha.shiny"))
            }
            specialAspectLabel?.let { add(resultAspectLabel to it) }
        }
    }

    // Every entry after the first gets a separator prefix, and the row is centred in the 172 px
    // panel. For example, a total width of 100 gives a start x of 34 + 36 = 70. Each label then
    // gets its measured width and the next label starts where it ends.
    private fun layoutResultMetadata(metadata: List<Pair<UiLabel, class_2561>>) {
        val font = field_22787!!.field_1772
        val textMetadata = metadata.mapIndexed { index, (label, text) ->
            label to if (index == 0) {
                text
            } else {
                class_2561.method_43470(RESULT_DETAIL_SEPARATOR).method_10852(text)
            }
        }
        val totalWidth = textMetadata.sumOf { (_, text) -> font.method_27525(text) }
        var x = RESULT_PANEL_LEFT + (RESULT_PANEL_RIGHT - RESULT_PANEL_LEFT - totalWidth) / 2
        // All detail labels are hidden first so entries from a previous result do not linger.
        resultMetadataLabels.forEach { it.visible = false }
        textMetadata.forEach { (label, text) ->
            val width = font.method_27525(text)
            label.text = text
            label.x = x
            label.width = width
            label.visible = true
            x += width
        }
    }

    // Values are clamped and zero-padded to four digits, so 42 becomes "0042". Each character
    // selects row digit * 16 from a ten-row sheet.
    private fun drawDigits(graphics: class_332, value: Int, x: Int, y: Int, texture: class_2960) {
        val digits = value.coerceIn(0, 9999).toString().padStart(DIGIT_COUNT, '0')
        digits.forEachIndexed { index, digit ->
            graphics.method_25290(
                texture, x + index * DIGIT_WIDTH, y,
                0f, (digit.digitToInt() * DIGIT_HEIGHT).toFloat(),
                DIGIT_WIDTH, DIGIT_HEIGHT, DIGIT_WIDTH, DIGIT_HEIGHT * 10,
            )
        }
    }

    // The open no-coins dialog swallows every key, and only Escape dismisses it. In RESULT, quit
    // keys close the result instead of leaving, and other keys are ignored. Unbound keys go to the
    // base handler.
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (shouldShowNoCoinsWindow()) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) noCoinsDismissed = true
            return true
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches("gacha", "quit", keyCode)) {
            if (phase == GachaController.PHASE_RESULT) closeResult() else send(GachaController.ACTION_QUIT)
            return true
        }
        if (phase == GachaController.PHASE_RESULT) return true
        when {
            // Digit selection is clamped to 0..3 and is frozen during a spin.
            KeybindsConfig.matches("gacha", "left", keyCode) ->
                if (phase != GachaController.PHASE_SPINNING) selectedDigit = (selectedDigit - 1).coerceAtLeast(0)
            KeybindsConfig.matches("gacha", "right", keyCode) ->
                if (phase != GachaController.PHASE_SPINNING) selectedDigit = (selectedDigit + 1).coerceAtMost(3)
            KeybindsConfig.matches("gacha", "up", keyCode) -> changeWager(1)
            KeybindsConfig.matches("gacha", "down", keyCode) -> changeWager(-1)
            KeybindsConfig.matches("gacha", "confirm", keyCode) -> pull()
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
        return true
    }

    // Clicks are mapped into logical coordinates first. The open dialog takes left clicks, and
    // other buttons go to the base handler. During spin and result, left clicks are swallowed.
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val gameX = viewport.toLogicalX(mouseX.toInt())
        val gameY = viewport.toLogicalY(mouseY.toInt())
        if (shouldShowNoCoinsWindow()) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) noCoinsDialog().mouseClicked(gameX, gameY)
            return true
        }
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.method_25402(mouseX, mouseY, button)
        if (phase == GachaController.PHASE_RESULT || phase == GachaController.PHASE_SPINNING) return true
        when {
            // Three bands share the wager column x 203..234: the digits at y 110..125 select a
            // digit, y 102..109 above raises it, and y 126..133 below lowers it. For example, a
            // click at x 220 selects digit (220 - 203) / 8 = 2, so raising it sends +10.
            gameX in WAGER_DIGITS_X until WAGER_DIGITS_X + DIGIT_COUNT * DIGIT_WIDTH &&
                gameY in WAGER_DIGITS_Y until WAGER_DIGITS_Y + DIGIT_HEIGHT -> {
                selectedDigit = ((gameX - WAGER_DIGITS_X) / DIGIT_WIDTH).coerceIn(0, 3)
                return true
            }
            gameX in WAGER_DIGITS_X until WAGER_DIGITS_X + DIGIT_COUNT * DIGIT_WIDTH &&
                gameY in ARROWS_Y until WAGER_DIGITS_Y -> {
                selectedDigit = ((gameX - WAGER_DIGITS_X) / DIGIT_WIDTH).coerceIn(0, 3)
                changeWager(1)
                return true
            }
            gameX in WAGER_DIGITS_X until WAGER_DIGITS_X + DIGIT_COUNT * DIGIT_WIDTH &&
                gameY in WAGER_DIGITS_Y + DIGIT_HEIGHT until WAGER_DIGITS_Y + DIGIT_HEIGHT + 8 -> {
                selectedDigit = ((gameX - WAGER_DIGITS_X) / DIGIT_WIDTH).coerceIn(0, 3)
                changeWager(-1)
                return true
            }
            gameX in PULL_BUTTON_X until PULL_BUTTON_X + PULL_BUTTON_WIDTH &&
                gameY in PULL_BUTTON_Y until PULL_BUTTON_Y + PULL_BUTTON_HEIGHT -> {
                pull()
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    // Scrolling changes the selected digit by one step, and only in READY; scrolling up raises it.
    override fun method_25401(
        mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double,
    ): Boolean {
        if (shouldShowNoCoinsWindow()) return true
        if (verticalAmount != 0.0 && phase == GachaController.PHASE_READY) {
            changeWager(if (verticalAmount > 0.0) 1 else -1)
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25422() = false

    override fun method_25421() = false

    // Unless the server already ended the session, the server is told the player quit before the
    // base close runs.
    override fun method_25432() {
        if (!closingFromServer) send(GachaController.ACTION_QUIT)
        super.method_25432()
    }

    // When max is not above min, the wager is treated as a single fixed cost; the arrows are
    // hidden and changes are blocked.
    private fun isWagerFixed(): Boolean = maxWager <= minWager

    // Sends a signed delta, not a new wager. For example, selectedDigit 1 with direction -1 sends
    // -100.
    private fun changeWager(direction: Int) {
        if (phase != GachaController.PHASE_READY || isWagerFixed()) return
        send(GachaController.ACTION_CHANGE_WAGER, DIGIT_VALUES[selectedDigit] * direction)
    }

    // When the local balance is below the wager, the dialog is shown without contacting the
    // server.
    private fun pull() {
        if (phase != GachaController.PHASE_READY) return
        if (balance < wager) {
            showNoCoins()
            return
        }
        send(GachaController.ACTION_PULL)
    }

    private fun send(action: Int, value: Int = 0) {
        NetworkManager.sendToServer(GachaActionPacket(action, value))
    }

    // Stops the reveal sound locally before asking the server to leave the result.
    private fun closeResult() {
        ArcadeSoundClient.stop(ModSounds.GACHA_REVEAL.get())
        send(GachaController.ACTION_CLOSE_RESULT)
    }

    // Clamped to zero in case spinStartedTick is ahead of localTick.
    private fun spinElapsed() = (localTick - spinStartedTick).coerceAtLeast(0)

    // The reveal scene starts 36 ticks into a spin and stays through the whole RESULT phase.
    private fun isRevealScene(): Boolean =
        phase == GachaController.PHASE_RESULT || (phase == GachaController.PHASE_SPINNING && spinElapsed() >= 36)

    // During a spin, the knob uses row 1 on ticks 10 to 12 and on tick 27, and row 2 on ticks 13
    // to 26; every other tick uses row 0.
    private fun knobFrame(): Int {
        if (phase != GachaController.PHASE_SPINNING) return 0
        return when (spinElapsed()) {
            in 10 until 13, 27 -> 1
            in 13 until 27 -> 2
            else -> 0
        }
    }

    // On spin ticks 27 to 30 the background alternates between _left and _right variants, for
    // example background_<id>_left.png; all other ticks use the plain file.
    private fun backgroundTexture(): class_2960 {
        val variant = if (phase != GachaController.PHASE_SPINNING) "" else when (spinElapsed()) {
            27, 29 -> "_left"
            28, 30 -> "_right"
            else -> ""
        }
        return texture("background_${machine.id}$variant.png")
    }

    private fun machineTexture(name: String): class_2960 {
        return texture("${name}_${machine.id}.png")
    }

    // Restarts the 80-tick window and clears any earlier dismissal.
    private fun showNoCoins() {
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    private fun shouldShowNoCoinsWindow(): Boolean =
        !noCoinsDismissed && localTick - noCoinsShownTick < NO_COINS_VISIBLE_TICKS

    // The dialog is cached and rebuilt only when the wager changes, because its lines embed the
    // wager. Its callback marks the dialog dismissed.
    private fun noCoinsDialog(): ArcadeDialog {
        val current = noCoinsDialog
        if (current != null && noCoinsDialogCost == wager) return current
        noCoinsDialogCost = wager
        return ArcadeDialog(
            120,
            PANEL_Y - 24,
            160,
            88,
            null,
            emptyList(),
            { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, wager),
        ).also { noCoinsDialog = it }
    }

    // Aspects are sorted so set order cannot change the signature. A new FloatingState gives each
    // new model fresh animation state, and an unresolvable species leaves renderablePokemon null.
    private fun updateRenderablePokemon() {
        val signature = "$resultSpecies|${resultAspects.sorted().joinToString(",")}"
        if (signature == renderableSignature) return
        renderableSignature = signature
        modelState = FloatingState()
        renderablePokemon = runCatching { class_2960.method_60654(resultSpecies) }
            .getOrNull()
            ?.let(PokemonSpecies::getByIdentifier)
            ?.let { RenderablePokemon(it, resultAspects) }
    }

    // Basis points are clamped to 0..10000 and shown with one decimal, so 1234 becomes "12.3%".
    private fun formatPercent(basisPoints: Int): String =
        String.format(Locale.ROOT, "%.1f%%", basisPoints.coerceIn(0, 10_000) / 100.0)

    // Cubic ease 3t² - 2t³: 0.25 gives 0.15625 and 0.5 gives 0.5; callers clamp t to 0..1 first.
    private fun smoothStep(value: Float): Float = value * value * (3f - 2f * value)

    // The pages are the new-species chance, or else the rarest item's odds when one is set,
    // followed by each rarity with nonzero odds. A new page shows every 40 ticks; for example,
    // three pages at localTick 130 give 3 % 3 = page 0. With no pages the line is blank.
    private fun rotatingOdds(): class_2561 {
        val activeRarities = GachaRarity.entries.filter {
            // getOrElse guards against a packet list shorter than the rarity count; the direct
            // index below only sees rarities that passed this check.
            rarityBasisPoints.getOrElse(it.ordinal) { 0 } > 0
        }
        val pages = buildList<class_2561> {
            if (showsNewChance) {
                add(class_2561.method_43469(
                    "text.cobblemonminigames.gacha.new_chance",
                    formatPercent(newChanceBasisPoints),
                ))
            } else if (!rarestItem.method_7960()) {
                add(rarestItemOdds())
            }
            activeRarities.forEach {
                val name = it.configKey.replace('-', ' ').uppercase(Locale.ROOT)
                add(class_2561.method_43470("$name: ${formatPercent(rarityBasisPoints[it.ordinal])}"))
            }
        }
        if (pages.isEmpty()) return class_2561.method_43473()
        return pages[(localTick / 40) % pages.size]
    }

    // The suffix is measured first, and the name gets the rest of the 100 px budget. An overlong
    // name is cut with the font's width-limited trim to leave room for the ellipsis, trailing
    // spaces are dropped, and then the ellipsis is appended.
    private fun rarestItemOdds(): class_2561 {
        val suffix = ": ${formatPercent(rarestItemBasisPoints)}"
        val name = rarestItem.method_7964().string
        val maxNameWidth = ODDS_MAX_WIDTH - field_22793.method_1727(suffix)
        val shownName = if (field_22793.method_1727(name) <= maxNameWidth) {
            name
        } else {
            field_22793.method_27523(name, maxNameWidth - field_22793.method_1727(ELLIPSIS))
                .trimEnd() + ELLIPSIS
        }
        return class_2561.method_43470(shownName + suffix)
    }

    // This when has no else branch, so it covers every GachaRarity entry, and a new rarity will
    // not compile without a colour here.
    private fun rarityColor(rarity: GachaRarity) = when (rarity) {
        GachaRarity.COMMON -> 0xFFFFFFFF.toInt()
        GachaRarity.UNCOMMON -> 0xFF55FF55.toInt()
        GachaRarity.RARE -> 0xFF55FFFF.toInt()
        GachaRarity.ULTRA_RARE -> 0xFFFF55FF.toInt()
    }

    // Detail labels share the rarity label's row with a fixed grey colour; layoutResultMetadata
    // overwrites their x, width and text.
    private fun createResultDetailLabel() = UiLabel(
        RESULT_PANEL_LEFT + 6,
        RESULT_DETAIL_Y,
        RESULT_PANEL_RIGHT - RESULT_PANEL_LEFT - 12,
        class_2561.method_43473(),
        TextAlign.LEFT,
        0xFF565972.toInt(),
        false,
        0xFF2E2C3B.toInt(),
    )

    // Dashes and underscores become spaces, and the result is upper-cased, so "some-form_name"
    // becomes "SOME FORM NAME".
    private fun String.formatAspect(): String =
        replace('-', ' ').replace('_', ' ').trim().uppercase(Locale.ROOT)
}
