/*
 * Runs the client side of a slot machine whose outcomes come from the server. The screen mirrors
 * the server's state and animates it locally. Each SlotMachineStatePacket goes through applyState,
 * which copies the fields, starts per-reel settling and shake animations from where each reel was
 * last drawn, and arms deferred result feedback. The per-tick override advances tickCounter, which
 * is the one clock for all animation arrays and locks. On that clock it expires settling, plays
 * the win sounds, counts the payout and drives the reel-time scene timeline. The render override
 * draws every layer in logical content coordinates under the viewport's translate and scale.
 * Clicks and keys all go through sendAction, which filters by result lock, reel-time and coin
 * checks before sending a SlotMachineActionPacket.
 */
package com.talvario.cobblemonminigames.games.slotmachine

import com.talvario.cobblemonminigames.client.sound.ArcadeSoundClient
import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.client.ui.noCoinsDialogLines
import com.talvario.cobblemonminigames.client.ui.notification.ArcadeNotificationManager
import com.talvario.cobblemonminigames.client.ui.screen.GameScreenSpec
import com.talvario.cobblemonminigames.client.ui.widget.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.games.slotmachine.debug.SlotMachineDebugOverlay
import com.talvario.cobblemonminigames.games.slotmachine.network.SlotMachineActionPacket
import com.talvario.cobblemonminigames.games.slotmachine.network.SlotMachineStatePacket
import com.talvario.cobblemonminigames.registry.ModSounds
import com.cobblemon.mod.common.api.gui.blitk
import dev.architectury.networking.NetworkManager
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Shared by the whole file for the viewport, the window frame and every texture path; each texture
 * name below resolves under this spec.
 */
private val SCREEN_SPEC = GameScreenSpec("slotmachine")

/**
 * The state fields below are overwritten wholesale by applyState. The display-only fields
 * (displayCoins, displayScore, the tick arrays and the audio flags) are owned by this screen and
 * advance only on tickCounter.
 */
@Environment(EnvType.CLIENT)
class SlotMachineScreen : class_437(class_2561.method_43471("text.cobblemonminigames.slot.title")) {
    // Placeholder balance until the first state packet arrives; displayCoins starts at the same
    // value so the panel shows no tally before sync.
    private var coins = 50L
    // Coins needed for one play; used by blockedByNoCoins and by the no-coins dialog text, which
    // is rebuilt whenever the server reports a different cost.
    private var coinToPlay = 1
    private var bet = 0
    // Payout of the last resolved spin. Any value above 0 counts as a win everywhere in this
    // class; 90 and 300 are the thresholds for the REG and BIG displays and the jackpot sound.
    private var score = 0
    private var spinning = false
    private var infoOpen = false
    // One bit per reel, with bit 0 for the left reel. A set bit means the server has stopped that
    // reel during the current spin.
    private var stoppedMask = 0
    // Winning-line bits as read by drawLineHighlights: 1 top, 2 middle, 4 bottom, 8 NW-SE
    // diagonal, 0x10 NE-SW diagonal.
    private var lineMask = 0
    private var pikaPowerBolts = 0
    private var reelTimeActive = false
    // Number drawn on the reel-time reel. 0 selects the failure timeline (explosion, ducks,
    // smoke); any positive value selects the success timeline.
    private var reelTimeDraw = 0
    private var reelTimeSpinsLeft = 0
    // Server-side elapsed ticks of the current reel-time scene; refreshScene uses it to back-date
    // sceneStartTick when the scene key changes.
    private var reelTimeSceneTicks = 0
    // Pixels the tape moves per tick while a reel spins. It also sets the pace of settling and
    // pending-stop animations; applyState clamps it to 2..8.
    private var reelSpeedPixels = REEL_NORMAL_SPEED_PIXELS
    // Server status text. Only the exact strings "QUIT", "LOSE" and "REPLAY" change behaviour
    // here.
    private var message = "INSERT BET"
    // Local clock, incremented once per call of the tick override. Every tick-valued field in this
    // class is an absolute value of this counter, with -1 meaning unset.
    private var tickCounter = 0
    // Tick at which the current scene (see sceneKey) began. Scene-relative animations such as STOP
    // letters, flashing lines and reel-time all measure from here.
    private var sceneStartTick = 0
    // Last spin-elapsed value from the server and the local tick it arrived on; displayedSpinTicks
    // extrapolates between syncs from this pair.
    private var syncedSpinTicks = 0
    private var syncedAtTick = 0
    private var lastSceneKey = ""
    // Symbol ids reported by the server; a missing entry falls back to CHERRY's ordinal.
    private var reels = intArrayOf(0, 0, 0)
    // Strip index each reel rests on. restTapeOffset turns it into a pixel offset on the tape.
    private var reelPositions = intArrayOf(0, 0, 0)
    // Per-reel extra-turn counts from the server. They feed both the snap-back decision in
    // authoritativeSettlingDistance and the shake size from reelStopShock.
    private var reelExtraTurns = intArrayOf(0, 0, 0)
    private val viewport: LogicalViewport = SCREEN_SPEC.createViewport()
    // The overlay receives lambdas and a function reference rather than values, so it always reads
    // the current bolt count and odds and can send actions through the same sendAction filters.
    private val debugOverlay = SlotMachineDebugOverlay(
        { pikaPowerBolts },
        ::reelTimeTriggerProbabilityPercent,
        ::sendAction,
    )
    // Latched so ACTION_REEL_TIME_COMPLETE is sent at most once per scene. refreshScene clears it
    // together with the three audio flags whenever the scene key changes.
    private var autoReelTimeCompleteSent = false
    private var reelTimeExplosionPlayed = false
    private var reelTimeReactionSoundPlayed = false
    private var reelTimeMusicStopped = false
    // Starts one full visibility window in the past, so noCoinsExpired is already true at
    // tickCounter 0 (0 - (-80) = 80 >= 80) and the dialog stays hidden until showNoCoins runs.
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = false
    // True once the server has shut the session and is closing the screen;
    // prevents re-sending the B-button quit when the screen is already closing.
    private var closingFromServer = false
    // Win feedback sounds are gated on reel settling — they play once when the
    // last reel stops.
    private var winFeedbackPending = false
    // Set when a spin resolves as a win or a LOSE. While set, resultLocked is true. Once the reels
    // settle, the tick override swaps it for a timed lock on a loss; on a win the payout tally
    // keeps the lock instead.
    private var resultLockArmed = false
    // Tick until which a resolved result keeps betting and spinning locked; -1 means no timed
    // lock.
    private var resultLockUntilTick = -1
    // Displayed balance/score tick down/up in on-screen-sized chunks (~PAYOUT_TALLY_TICKS
    // updates per payout) after the reels settle, instead of jumping to the final value.
    private var displayCoins = 50L
    private var displayScore = 0
    // payoutPending waits for the reels to settle. payoutCounting is the running tally, and
    // payoutStep is the amount moved per tick.
    private var payoutPending = false
    private var payoutCounting = false
    private var payoutStep = 1
    // Currently looping music instance and the id of its sound event, compared in updateBgm to
    // avoid restarting the same track.
    private var bgm: class_1109? = null
    private var bgmTrack: class_2960? = null
    // Settling animation per reel, interpolated linearly from a start offset over a forward pixel
    // distance between a start and an end tick. An end of -1 means the reel is not settling.
    private val settlingStartOffsets = IntArray(3)
    private val settlingDistances = IntArray(3)
    private val settlingStartTicks = IntArray(3) { -1 }
    private val settlingEndTicks = IntArray(3) { -1 }
    // Stop-shake per reel: the start tick (-1 for none) and the starting amplitude, which
    // reelShockOffset halves over time.
    private val reelShakeStartTicks = IntArray(3) { -1 }
    private val reelShakeMagnitudes = IntArray(3)
    // Client-predicted stop per reel, started when A is pressed. It glides the reel to the next
    // whole-symbol boundary while the server's answer is pending.
    private val pendingStopStartOffsets = IntArray(3)
    private val pendingStopTargetOffsets = IntArray(3)
    private val pendingStopStartTicks = IntArray(3) { -1 }
    private val pendingStopEndTicks = IntArray(3) { -1 }
    // Built from the initial cost; applyState replaces it whenever the packet's cost differs from
    // coinToPlay.
    private var noCoinsDialog = noCoinsDialog(coinToPlay)

    // The dismiss callback only sets noCoinsDismissed; visibility is otherwise governed by the
    // timer in noCoinsExpired.
    private fun noCoinsDialog(cost: Int) =
        ArcadeDialog(
            120,
            80,
            160,
            88,
            null,
            emptyList(),
            { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost),
        )

    // Calls updateBgm right after the base setup, so music state is correct before the first tick.
    override fun method_25426() {
        super.method_25426()
        updateBgm()
    }

    private fun loopInstance(event: class_3414): class_1109 =
        ArcadeSoundClient.loopMusic(event, BGM_VOLUME)

    // Chooses the track from reelTimeActive and the two enable flags. With
    // GAME_CORNER_MUSIC_ENABLED false, any playing instance is stopped outside reel-time. Inside
    // reel-time the track is stopped for good once reelTimeMusicStopped is set. It runs every tick
    // and after each state packet. It returns early only when the same track id is already held
    // and the sound manager's check on that instance succeeds; otherwise it stops the old instance
    // and starts a fresh looping one.
    private fun updateBgm() {
        val client = field_22787 ?: return
        val soundManager = client.method_1483() ?: return
        if (!reelTimeActive) {
            if (!GAME_CORNER_MUSIC_ENABLED) {
                bgm?.let { soundManager.method_4870(it) }
                bgm = null
                bgmTrack = null
                return
            }
        } else if (!REEL_TIME_MUSIC_ENABLED || reelTimeMusicStopped) {
            bgm?.let { soundManager.method_4870(it) }
            bgm = null
            bgmTrack = null
            return
        }

        val desired = if (reelTimeActive) ModSounds.SLOT_REEL_TIME.get() else ModSounds.SLOT_GAME_CORNER.get()
        val current = bgm
        if (bgmTrack == desired.method_14833() && current != null && soundManager.method_4877(current)) {
            return
        }

        current?.let { soundManager.method_4870(it) }
        val instance = loopInstance(desired)
        bgm = instance
        bgmTrack = desired.method_14833()
        soundManager.method_4873(instance)
    }

    // Sets the latch before looking up the client, so even with no sound manager updateBgm will
    // not restart reel-time music for the rest of this scene.
    private fun stopReelTimeMusic() {
        if (reelTimeMusicStopped) return
        reelTimeMusicStopped = true
        val client = field_22787 ?: return
        val soundManager = client.method_1483() ?: return
        bgm?.let { soundManager.method_4870(it) }
        bgm = null
        bgmTrack = null
    }

    // Replaces the local mirror with the server's state and derives the animations that bridge the
    // two.
    fun applyState(packet: SlotMachineStatePacket) {
        // The "QUIT" message is handled before any field is copied, so the last drawn state is
        // kept while the screen closes.
        if (packet.message == "QUIT") {
            // The server ended the session; close the screen without asking to
            // quit again (which would send a redundant B-button press).
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }
        val previousSpinning = spinning
        val previousStoppedMask = stoppedMask
        // Captured before any field changes, because reelTapeOffset reads spinning, stoppedMask
        // and the settling arrays. Each newly stopped reel then settles from exactly where it was
        // last drawn instead of jumping.
        val previousTapeOffsets = IntArray(3) { reelTapeOffset(it, includeMotion = true) }
        coins = packet.coins
        // Compared against the old coinToPlay, so this must run before coinToPlay is overwritten.
        if (packet.cost != coinToPlay) noCoinsDialog = noCoinsDialog(packet.cost)
        coinToPlay = packet.cost
        bet = packet.bet
        score = packet.score
        spinning = packet.spinning
        infoOpen = packet.infoOpen
        stoppedMask = packet.stoppedMask
        lineMask = packet.lineMask
        pikaPowerBolts = packet.pikaPowerBolts
        reelTimeActive = packet.reelTimeActive
        reelTimeDraw = packet.reelTimeDraw
        reelTimeSpinsLeft = packet.reelTimeSpinsLeft
        reelTimeSceneTicks = packet.reelTimeSceneTicks
        reelSpeedPixels = packet.reelSpeedPixels.coerceIn(REEL_QUARTER_SPEED_PIXELS, REEL_NORMAL_SPEED_PIXELS)
        // Only a spinning packet carries a meaningful elapsed count. Otherwise the previous sync
        // is left alone, and motion is not applied anyway when spinning is false.
        if (spinning) applyReelSync(packet.spinElapsedTicks)
        message = packet.message
        reels = IntArray(3) { packet.reels.getOrNull(it) ?: EmeraldSlotSymbol.CHERRY.ordinal }
        reelPositions = IntArray(3) { packet.reelPositions.getOrNull(it) ?: 0 }
        reelExtraTurns = IntArray(3) { packet.reelExtraTurns.getOrNull(it) ?: 0 }
        // Don't clobber a pending or running tally-up with the already-counted-out server total.
        if (!payoutCounting && !payoutPending) {
            displayCoins = coins
            displayScore = score
        }
        for (reel in 0 until 3) {
            // Kotlin's infix and binds tighter than == here, so each side tests one reel's bit.
            // The reel counts as newly stopped only if its bit was clear before this packet and is
            // set now.
            val newlyStopped = previousStoppedMask and (1 shl reel) == 0 && stoppedMask and (1 shl reel) != 0
            if (previousSpinning && newlyStopped) {
                pendingStopEndTicks[reel] = -1
                // Example: current drawn offset 200 and server target 176 give a 24px backward
                // gap. With extra turns in 0..4, authoritativeSettlingDistance returns 0, so the
                // reel shakes in place instead of travelling 480px forward.
                val target = restTapeOffset(reelPositions[reel])
                val current = previousTapeOffsets[reel]
                val distance = authoritativeSettlingDistance(current, target, reelExtraTurns[reel])
                // The shake magnitude is stored now but starts only when settling ends
                // (clearExpiredSettling) or immediately when there is nothing to travel.
                reelShakeMagnitudes[reel] = reelStopShock(reelExtraTurns[reel])
                reelShakeStartTicks[reel] = -1
                if (distance > 0) {
                    settlingStartOffsets[reel] = current
                    settlingDistances[reel] = distance
                    settlingStartTicks[reel] = tickCounter
                    // Duration is ceil(distance / reelSpeedPixels); for example 60px at speed 8
                    // takes 8 ticks.
                    settlingEndTicks[reel] = tickCounter + settlingDurationTicks(distance)
                } else {
                    settlingEndTicks[reel] = -1
                    reelShakeStartTicks[reel] = tickCounter
                }
            } else if (!spinning && score == 0 && message != "LOSE") {
                settlingEndTicks[reel] = -1
                pendingStopEndTicks[reel] = -1
                reelShakeStartTicks[reel] = -1
            }
        }
        if (spinning) {
            // A new spin starting (or persisting) cancels any pending result flash.
            winFeedbackPending = false
            resultLockArmed = false
            resultLockUntilTick = -1
        } else if (previousSpinning) {
            // The spin just resolved (single state sync). Defer all result
            // feedback until every reel has settled: fanfare and tally-up both
            // start once they stop.
            if (lineMask != 0) winFeedbackPending = true
            if (score > 0 || message == "LOSE") resultLockArmed = true
            if (score > 0) {
                payoutPending = true
                // Rewinds the readouts to their pre-payout values so the tally can count up once
                // the reels settle. Example: coins 120 and score 15 show 105 coins and 15 score,
                // then move one step per tick.
                displayCoins = (coins - score).coerceAtLeast(0)
                displayScore = score
            }
        }
        // refreshScene runs before restoreReelTimeAudioTimeline because a scene change clears the
        // audio flags; the restore must win when the sync arrives mid-scene.
        refreshScene()
        restoreReelTimeAudioTimeline()
        updateBgm()
    }

    // Example: a failure scene synced at server tick 200 is past the explosion at 186. All three
    // flags are set so neither the explosion nor the reaction plays late and music stays off. A
    // success scene past 230 only marks the reaction as played.
    private fun restoreReelTimeAudioTimeline() {
        if (!reelTimeActive) return
        // A mid-scene state sync must not replay stingers that have already passed.
        if (reelTimeDraw == 0 && reelTimeSceneTicks >= REEL_TIME_EXPLOSION_TICK) {
            reelTimeExplosionPlayed = true
            reelTimeReactionSoundPlayed = true
            reelTimeMusicStopped = true
        } else if (reelTimeDraw > 0 && reelTimeSceneTicks >= REEL_TIME_REACTION_TICK) {
            reelTimeReactionSoundPlayed = true
            reelTimeMusicStopped = true
        }
    }

    // Resets the scene clock and the one-shot reel-time flags only when the scene key actually
    // changes. The same key on consecutive packets keeps animations running.
    private fun refreshScene() {
        val nextSceneKey = sceneKey()
        if (nextSceneKey != lastSceneKey) {
            lastSceneKey = nextSceneKey
            // Example: tickCounter 1000 with reelTimeSceneTicks 40 gives sceneStartTick 960, so
            // local scene ticks read 40 right away and continue from the server's position.
            sceneStartTick = if (reelTimeActive) {
                // Align the reel-time scene clock with the server's elapsed scene ticks.
                tickCounter - reelTimeSceneTicks.coerceAtLeast(0)
            } else tickCounter
            autoReelTimeCompleteSent = false
            reelTimeExplosionPlayed = false
            reelTimeReactionSoundPlayed = false
            reelTimeMusicStopped = false
        }
    }

    // Order matters: expired settling is cleared first, so every reelsSettled check below sees
    // this tick's reel state.
    override fun method_25393() {
        tickCounter++
        clearExpiredSettling()
        updateBgm()
        // Reels just finished settling after a spin: fire the deferred result feedback.
        if (winFeedbackPending && reelsSettled()) {
            winFeedbackPending = false
            ArcadeSoundClient.playUi(
                if (score >= 90) ModSounds.SLOT_JACKPOT.get() else ModSounds.SLOT_WIN.get()
            )
        }
        if (payoutPending && reelsSettled()) {
            // Counted-down readouts tick DOWN, so round UP: after ~PAYOUT_TALLY_TICKS
            // updates the balance reaches its final value in whole steps.
            payoutPending = false
            payoutCounting = true
            // Ceiling division spreads the tally over at most PAYOUT_TALLY_TICKS ticks. Score 100
            // gives step 4 over 25 ticks; score 7 gives step 1 over 7 ticks.
            payoutStep = ((displayScore + PAYOUT_TALLY_TICKS - 1) / PAYOUT_TALLY_TICKS).coerceAtLeast(1)
        }
        // Runs in the same tick the tally starts, and plays the tick sound on every step.
        if (payoutCounting) {
            displayScore -= payoutStep
            displayCoins += payoutStep
            ArcadeSoundClient.playUi(ModSounds.SLOT_PAYOUT_TICK.get())
            // The last step can overshoot, for example 10 with step 4 goes 6, 2, -2. The readouts
            // are snapped to 0 and the server's coins, then a short hold keeps resultLocked true
            // for PAYOUT_HOLD_TICKS more ticks.
            if (displayScore <= 0) {
                displayScore = 0
                displayCoins = coins
                payoutCounting = false
                resultLockUntilTick = tickCounter + PAYOUT_HOLD_TICKS
            }
        }
        // A win already began counting above in this same tick, so only a loss gets the
        // RESULT_LOCK_TICKS hold here. A win's lock is carried by payoutCounting and then the
        // payout hold.
        if (resultLockArmed && reelsSettled()) {
            resultLockArmed = false
            if (score <= 0) resultLockUntilTick = tickCounter + RESULT_LOCK_TICKS
        }
        refreshScene()
        if (!reelTimeActive) return

        // Scene-relative ticks, which match the server's count because refreshScene back-dated
        // sceneStartTick.
        val sceneTicks = (tickCounter - sceneStartTick).coerceAtLeast(0)
        // Failure path: at the explosion tick the music stops and the explosion plays once. The
        // failure reaction plays with it if it has not already been marked played.
        if (reelTimeDraw == 0 && !reelTimeExplosionPlayed && sceneTicks >= REEL_TIME_EXPLOSION_TICK) {
            reelTimeExplosionPlayed = true
            stopReelTimeMusic()
            ArcadeSoundClient.playUi(ModSounds.SLOT_EXPLOSION.get())
            // The failure reaction plays together with the explosion.
            if (!reelTimeReactionSoundPlayed) {
                reelTimeReactionSoundPlayed = true
                ArcadeSoundClient.playUi(ModSounds.SLOT_TOO_BAD.get())
            }
        }
        // Success path: at the reaction tick the music stops and the win sound plays once.
        if (reelTimeDraw > 0 && !reelTimeReactionSoundPlayed && sceneTicks >= REEL_TIME_REACTION_TICK) {
            reelTimeReactionSoundPlayed = true
            stopReelTimeMusic()
            ArcadeSoundClient.playUi(ModSounds.SLOT_WIN.get())
        }
        if (autoReelTimeCompleteSent) return

        // Failure scenes run 20 ticks longer than success scenes before the client reports
        // completion with its scene tick count.
        val closeTick = if (reelTimeDraw == 0) REEL_TIME_FAILURE_AUTO_CLOSE_TICK else REEL_TIME_SUCCESS_AUTO_CLOSE_TICK
        if (sceneTicks < closeTick) return

        autoReelTimeCompleteSent = true
        sendAction(ACTION_REEL_TIME_COMPLETE, sceneTicks)
    }

    // Refreshes the viewport for the current window size; render and click handling both call it
    // so origin and scale are never stale.
    private fun computeScale(): Float {
        SCREEN_SPEC.updateViewport(viewport, field_22789, field_22790)
        return viewport.scale
    }

    // Draw order is back to front: the machine art, then the meter, lights, reels, reel buttons,
    // display, coin digits and buttons, and last the reel-time scene over everything. All of it is
    // in logical coordinates inside the pushed pose.
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        SCREEN_SPEC.drawWindow(graphics, viewport, field_22789, field_22790, field_22785)
        val scale = computeScale()
        val originX = viewport.originX
        val originY = viewport.originY

        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)

        if (infoOpen) {
            blitFull(graphics, INFO_PANEL_TEXTURE)
            drawInfoText(graphics)
            drawClickButton(graphics, INFO_BACK_BUTTON)
        } else {
            blitFull(graphics, MACHINE_TEXTURE)
            drawPikaPowerMeter(graphics)
            drawMachineLights(graphics)
            drawReels(graphics, originX, originY, scale)
            drawReelButtons(graphics)
            drawDigitalDisplay(graphics)
            drawPanelText(graphics)
            drawBottomButtons(graphics)
            if (reelTimeActive) drawReelTimeScene(graphics)
        }
        graphics.method_51448().method_22909()
        // The debug overlay and notifications are drawn after the pose is popped, in raw screen
        // coordinates.
        debugOverlay.render(graphics, field_22793, viewport)
        ArcadeNotificationManager.render(graphics, field_22789, partialTick)
        // Dialog must draw above the machine, so re-enter the logical pose explicitly.
        if (!infoOpen && shouldShowNoCoinsWindow()) {
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
            graphics.method_51448().method_22905(scale, scale, 1f)
            noCoinsDialog.render(graphics, toLogicalX(mouseX), toLogicalY(mouseY), partialTick)
            graphics.method_51448().method_22909()
        }
    }

    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // No background dimming behind the machine.
    }

    private fun blitFull(graphics: class_332, texture: class_2960) {
        val pose = graphics.method_51448()
        blitk(
            pose,
            texture = texture,
            x = 0,
            y = 0,
            height = SCREEN_SPEC.contentHeight,
            width = SCREEN_SPEC.contentWidth,
        )
    }

    // For each reel, five symbol rows are drawn around a looping 120px band (5 x 24) and clipped
    // to the 72px window. Example: tape offset 130 gives loop offset 10, so rows land at strip
    // pixels 10, 34, 58, 82 and 106, and each shows the symbol at reelPosition plus its row index.
    private fun drawReels(graphics: class_332, originX: Int, originY: Int, scale: Float) {
        drawReelWindows(graphics)
        drawLineHighlights(graphics)
        for (reel in 0 until 3) {
            val tapeOffset = reelTapeOffset(reel, includeMotion = true)
            val shock = reelShockOffset(reel)
            val loopOffset = tapeOffset.floorMod(REEL_VISIBLE_LOOP_HEIGHT)
            val reelPosition = reelPositionFromTapeOffset(reel, tapeOffset)
            // The clip is 32px wide centred on the reel and spans the visible window from y 40 to
            // 112; the shock offset can push rows out of it, and they are cut rather than drawn
            // over the frame.
            enableLogicalScissor(graphics, originX, originY, scale, REEL_CENTER_X[reel] - 16, REEL_VISIBLE_TOP, REEL_CENTER_X[reel] + 16, REEL_VISIBLE_BOTTOM)
            for (pixel in 0 until REEL_VISIBLE_LOOP_HEIGHT step REEL_SYMBOL_HEIGHT) {
                val stripPixel = (loopOffset + pixel).floorMod(REEL_VISIBLE_LOOP_HEIGHT)
                val symbolId = symbolAtRest(reel, reelPosition, stripPixel / REEL_SYMBOL_HEIGHT)
                graphics.method_25290(symbolTexture(symbolId), REEL_CENTER_X[reel] - 16, REEL_BASE_CENTER_Y + stripPixel - REEL_SYMBOL_HEIGHT / 2 + shock, 0f, 0f, 32, 24, 32, 24)
            }
            graphics.method_44380()
        }
        drawReelGlassOverlay(graphics)
    }

    private fun drawReelWindows(graphics: class_332) {
        // Opaque light backing behind each reel window.
        for (centerX in REEL_CENTER_X) {
            graphics.method_25294(centerX - 16, REEL_VISIBLE_TOP, centerX + 16, REEL_VISIBLE_BOTTOM, 0xFFF8F8F0.toInt())
        }
    }

    // The scissor rectangle is given in screen pixels, so the logical bounds are scaled and offset
    // by the viewport here, truncating toward zero. Example: origin 100 and scale 2 turn logical x
    // 32 into screen x 164.
    private fun enableLogicalScissor(
        graphics: class_332,
        originX: Int,
        originY: Int,
        scale: Float,
        minX: Int,
        minY: Int,
        maxX: Int,
        maxY: Int,
    ) {
        graphics.method_44379(
            originX + (minX * scale).toInt(),
            originY + (minY * scale).toInt(),
            originX + (maxX * scale).toInt(),
            originY + (maxY * scale).toInt(),
        )
    }

    // Draws one overlay per set bit in lineMask, all at the same brightness.
    private fun drawLineHighlights(graphics: class_332) {
        if (lineMask == 0) return
        // Keep the result lamps dark while payout reels settle; otherwise the
        // winning highlight appears before the slots have actually stopped.
        if (score > 0 && !reelsSettled()) return

        val brightness = matchLineBrightness()
        if (lineMask and 1 != 0) drawLineOverlay(graphics, LINE_TOP_TEXTURE, brightness)
        if (lineMask and 2 != 0) drawLineOverlay(graphics, LINE_MIDDLE_TEXTURE, brightness)
        if (lineMask and 4 != 0) drawLineOverlay(graphics, LINE_BOTTOM_TEXTURE, brightness)
        if (lineMask and 8 != 0) drawLineOverlay(graphics, LINE_NWSE_TEXTURE, brightness)
        if (lineMask and 0x10 != 0) drawLineOverlay(graphics, LINE_NESW_TEXTURE, brightness)
    }

    // Steps through the 8-entry sequence every 2 ticks, a 16-tick cycle. Each value c maps to (16
    // - c) / 16, so 8 gives 0.5, 2 gives 0.875 and 0 gives full brightness. Without a win the
    // lines stay at full brightness.
    private fun matchLineBrightness(): Float {
        if (score <= 0) return 1f
        val color = MATCH_LINE_FLASH_SEQUENCE[
            ((tickCounter - sceneStartTick).coerceAtLeast(0) / 2) % MATCH_LINE_FLASH_SEQUENCE.size
        ]
        // The asset's inverted 0-15 palette maps 8 -> 50% and 0 -> 100%.
        return (16 - color) / 16f
    }

    private fun drawLineOverlay(graphics: class_332, texture: class_2960, brightness: Float) {
        val pose = graphics.method_51448()
        blitk(
            pose,
            texture = texture,
            x = 0,
            y = 0,
            height = SCREEN_SPEC.contentHeight,
            width = SCREEN_SPEC.contentWidth,
            red = brightness,
            green = brightness,
            blue = brightness,
        )
    }

    // Lights animate only for a win or "REPLAY" once the reels have settled. Each frame lasts 5
    // ticks through the sequence 1, 2, 1, 0, a 20-tick cycle indexing TOP_LIGHT_TEXTURES.
    private fun drawMachineLights(graphics: class_332) {
        val active = (score > 0 || message == "REPLAY") && reelsSettled()
        if (!active) return
        val phase = TOP_LIGHT_SEQUENCE[
            ((tickCounter - sceneStartTick).coerceAtLeast(0) / TOP_LIGHT_FRAME_TICKS) % TOP_LIGHT_SEQUENCE.size
        ]
        graphics.method_25290(
            TOP_LIGHT_TEXTURES[phase],
            0,
            0,
            0f,
            0f,
            240,
            160,
            240,
            160,
        )
    }

    // Draws one 8px bolt per collected bolt, left to right from x 24. The last-bolt texture only
    // appears at index 15, so it shows only when the meter is full at 16.
    private fun drawPikaPowerMeter(graphics: class_332) {
        val bolts = pikaPowerBolts.coerceIn(0, MAX_PIKA_POWER_BOLTS)
        for (index in 0 until bolts) {
            val texture = when (index) {
                0 -> PIKA_POWER_FIRST_TEXTURE
                MAX_PIKA_POWER_BOLTS - 1 -> PIKA_POWER_LAST_TEXTURE
                else -> PIKA_POWER_MIDDLE_TEXTURE
            }
            graphics.method_25290(
                texture,
                PIKA_POWER_X + index * 8,
                PIKA_POWER_Y,
                0f,
                0f,
                8,
                8,
                8,
                8,
            )
        }
    }

    // Builds the reel-time scene entirely from scene ticks. The panel slides in 8px per tick from
    // 200px left (fully in at tick 25). Energy runs from tick 85 until the explosion (failure) or
    // reaction (success); a failure explodes at 186 and shows the broken machine from 282.
    private fun drawReelTimeScene(graphics: class_332) {
        val sceneTicks = (tickCounter - sceneStartTick).coerceAtLeast(0)
        val enterOffset = (200 - sceneTicks * 8).coerceAtLeast(0)
        val xShift = -enterOffset
        val failure = reelTimeDraw == 0 && sceneTicks >= REEL_TIME_FAILURE_TICK
        val exploding = reelTimeDraw == 0 &&
            sceneTicks in REEL_TIME_EXPLOSION_TICK until REEL_TIME_FAILURE_TICK
        val reaction = sceneTicks >= REEL_TIME_REACTION_TICK
        val energyEndTick = if (reelTimeDraw == 0) {
            REEL_TIME_EXPLOSION_TICK
        } else {
            REEL_TIME_REACTION_TICK
        }
        val energizing = sceneTicks in REEL_TIME_ENERGY_START_TICK until energyEndTick
        // Screen shake during the explosion.
        val bodyShake = if (exploding) reelTimeExplosionShake(sceneTicks) else 0
        // Pikachu sheet frames are 64px rows in a 320px sheet. Frame 0 before energy, frames 0 and
        // 1 alternating every 16 ticks until 120, frame 4 for explosion or failure, frames 0 and 1
        // every 4 ticks until the reaction, then frames 2 and 3 every 32 ticks on success.
        val pikaFrame = when {
            sceneTicks < REEL_TIME_ENERGY_START_TICK -> 0
            sceneTicks < 120 ->
                if ((sceneTicks / 16) % 2 == 0) 1 else 0
            exploding || failure -> 4
            !reaction -> if ((sceneTicks / REEL_TIME_BOLT_FRAME_TICKS) % 2 == 0) 1 else 0
            reelTimeDraw == 0 -> 4
            else -> 2 + (sceneTicks / 32) % 2
        }
        val reelOffset = reelTimeAnimatedPixelOffset(sceneTicks, reelTimeDraw)

        graphics.method_51448().method_22903()
        // The vertical shake moves every element of the scene as one body.
        graphics.method_51448().method_46416(0f, bodyShake.toFloat(), 0f)

        graphics.method_25290(REEL_TIME_WINDOW_TEXTURE, 40 + xShift, 32, 0f, 0f, 160, 88, 160, 88)
        graphics.method_25290(REEL_TIME_SHADOW_TEXTURE, 56 + xShift, 96, 0f, 0f, 64, 16, 64, 16)
        if (!exploding) graphics.method_25290(REEL_TIME_SHADOW_TEXTURE, 136 + xShift, 92, 0f, 0f, 64, 16, 64, 16)
        if (energizing) {
            // Aura pulses every 8 ticks.
            val auraAlpha = if ((sceneTicks / 8) % 2 == 0) 1f else 0.55f
            blitk(graphics.method_51448(), REEL_TIME_PIKA_AURA_LEFT_TEXTURE, 56 + xShift, 48, 64, 32, alpha = auraAlpha)
            blitk(graphics.method_51448(), REEL_TIME_PIKA_AURA_RIGHT_TEXTURE, 88 + xShift, 48, 64, 32, alpha = auraAlpha)
        }
        graphics.method_25290(REEL_TIME_PIKACHU_TEXTURE, 48 + xShift, 48, 0f, (pikaFrame * 64).toFloat(), 64, 64, 64, 320)
        if (!exploding && !failure) {
            // Clip bounds are clamped to the content; while the panel is still off to the left
            // they cross. Example at tick 0: left clamps to 0 and right is -24, so the number reel
            // is skipped.
            val numberClipLeft = (REEL_TIME_NUMBER_X + xShift).coerceAtLeast(0)
            val numberClipRight = (REEL_TIME_NUMBER_X + xShift + 16).coerceAtMost(SCREEN_SPEC.contentWidth)
            if (numberClipLeft < numberClipRight) {
                // Dark backing behind the reel-time number window.
                graphics.method_25294(
                    REEL_TIME_NUMBER_X + xShift - 1,
                    REEL_TIME_NUMBER_CLIP_TOP - 4,
                    REEL_TIME_NUMBER_X + xShift + 17,
                    REEL_TIME_NUMBER_CLIP_BOTTOM + 2,
                    0xFF292941.toInt(),
                )
                enableLogicalScissor(
                    graphics,
                    viewport.originX,
                    viewport.originY,
                    viewport.scale,
                    numberClipLeft,
                    REEL_TIME_NUMBER_CLIP_TOP,
                    numberClipRight,
                    REEL_TIME_NUMBER_CLIP_BOTTOM,
                )
                // Two 20px number sprites wrap within a 40px band (pixel + 59 as centre). The 20px
                // clip from 68 to 88 shows one number at rest and parts of two while moving; the
                // symbol index comes from the same offset, like the main reels.
                val reelTimePosition = (REEL_TIME_SYMBOL_COUNT - reelOffset / REEL_TIME_SYMBOL_HEIGHT)
                    .floorMod(REEL_TIME_SYMBOL_COUNT)
                for (numberSprite in 0 until 2) {
                    val pixel = (reelOffset + numberSprite * REEL_TIME_SYMBOL_HEIGHT).floorMod(40)
                    val centerY = pixel + 59
                    val number = REEL_TIME_SYMBOLS[
                        (reelTimePosition + pixel / REEL_TIME_SYMBOL_HEIGHT).floorMod(REEL_TIME_SYMBOL_COUNT)
                    ]
                    graphics.method_25290(
                        reelTimeNumberTexture(number),
                        REEL_TIME_NUMBER_X + xShift,
                        centerY - 8,
                        0f,
                        0f,
                        16,
                        16,
                        16,
                        16,
                    )
                }
                graphics.method_44380()
            }
        }
        if (exploding) {
            // Alternates the two explosion frames every 16 ticks from the explosion tick.
            val expFrame = ((sceneTicks - REEL_TIME_EXPLOSION_TICK) / REEL_TIME_EXPLOSION_FRAME_TICKS) %
                REEL_TIME_EXPLOSION_TEXTURES.size
            graphics.method_25290(REEL_TIME_EXPLOSION_TEXTURES[expFrame], 152 + xShift, 64, 0f, 0f, 32, 32, 32, 32)
        } else if (failure) {
            graphics.method_25290(REEL_TIME_BROKEN_MACHINE_TEXTURE, 136 + xShift, 56, 0f, 0f, 64, 48, 64, 48)
            drawReelTimeDucks(graphics, sceneTicks, xShift)
            drawReelTimeBreakSmoke(graphics, sceneTicks, xShift)
        } else {
            graphics.method_25290(REEL_TIME_MACHINE_ANTENNAE_TEXTURE, 136 + xShift, 40, 0f, 0f, 64, 24, 64, 24)
            graphics.method_25290(REEL_TIME_MACHINE_TEXTURE, 136 + xShift, 64, 0f, 0f, 64, 40, 64, 40)
        }
        if (energizing) {
            val boltAge = sceneTicks - REEL_TIME_ENERGY_START_TICK
            drawReelTimeBolt(graphics, boltAge, 176 + xShift, mirrored = false)
            // The left bolt runs the same cycle 8 ticks behind the right one; drawReelTimeBolt
            // hides it while its age is still negative.
            drawReelTimeBolt(graphics, boltAge - REEL_TIME_LEFT_BOLT_INITIAL_DELAY, 144 + xShift, mirrored = true)
        }
        graphics.method_51448().method_22909()
    }

    // Amplitude 4 halves every 32 ticks: 4, then 2, then 1, then 0 from age 96. That is exactly
    // the 96-tick span between the explosion and failure ticks; the sign flips every tick to
    // jitter.
    private fun reelTimeExplosionShake(sceneTicks: Int): Int {
        val age = (sceneTicks - REEL_TIME_EXPLOSION_TICK).coerceAtLeast(0)
        val amplitude = REEL_TIME_EXPLOSION_INITIAL_SHAKE shr (age / REEL_TIME_EXPLOSION_SHAKE_STEP_TICKS)
        if (amplitude <= 0) return 0
        return if ((age and 1) == 0) amplitude else -amplitude
    }

    // Each bolt is visible for the first 8 ticks of every 40-tick cycle. It moves 1px per tick
    // sideways (outward when mirrored) and upward from y 16, swapping frames every 4 ticks.
    private fun drawReelTimeBolt(graphics: class_332, animationTicks: Int, baseX: Int, mirrored: Boolean) {
        if (animationTicks < 0) return
        val cycleTick = animationTicks % REEL_TIME_BOLT_CYCLE_TICKS
        if (cycleTick >= REEL_TIME_BOLT_VISIBLE_TICKS) return

        val frame = (animationTicks / REEL_TIME_BOLT_FRAME_TICKS) % REEL_TIME_LARGE_BOLT_RIGHT_TEXTURES.size
        val x = baseX + if (mirrored) -cycleTick else cycleTick
        val y = 16 - cycleTick
        val textures = if (mirrored) REEL_TIME_LARGE_BOLT_LEFT_TEXTURES else REEL_TIME_LARGE_BOLT_RIGHT_TEXTURES
        graphics.method_25290(textures[frame], x, y, 0f, 0f, 16, 32, 16, 32)
    }

    // Lights the pressed overlay on each reel whose stop bit is set, for as long as a spin or its
    // settling is under way.
    private fun drawReelButtons(graphics: class_332) {
        // Pressed buttons stay lit while spinning and until the reels have settled.
        if (!spinning && reelsSettled()) return
        for (reel in 0 until 3) {
            if (stoppedMask and (1 shl reel) != 0) {
                graphics.method_25290(
                    REEL_BUTTON_PRESSED_TEXTURE,
                    REEL_BUTTON_OVERLAY_X[reel],
                    REEL_BUTTON_OVERLAY_Y,
                    0f,
                    0f,
                    REEL_BUTTON_OVERLAY_W,
                    REEL_BUTTON_OVERLAY_H,
                    REEL_BUTTON_OVERLAY_W,
                    REEL_BUTTON_OVERLAY_H,
                )
            }
        }
    }

    private fun drawReelGlassOverlay(graphics: class_332) {
        blitFull(graphics, REEL_OVERLAY_TEXTURE)
    }

    // Smoke lasts 56 ticks after the failure tick. It grows from 16 to 32px over the first 16
    // ticks, then flickers by drawing only on even ticks. The drift is quadratic, for example 24px
    // up at tick 48.
    private fun drawReelTimeBreakSmoke(graphics: class_332, sceneTicks: Int, xShift: Int) {
        val smokeTicks = (sceneTicks - REEL_TIME_FAILURE_TICK).coerceAtLeast(0)
        if (smokeTicks >= REEL_TIME_SMOKE_DURATION) return
        if (smokeTicks >= REEL_TIME_SMOKE_GROW_TICKS && smokeTicks % 2 != 0) return

        val grow = smokeTicks.coerceAtMost(REEL_TIME_SMOKE_GROW_TICKS)
        val size = 16 + grow
        // Accelerating upward drift.
        val driftY = smokeTicks * smokeTicks / 96
        val centerX = 168 + xShift
        val centerY = 60 - driftY
        graphics.method_25293(
            REEL_TIME_SMOKE_TEXTURE,
            centerX - size / 2,
            centerY - size / 2,
            size,
            size,
            0f,
            0f,
            16,
            16,
            16,
            16,
        )
    }

    // Four ducks 64 steps apart on a 256-step circle advance 2 steps per tick (a full orbit every
    // 128 ticks) along an ellipse of radius 20 by 6 around (80, 68). The sprite flips every 16
    // ticks.
    private fun drawReelTimeDucks(graphics: class_332, sceneTicks: Int, xShift: Int) {
        val duckTicks = (sceneTicks - REEL_TIME_FAILURE_TICK).coerceAtLeast(0)
        val hFlip = (duckTicks / 16) % 2 != 0
        for (phase in DUCK_PHASES) {
            // Four ducks circle on an ellipse around the Pikachu; each 8x8 sprite
            // is centered on its orbit point.
            val angle = (phase - duckTicks * 2).floorMod(256)
            val radians = angle * 2.0 * Math.PI / 256.0
            val centerX = 80 + xShift + (cos(radians) * 20.0).roundToInt()
            val centerY = 68 + (sin(radians) * 6.0).roundToInt()
            drawDuck(graphics, centerX - 4, centerY - 4, hFlip)
        }
    }

    // Mirroring: translating to x + 8 and scaling x by -1 makes the 8px sprite cover x..x+8 again,
    // just reversed.
    private fun drawDuck(graphics: class_332, x: Int, y: Int, hFlip: Boolean) {
        if (!hFlip) {
            graphics.method_25290(REEL_TIME_DUCK_TEXTURE, x, y, 0f, 0f, 8, 8, 8, 8)
            return
        }

        // Mirror the sprite horizontally in place.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416((x + 8).toFloat(), y.toFloat(), 0f)
        graphics.method_51448().method_22905(-1f, 1f, 1f)
        graphics.method_25290(REEL_TIME_DUCK_TEXTURE, 0, 0, 0f, 0f, 8, 8, 8, 8)
        graphics.method_51448().method_22909()
    }

    // The Long balance is clamped to 0..9999 before conversion to Int, so values beyond Int range
    // never reach the digit drawer.
    private fun drawPanelText(graphics: class_332) {
        drawCoinNumber(graphics, displayCoins.coerceIn(0, 9999).toInt(), alignRight = false)
        drawCoinNumber(graphics, displayScore, alignRight = true)
    }

    private fun drawBottomButtons(graphics: class_332) {
        BOTTOM_BUTTONS.forEach { drawClickButton(graphics, it) }
    }

    // Fills the button, draws a 1px border on all four sides, and centres the label horizontally
    // 4px below the top; colours switch on the zone's enabled predicate.
    private fun drawClickButton(graphics: class_332, button: ClickZone) {
        val enabled = button.enabled(this)
        val bg = if (enabled) BUTTON_BACKGROUND_ENABLED else BUTTON_BACKGROUND_DISABLED
        val border = if (enabled) BUTTON_BORDER_ENABLED else BUTTON_BORDER_DISABLED
        graphics.method_25294(button.x, button.y, button.x + button.w, button.y + button.h, bg)
        graphics.method_25294(button.x, button.y, button.x + button.w, button.y + 1, border)
        graphics.method_25294(button.x, button.y + button.h - 1, button.x + button.w, button.y + button.h, border)
        graphics.method_25294(button.x, button.y, button.x + 1, button.y + button.h, border)
        graphics.method_25294(button.x + button.w - 1, button.y, button.x + button.w, button.y + button.h, border)
        if (button.labelKey.isNotEmpty()) {
            val text = class_2561.method_43471(button.labelKey).method_30937()
            val textColor = if (enabled) BUTTON_TEXT_ENABLED else BUTTON_TEXT_DISABLED
            val textX = button.x + (button.w - field_22793.method_30880(text)) / 2
            graphics.method_51430(field_22793, text, textX, button.y + 4, textColor, false)
        }
    }

    private fun shouldShowNoCoinsWindow(): Boolean =
        !noCoinsDismissed && !noCoinsExpired()

    // Only a single-bet press from the idle machine is checked. A bet that would still rise (any
    // previous win counts as bet 0) is blocked when coins are below the cost; a bet already at
    // MAX_BET passes through to the server.
    private fun blockedByNoCoins(action: Int): Boolean =
        !spinning &&
            !reelTimeActive &&
            action == ACTION_BET_ONE &&
            (if (score > 0) 0 else bet) < MAX_BET &&
            coins < coinToPlay

    // Does nothing while the info panel is open or the dialog is already visible, so repeated
    // presses do not extend the timer.
    private fun showNoCoins() {
        if (infoOpen || shouldShowNoCoinsWindow()) return
        noCoinsShownTick = tickCounter
        noCoinsDismissed = false
    }

    private fun noCoinsExpired(): Boolean =
        tickCounter - noCoinsShownTick >= NO_COINS_VISIBLE_TICKS

    // Draws exactly four digits right to left, 7px apart, with leading zeros. Example: 1234 at the
    // left readout puts 4, 3, 2, 1 at centres 203, 196, 189, 182.
    private fun drawCoinNumber(graphics: class_332, value: Int, alignRight: Boolean) {
        val clamped = value.coerceIn(0, 9999)
        var multiplier = 1
        var centerX = if (alignRight) 235 else 203
        repeat(4) {
            val digit = (clamped % (multiplier * 10)) / multiplier
            graphics.method_25290(numberTexture(digit), centerX - 4, 15, 0f, 0f, 8, 16, 8, 16)
            multiplier *= 10
            centerX -= 7
        }
    }

    private fun drawInfoText(graphics: class_332) {
        INFO_TEXT_KEYS.forEachIndexed { index, key ->
            val text = class_2561.method_43471(key).method_30937()
            graphics.method_51430(
                field_22793,
                text,
                20,
                30 + index * 12,
                -1,
                false,
            )
        }
    }

    // All display content is clipped to the display window from 176,32 to 240,136. The first
    // matching state wins: a reel-time success draw (after its display start tick), then reel-time
    // spins waiting, then a spin or its settling, then the result or the insert prompt.
    private fun drawDigitalDisplay(graphics: class_332) {
        val sceneTicks = (tickCounter - sceneStartTick).coerceAtLeast(0)
        graphics.method_44379(
            viewport.originX + (DISPLAY_CLIP_LEFT * viewport.scale).toInt(),
            viewport.originY + (DISPLAY_CLIP_TOP * viewport.scale).toInt(),
            viewport.originX + (DISPLAY_CLIP_RIGHT * viewport.scale).toInt(),
            viewport.originY + (DISPLAY_CLIP_BOTTOM * viewport.scale).toInt(),
        )
        if (reelTimeActive && reelTimeDraw > 0 && sceneTicks >= REEL_TIME_DISPLAY_START_TICK) {
            drawReelTimeDisplay(graphics, sceneTicks - REEL_TIME_DISPLAY_START_TICK, reelTimeDraw)
        } else if (!spinning && reelTimeSpinsLeft > 0 && score == 0) {
            drawReelTimeDisplay(graphics, sceneTicks, reelTimeSpinsLeft)
        } else if (spinning || resolutionSettling()) {
            drawStopLetters(graphics, sceneTicks)
            // The A-button prompt appears once all STOP letters have landed.
            if (sceneTicks > 32) drawAButton(graphics, 208, 72)
            drawPokeballDrop(graphics, sceneTicks)
        } else {
            if (score > 0 && score >= 300) {
                drawDisplayObject(graphics, DISPLAY_BIG_BASE_TILE, 208, 52, 64, 24)
                drawDisplayObject(graphics, DISPLAY_BONUS_BASE_TILE, 208, 72, 64, 16)
                drawPokeball(graphics, 208, 112)
            } else if (score > 0 && score >= 90) {
                drawDisplayObject(graphics, DISPLAY_REG_BASE_TILE, 208, 52, 64, 24)
                drawDisplayObject(graphics, DISPLAY_BONUS_BASE_TILE, 208, 72, 64, 16)
                drawPokeball(graphics, 208, 112)
            } else if (score > 0) {
                drawDisplayObject(graphics, DISPLAY_WIN_BASE_TILE, 208, 64, 64, 24)
                drawPokeball(graphics, 208, 112)
            } else if (message == "LOSE") {
                drawDisplayObject(graphics, DISPLAY_LOSE_BASE_TILE, 208, 56, 64, 32)
                drawSmoke(graphics, 0, 192, 88)
                drawSmoke(graphics, 1, 224, 88)
                drawSmoke(graphics, 2, 192, 120)
                drawSmoke(graphics, 3, 224, 120)
            } else {
                drawDisplayObject(graphics, DISPLAY_INSERT_BASE_TILE, 208, 56, 64, 16)
                drawDPad(graphics, 208, 84)
                if (bet > 0) {
                    drawAButton(graphics, 208, 116)
                }
            }
        }
        graphics.method_44380()
    }

    // Spins arrive as 1..5 after clamping. Each number is a 16x16 object of 4 tiles, so spins 3
    // selects the base tile plus 8. REEL and TIME slide in from opposite sides over 16 ticks, hold
    // until 106, then slide out; the number follows slightly earlier.
    private fun drawReelTimeDisplay(graphics: class_332, sceneTicks: Int, spins: Int) {
        val reelCenterX = when {
            sceneTicks < 16 -> 144 + sceneTicks * 4
            sceneTicks <= 106 -> 208
            else -> 208 + (sceneTicks - 106) * 4
        }
        val timeCenterX = when {
            sceneTicks < 16 -> 272 - sceneTicks * 4
            sceneTicks <= 106 -> 208
            else -> 208 - (sceneTicks - 106) * 4
        }
        val numberCenterX = when {
            sceneTicks < 4 -> 168
            sceneTicks < 14 -> 168 + (sceneTicks - 4) * 4
            sceneTicks <= 104 -> 208
            else -> 208 + (sceneTicks - 104) * 4
        }

        drawDisplayObject(graphics, DISPLAY_REEL_BASE_TILE, reelCenterX, 56, 64, 48)
        drawDisplayObject(graphics, DISPLAY_TIME_BASE_TILE, timeCenterX, 88, 64, 16)
        drawDisplayObject(
            graphics,
            DISPLAY_REEL_TIME_NUMBER_BASE_TILE + (spins.coerceIn(1, 5) - 1) * 4,
            numberCenterX,
            112,
            16,
            16,
        )
    }

    // Letter i starts at y = 8i, so the later letters land first (letter 3 at tick 20, letter 0 at
    // tick 32). Each 16x16 letter is two 2-tile rows; the bottom row sits 8 tiles further on, one
    // row of the 64px-wide STOP object.
    private fun drawStopLetters(graphics: class_332, sceneTicks: Int) {
        // Letters hold for 8 ticks, then drop 2px per tick until they reach y=48.
        val length = STOP_LETTER_CENTERS.size
        for (index in 0 until length) {
            val targetY = 48
            val startY = index * 8
            val animatedY = if (sceneTicks <= 8) startY else (startY + (sceneTicks - 8) * 2).coerceAtMost(targetY)
            val center = STOP_LETTER_CENTERS[index]
            val tileOffset = index * 2
            blitDisplayTiles(graphics, DISPLAY_STOP_BASE_TILE, tileOffset, center - 8, animatedY - 8, 16, 8)
            blitDisplayTiles(graphics, DISPLAY_STOP_BASE_TILE, tileOffset + 8, center - 8, animatedY, 16, 8)
        }
    }

    private fun drawPokeballDrop(graphics: class_332, sceneTicks: Int) {
        // Falls 8px per tick from y 8 and reaches the resting y of 112 at tick 13.
        val centerY = if (sceneTicks <= 13) 8 + sceneTicks * 8 else 112
        drawPokeball(graphics, 208, centerY.coerceAtMost(112))
    }

    // All four puffs switch between big and small every 16 ticks; small ones are shifted 4px
    // toward the group's middle.
    private fun drawSmoke(graphics: class_332, smokeId: Int, centerX: Int, centerY: Int) {
        val small = ((tickCounter - sceneStartTick).coerceAtLeast(0) / REEL_TIME_EXPLOSION_FRAME_TICKS) % 2 != 0
        if (small) {
            val xOffset = SMOKE_SMALL_X_OFFSETS[smokeId]
            val yOffset = SMOKE_SMALL_Y_OFFSETS[smokeId]
            // Small smoke puffs shift 4px toward the middle of the group.
            graphics.method_25290(SMOKE_SMALL_TEXTURES[smokeId], centerX + xOffset - 8, centerY + yOffset - 8, 0f, 0f, 16, 16, 16, 16)
        } else {
            graphics.method_25290(SMOKE_BIG_TEXTURES[smokeId], centerX - 16, centerY - 16, 0f, 0f, 32, 32, 32, 32)
        }
    }

    private fun drawAButton(graphics: class_332, centerX: Int, centerY: Int) {
        // Toggles every 30 ticks on the global clock, so it does not restart with the scene.
        val baseTile = if (tickCounter / 30 % 2 == 0) DISPLAY_A_BUTTON_0_BASE_TILE else DISPLAY_A_BUTTON_1_BASE_TILE
        drawDisplayObject(graphics, baseTile, centerX, centerY, 32, 32)
    }

    // The top half is a 32x16 block of 8 tiles; the two 16x8 lower pieces follow at offsets 8 and
    // 10, 12 tiles in all.
    private fun drawDPad(graphics: class_332, centerX: Int, centerY: Int) {
        val baseTile = if (tickCounter / 30 % 2 == 0) DISPLAY_DPAD_0_BASE_TILE else DISPLAY_DPAD_1_BASE_TILE
        blitDisplayTiles(graphics, baseTile, 0, centerX - 16, centerY - 12, 32, 16)
        blitDisplayTiles(graphics, baseTile, 8, centerX - 16, centerY + 4, 16, 8)
        blitDisplayTiles(graphics, baseTile, 10, centerX, centerY + 4, 16, 8)
    }

    private fun drawPokeball(graphics: class_332, centerX: Int, centerY: Int) {
        val baseTile = if (tickCounter / 16 % 2 == 0) DISPLAY_POKEBALL_0_BASE_TILE else DISPLAY_POKEBALL_1_BASE_TILE
        drawDisplayObject(graphics, baseTile, centerX, centerY, 48, 48)
    }

    private fun drawDisplayObject(graphics: class_332, baseTile: Int, centerX: Int, centerY: Int, width: Int, height: Int) {
        blitDisplayTiles(graphics, baseTile, 0, centerX - width / 2, centerY - height / 2, width, height)
    }

    // Tiles of one object are consecutive linear indices laid out row-major at the object's own
    // width, independent of the 8-per-row atlas. Example: a 64x24 object uses 24 tiles, so REG at
    // 0xC8 ends just where the A button at 0xE0 begins. Each index is then converted to its 8x8
    // cell in the 64x400 atlas.
    private fun blitDisplayTiles(
        graphics: class_332,
        baseTile: Int,
        tileOffset: Int,
        dstX: Int,
        dstY: Int,
        width: Int,
        height: Int,
    ) {
        val tilesWide = width / 8
        val tilesHigh = height / 8
        // Map each linear tile index to its 8x8 cell in the atlas.
        for (tileY in 0 until tilesHigh) {
            for (tileX in 0 until tilesWide) {
                val sourceTile = baseTile + tileOffset + tileY * tilesWide + tileX
                val sourceX = (sourceTile % DISPLAY_ATLAS_TILES_PER_ROW) * 8
                val sourceY = (sourceTile / DISPLAY_ATLAS_TILES_PER_ROW) * 8
                graphics.method_25290(
                    DIGITAL_DISPLAY_TEXTURE,
                    dstX + tileX * 8,
                    dstY + tileY * 8,
                    sourceX.toFloat(),
                    sourceY.toFloat(),
                    8,
                    8,
                    64,
                    400,
                )
            }
        }
    }

    // A change of key restarts the scene clock; for example, raising the bet from insert:1 to
    // insert:2 restarts the prompt animation. Spinning and post-spin settling share "stop", so the
    // STOP letters do not restart when the spin resolves. Reel-time is checked before spinning so
    // its clock stays aligned.
    private fun sceneKey(): String = when {
        infoOpen -> "info"
        reelTimeActive -> "reel_time:$reelTimeDraw"
        spinning -> "stop"
        resolutionSettling() -> "stop"
        score >= 300 -> "big"
        score >= 90 -> "reg"
        score > 0 -> "win"
        reelTimeSpinsLeft > 0 -> "reel_time_ready:$reelTimeSpinsLeft"
        message == "REPLAY" -> "replay"
        message == "LOSE" -> "lose"
        else -> "insert:$bet"
    }

    // Only the left button is handled. The no-coins dialog, then the debug overlay, get the click
    // first. The info panel accepts only its back button. During reel-time every click is consumed
    // and only quit is sent, with the scene tick count.
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val scale = computeScale()
        val originX = viewport.originX
        val originY = viewport.originY
        if (shouldShowNoCoinsWindow() &&
            noCoinsDialog.mouseClicked(((mouseX - originX) / scale).toInt(), ((mouseY - originY) / scale).toInt())
        ) return true
        if (debugOverlay.mouseClicked(mouseX.toInt(), mouseY.toInt(), viewport)) return true

        if (infoOpen) {
            if (INFO_BACK_BUTTON.contains(mouseX.toInt(), mouseY.toInt(), originX, originY, scale)) {
                sendAction(ACTION_B_BUTTON)
                return true
            }
            return super.method_25402(mouseX, mouseY, button)
        }

        if (reelTimeActive) {
            val quitButton = BOTTOM_BUTTONS.first { it.action == ACTION_B_BUTTON }
            if (quitButton.contains(mouseX.toInt(), mouseY.toInt(), originX, originY, scale)) {
                sendAction(ACTION_B_BUTTON, currentSceneTicks())
            }
            return true
        }

        // The reel stop buttons precede the bottom buttons in CLICK_ZONES, and the first enabled
        // zone under the cursor wins; its value lambda supplies the strip position for A presses.
        val zone = CLICK_ZONES.firstOrNull {
            it.enabled(this) && it.contains(mouseX.toInt(), mouseY.toInt(), originX, originY, scale)
        } ?: return super.method_25402(mouseX, mouseY, button)
        sendAction(zone.action, zone.value(this))
        return true
    }

    // Escape or the quit binding always sends B with the scene tick count. Everything else is
    // swallowed during reel-time or while a reel is still stopping, so a key held during the stop
    // cannot double-stop.
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "slotmachine"
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(game, "quit", keyCode)) {
            sendAction(ACTION_B_BUTTON, currentSceneTicks())
            return true
        }
        // Other keys are swallowed during reel-time and while reels are stopping.
        if (reelTimeActive) return true
        if (anyReelStopping()) return true
        val locked = resultLocked()
        // Keyboard bindings mirror the on-screen controls; presses while the
        // result is locked are swallowed.
        when {
            KeybindsConfig.matches(game, "primary", keyCode) -> {
                if (!locked) sendAction(ACTION_A_BUTTON, currentAButtonValue())
                return true
            }
            KeybindsConfig.matches(game, "bet", keyCode) -> {
                if (!locked) sendAction(ACTION_BET_ONE)
                return true
            }
            KeybindsConfig.matches(game, "max_bet", keyCode) -> {
                if (!locked) sendAction(ACTION_BET_MAX)
                return true
            }
            KeybindsConfig.matches(game, "info", keyCode) -> {
                // The info toggle is not subject to the result lock; sendAction still drops it
                // during reel-time.
                sendAction(ACTION_SELECT)
                return true
            }
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
    }

    override fun method_25422(): Boolean = false

    override fun method_25421(): Boolean = false

    // Stops the music, then tells the server to quit unless the server itself closed this screen
    // via "QUIT".
    override fun method_25432() {
        bgm?.let { field_22787?.method_1483()?.method_4870(it) }
        bgm = null
        bgmTrack = null
        if (!closingFromServer) sendAction(ACTION_B_BUTTON, currentSceneTicks())
        super.method_25432()
    }

    private fun symbolTexture(symbolId: Int): class_2960 {
        val symbol = EmeraldSlotSymbol.fromId(symbolId)
        return SCREEN_SPEC.texture("reel_symbols_cropped/${symbol.fileName}.png")
    }

    private fun numberTexture(digit: Int): class_2960 =
        SCREEN_SPEC.texture("numbers/${digit.coerceIn(0, 9)}.png")

    private fun reelTimeNumberTexture(number: Int): class_2960 =
        SCREEN_SPEC.texture("reel_time_numbers/${number.coerceIn(0, 5)}.png")

    // Wraps both ways, so offsets before the strip start or past its end pick from the other end.
    private fun symbolAtRest(reel: Int, position: Int, offset: Int): Int {
        val strip = REEL_STRIPS[reel]
        return strip[(position + offset).floorMod(strip.size)]
    }

    // Returns the drawn tape offset in 0..503. A settling reel takes priority, then a pending
    // stop, then free spin motion from the rest offset. Example for settling: start 100, distance
    // 60, duration 8 and elapsed 4 give 130.
    private fun reelTapeOffset(reel: Int, includeMotion: Boolean): Int {
        if (includeMotion && isReelSettling(reel)) {
            val duration = (settlingEndTicks[reel] - settlingStartTicks[reel]).coerceAtLeast(1)
            val elapsed = (tickCounter - settlingStartTicks[reel]).coerceIn(0, duration)
            return (settlingStartOffsets[reel] + settlingDistances[reel] * elapsed / duration)
                .floorMod(REEL_TAPE_HEIGHT)
        }
        if (includeMotion && isPendingStop(reel)) {
            val duration = (pendingStopEndTicks[reel] - pendingStopStartTicks[reel]).coerceAtLeast(1)
            val elapsed = (tickCounter - pendingStopStartTicks[reel]).coerceIn(0, duration)
            // The distance is taken forward around the tape; elapsed is clamped, so the reel holds
            // at the target once the duration passes.
            val distance = (pendingStopTargetOffsets[reel] - pendingStopStartOffsets[reel]).floorMod(REEL_TAPE_HEIGHT)
            return (pendingStopStartOffsets[reel] + distance * elapsed / duration).floorMod(REEL_TAPE_HEIGHT)
        }
        val moving = spinning && stoppedMask and (1 shl reel) == 0
        val base = restTapeOffset(reelPositions[reel])
        val motion = if (includeMotion && moving) displayedSpinTicks() * reelSpeedPixels else 0
        return (base + motion).floorMod(REEL_TAPE_HEIGHT)
    }

    // Extrapolates at most 3 ticks past the last sync, so a stalled server cannot make the reels
    // run far ahead. Example: synced 40 at tick 500 and read at tick 510 gives 43.
    private fun displayedSpinTicks(): Int = syncedSpinTicks + (tickCounter - syncedAtTick).coerceIn(0, MAX_SYNC_LEAD_TICKS)

    // Records the server's elapsed spin ticks against the current local tick.
    fun applyReelSync(spinElapsedTicks: Int) {
        syncedSpinTicks = spinElapsedTicks.coerceAtLeast(0)
        syncedAtTick = tickCounter
    }

    // Offsets decrease as the position grows: position 0 gives 0 and position 1 gives 480.
    // reelPositionFromTapeOffset inverts this for a 21-symbol strip.
    private fun restTapeOffset(position: Int): Int =
        (REEL_TAPE_HEIGHT - position * REEL_SYMBOL_HEIGHT).floorMod(REEL_TAPE_HEIGHT)

    // Ceiling division with a floor of 1 tick. Example: 60px takes 8 ticks at speed 8 and 30 ticks
    // at speed 2; a zero distance still lasts 1 tick.
    private fun settlingDurationTicks(distance: Int): Int =
        ((distance + reelSpeedPixels - 1) / reelSpeedPixels).coerceAtLeast(1)

    // When the server's stop lands just behind the predicted position (within
    // 48px) for an ordinary extra-turn count, stop in place instead of running
    // a full extra loop forward.
    private fun authoritativeSettlingDistance(currentOffset: Int, targetOffset: Int, extraTurns: Int): Int {
        val forward = (targetOffset - currentOffset).floorMod(REEL_TAPE_HEIGHT)
        val backward = (currentOffset - targetOffset).floorMod(REEL_TAPE_HEIGHT)
        return if (extraTurns in 0..MAX_EXTRA_TURNS && backward in 1..MAX_SNAP_BACK_PIXELS) 0 else forward
    }

    // With the normal speed of 8 this gives 2px for no extra turns, 4px for 1 to 3, and 8px for 4
    // or more.
    private fun reelStopShock(extraTurns: Int): Int = when {
        extraTurns <= 0 -> maxOf(2, REEL_NORMAL_SPEED_PIXELS / 4)
        extraTurns >= MAX_EXTRA_TURNS -> maxOf(6, REEL_NORMAL_SPEED_PIXELS)
        else -> maxOf(4, REEL_NORMAL_SPEED_PIXELS / 2)
    }

    // The amplitude halves every 4 ticks, for example 8, 4, 2, 1 over 16 ticks and then 0, with
    // the sign flipping each tick. A non-zero result also counts as still stopping and blocks
    // input.
    private fun reelShockOffset(reel: Int): Int {
        val startTick = reelShakeStartTicks[reel]
        if (startTick < 0) return 0
        val elapsed = tickCounter - startTick
        val amplitude = reelShakeMagnitudes[reel] shr (elapsed / REEL_SHAKE_STEP_TICKS)
        if (amplitude <= 0) return 0
        return if ((elapsed and 1) == 0) amplitude else -amplitude
    }

    // Scans the six offsets for the one whose next symbol equals the target; out-of-range draws
    // are clamped first. Example with the symbol order 1, 0, 5, 4, 3, 2: draw 0 matches at offset
    // 0, and draw 5 at offset 5, which is 100px.
    private fun reelTimePixelOffsetForDraw(draw: Int): Int {
        // Finds the reel offset at which the drawn number sits in the window.
        val target = draw.coerceIn(0, 5)
        for (symbolOffset in 0 until REEL_TIME_SYMBOL_COUNT) {
            val reelTimePosition = (REEL_TIME_SYMBOL_COUNT - symbolOffset).floorMod(REEL_TIME_SYMBOL_COUNT)
            if (REEL_TIME_SYMBOLS[(reelTimePosition + 1).floorMod(REEL_TIME_SYMBOL_COUNT)] == target) {
                return symbolOffset * REEL_TIME_SYMBOL_HEIGHT
            }
        }
        return 0
    }

    // Spins at 5px per tick until tick 150, then eases onto the drawn number by the land end tick.
    // The exponent is 5 x duration / distance - 1, which makes the eased curve start at exactly
    // 5px per tick, so the hand-off is seamless unless the 0.35 floor applies. Example for draw 5:
    // start 30, target 100, distance 70 padded to 190, exponent about 1.1.
    private fun reelTimeAnimatedPixelOffset(sceneTicks: Int, draw: Int): Int {
        val landEndTick = if (draw == 0) REEL_TIME_EXPLOSION_TICK else REEL_TIME_REACTION_TICK
        if (sceneTicks <= 0) return 0
        if (sceneTicks >= landEndTick) return reelTimePixelOffsetForDraw(draw)

        // Spin at a constant speed until the landing phase, then ease out onto
        // the drawn number, covering at least a third of the constant-speed distance.
        if (sceneTicks <= REEL_TIME_LAND_START_TICK) return (sceneTicks * REEL_TIME_SPIN_SPEED).floorMod(REEL_TIME_REEL_HEIGHT)
        val startOffset = (REEL_TIME_LAND_START_TICK * REEL_TIME_SPIN_SPEED).floorMod(REEL_TIME_REEL_HEIGHT)
        val targetOffset = reelTimePixelOffsetForDraw(draw)
        val duration = (landEndTick - REEL_TIME_LAND_START_TICK).coerceAtLeast(1)
        // Whole reel turns are added until the ease covers at least a third of what constant speed
        // would travel in the same time.
        var distance = (targetOffset - startOffset).floorMod(REEL_TIME_REEL_HEIGHT)
        val minDistance = REEL_TIME_SPIN_SPEED * duration / 3
        while (distance < minDistance) distance += REEL_TIME_REEL_HEIGHT
        val exponent = (5.0 * duration / distance - 1.0).coerceAtLeast(0.35)
        val progress = (sceneTicks - REEL_TIME_LAND_START_TICK).toDouble() / duration
        val eased = 1.0 - (1.0 - progress).pow(exponent + 1.0)
        return (startOffset + (distance * eased).roundToInt()).floorMod(REEL_TIME_REEL_HEIGHT)
    }

    private fun visualReelPosition(reel: Int): Int =
        reelPositionFromTapeOffset(reel, reelTapeOffset(reel, includeMotion = true))

    // Divides the offset into whole symbols and counts back from the strip size. Example: offset
    // 480 is 20 symbols, giving position 1.
    private fun reelPositionFromTapeOffset(reel: Int, tapeOffset: Int): Int {
        val stripSize = REEL_STRIPS[reel].size
        return (stripSize - tapeOffset / REEL_SYMBOL_HEIGHT).floorMod(stripSize)
    }

    // Sends the position the stopping reel shows right now, so the server stops where the player
    // saw it; 0 when no reel can be stopped.
    private fun currentAButtonValue(): Int {
        val reel = currentStoppingReel()
        return if (reel == -1) 0 else visualReelPosition(reel)
    }

    private fun currentAButtonValueFor(reel: Int): Int =
        if (spinning && currentStoppingReel() == reel) visualReelPosition(reel) else currentAButtonValue()

    // Returns the leftmost reel without its stop bit, or -1 when idle or while any reel is still
    // animating its stop, so reels are stopped one at a time.
    private fun currentStoppingReel(): Int {
        if (anyReelStopping()) return -1
        if (!spinning) return -1
        for (reel in 0 until 3) {
            if (stoppedMask and (1 shl reel) == 0) {
                return reel
            }
        }
        return -1
    }

    private fun currentSceneTicks(): Int = (tickCounter - sceneStartTick).coerceAtLeast(0)

    // The filters run in a fixed order: result lock on A and bets, reel-time, stopping reels, then
    // the coin check. Only an action that passes them all starts the local stop animation and
    // reaches the server.
    private fun sendAction(action: Int, value: Int = 0) {
        if (resultLocked() && (action == ACTION_A_BUTTON || action == ACTION_BET_ONE || action == ACTION_BET_MAX)) return
        // Reel-time: only the quit/completion button is live.
        if (reelTimeActive && action != ACTION_B_BUTTON && action != ACTION_REEL_TIME_COMPLETE) return
        // While a stopped reel is still settling, further A presses are ignored.
        if (anyReelStopping() && action == ACTION_A_BUTTON) return
        if (blockedByNoCoins(action)) {
            showNoCoins()
            return
        }
        // The pending stop starts before the packet is sent, so the reel begins gliding
        // immediately; the caller computed the value before this, from the pre-stop position.
        if (action == ACTION_A_BUTTON && spinning) startPendingStop()
        NetworkManager.sendToServer(SlotMachineActionPacket(action, value))
    }

    // An end of -1 always reads as not settling, since tickCounter never goes below 0.
    private fun isReelSettling(reel: Int): Boolean =
        tickCounter < settlingEndTicks[reel]

    private fun anyReelSettling(): Boolean =
        (0 until 3).any(::isReelSettling)

    private fun isReelShaking(reel: Int): Boolean = reelShockOffset(reel) != 0

    private fun anyReelShaking(): Boolean = (0 until 3).any(::isReelShaking)

    private fun anyReelStopping(): Boolean =
        anyReelSettling() || anyPendingStop() || anyReelShaking()

    private fun reelsSettled(): Boolean = !anyReelStopping()

    // True while a just-resolved spin is still visually settling.
    private fun resolutionSettling(): Boolean =
        !spinning && !reelTimeActive && !reelsSettled()

    // Short hold after a loss or payout so input can't start the next spin
    // immediately. A win stays locked while the tally-up runs (payoutCounting)
    // and for a brief hold after it.
    fun resultLocked(): Boolean = payoutCounting || (
        (score > 0 || message == "LOSE") &&
            (resultLockArmed || tickCounter < resultLockUntilTick)
        )

    // Pending stops are not expired by time. The reel holds at its target and keeps blocking input
    // until a state packet marks the reel stopped or idle and clears it.
    private fun isPendingStop(reel: Int): Boolean = pendingStopEndTicks[reel] >= 0

    private fun anyPendingStop(): Boolean = (0 until 3).any(::isPendingStop)

    // Plays the stop sound locally and glides the reel forward to the next symbol boundary.
    // Example: offset 130 has remainder 10, so it moves 14px to 144, taking 2 ticks at speed 8.
    private fun startPendingStop() {
        val reel = currentStoppingReel()
        if (reel == -1) return
        ArcadeSoundClient.playUi(ModSounds.SLOT_REEL_STOP.get())
        val startOffset = reelTapeOffset(reel, includeMotion = true)
        val pixelRemainder = startOffset.floorMod(REEL_SYMBOL_HEIGHT)
        val distanceToNextSymbol = if (pixelRemainder == 0) 0 else REEL_SYMBOL_HEIGHT - pixelRemainder
        pendingStopStartOffsets[reel] = startOffset
        pendingStopTargetOffsets[reel] = (startOffset + distanceToNextSymbol).floorMod(REEL_TAPE_HEIGHT)
        pendingStopStartTicks[reel] = tickCounter
        pendingStopEndTicks[reel] = tickCounter + settlingDurationTicks(distanceToNextSymbol)
    }

    // A settling animation that has reached its end tick hands over to the shake on that same
    // tick. A shake whose amplitude has decayed to 0 is cleared.
    private fun clearExpiredSettling() {
        for (reel in 0 until 3) {
            if (settlingEndTicks[reel] >= 0 && tickCounter >= settlingEndTicks[reel]) {
                settlingEndTicks[reel] = -1
                reelShakeStartTicks[reel] = tickCounter
            }
            if (reelShakeStartTicks[reel] >= 0 && !isReelShaking(reel)) {
                reelShakeStartTicks[reel] = -1
            }
        }
    }

    private fun toLogicalX(screenX: Int): Int = viewport.toLogicalX(screenX)

    private fun toLogicalY(screenY: Int): Int = viewport.toLogicalY(screenY)

    // Trigger odds are stored out of 256; returned as a percentage.
    private fun reelTimeTriggerProbabilityPercent(): Double =
        REEL_TIME_TRIGGER_ODDS[pikaPowerBolts.coerceIn(0, MAX_PIKA_POWER_BOLTS)] * 100.0 / 256.0

    // A rectangular hit zone in logical coordinates. The enabled and value lambdas take the
    // screen, so they read its live state at click and draw time.
    private data class ClickZone(
        val x: Int,
        val y: Int,
        val w: Int,
        val h: Int,
        val action: Int,
        val labelKey: String = "",
        val enabled: (SlotMachineScreen) -> Boolean = { true },
        val value: (SlotMachineScreen) -> Int = { 0 },
    ) {
        // Converts the screen point to logical space with truncation; the bounds are half-open, so
        // x + w and y + h are outside.
        fun contains(mouseX: Int, mouseY: Int, originX: Int, originY: Int, scale: Float): Boolean {
            val localX = ((mouseX - originX) / scale).toInt()
            val localY = ((mouseY - originY) / scale).toInt()
            return localX in x until x + w && localY in y until y + h
        }
    }

    companion object {
        // Game Corner background music is off; only reel-time has music.
        private const val GAME_CORNER_MUSIC_ENABLED = false
        private const val REEL_TIME_MUSIC_ENABLED = true

        private val MACHINE_TEXTURE = SCREEN_SPEC.texture("machine.png")
        private val INFO_PANEL_TEXTURE = SCREEN_SPEC.texture("info_panel.png")
        private val DIGITAL_DISPLAY_TEXTURE = SCREEN_SPEC.texture("digital_display.png")
        private val REEL_TIME_PIKACHU_TEXTURE = SCREEN_SPEC.texture("reel_time_pikachu.png")
        private val REEL_TIME_WINDOW_TEXTURE = SCREEN_SPEC.texture("reel_time/window.png")
        private val REEL_TIME_MACHINE_ANTENNAE_TEXTURE = SCREEN_SPEC.texture("reel_time/machine_antennae.png")
        private val REEL_TIME_MACHINE_TEXTURE = SCREEN_SPEC.texture("reel_time/machine.png")
        private val REEL_TIME_BROKEN_MACHINE_TEXTURE = SCREEN_SPEC.texture("reel_time/machine_broken.png")
        private val REEL_TIME_SMOKE_TEXTURE = SCREEN_SPEC.texture("smoke.png")
        private val REEL_TIME_DUCK_TEXTURE = SCREEN_SPEC.texture("duck.png")
        private val REEL_TIME_SHADOW_TEXTURE = SCREEN_SPEC.texture("shadow.png")
        private val REEL_TIME_PIKA_AURA_LEFT_TEXTURE = SCREEN_SPEC.texture("pika_aura.png")
        private val REEL_TIME_PIKA_AURA_RIGHT_TEXTURE = SCREEN_SPEC.texture("reel_time/pika_aura_right.png")
        // Separate left and right bolt frames; nothing is mirrored at draw time.
        private val REEL_TIME_LARGE_BOLT_LEFT_TEXTURES = arrayOf(
            SCREEN_SPEC.texture("large_bolt/left_0.png"),
            SCREEN_SPEC.texture("large_bolt/left_1.png"),
        )
        private val REEL_TIME_LARGE_BOLT_RIGHT_TEXTURES = arrayOf(
            SCREEN_SPEC.texture("large_bolt/right_0.png"),
            SCREEN_SPEC.texture("large_bolt/right_1.png"),
        )
        private val REEL_TIME_EXPLOSION_TEXTURES = arrayOf(
            SCREEN_SPEC.texture("reel_time_explosion/0.png"),
            SCREEN_SPEC.texture("reel_time_explosion/1.png"),
        )
        private val LINE_TOP_TEXTURE = SCREEN_SPEC.texture("line_overlays/top.png")
        private val LINE_MIDDLE_TEXTURE = SCREEN_SPEC.texture("line_overlays/middle.png")
        private val LINE_BOTTOM_TEXTURE = SCREEN_SPEC.texture("line_overlays/bottom.png")
        private val LINE_NWSE_TEXTURE = SCREEN_SPEC.texture("line_overlays/nwse.png")
        private val LINE_NESW_TEXTURE = SCREEN_SPEC.texture("line_overlays/nesw.png")
        private val REEL_OVERLAY_TEXTURE = SCREEN_SPEC.texture("reel_overlay.png")
        private val REEL_BUTTON_PRESSED_TEXTURE = SCREEN_SPEC.texture("reel_button_pressed.png")
        private val PIKA_POWER_FIRST_TEXTURE = SCREEN_SPEC.texture("pika_power/bolt_first.png")
        private val PIKA_POWER_MIDDLE_TEXTURE = SCREEN_SPEC.texture("pika_power/bolt_middle.png")
        private val PIKA_POWER_LAST_TEXTURE = SCREEN_SPEC.texture("pika_power/bolt_last.png")
        private val SMOKE_BIG_TEXTURES = arrayOf(
            SCREEN_SPEC.texture("digital_smoke/big_nw.png"),
            SCREEN_SPEC.texture("digital_smoke/big_ne.png"),
            SCREEN_SPEC.texture("digital_smoke/big_sw.png"),
            SCREEN_SPEC.texture("digital_smoke/big_se.png"),
        )
        private val SMOKE_SMALL_TEXTURES = arrayOf(
            SCREEN_SPEC.texture("digital_smoke/small_nw.png"),
            SCREEN_SPEC.texture("digital_smoke/small_ne.png"),
            SCREEN_SPEC.texture("digital_smoke/small_sw.png"),
            SCREEN_SPEC.texture("digital_smoke/small_se.png"),
        )
        private val TOP_LIGHT_TEXTURES = arrayOf(
            SCREEN_SPEC.texture("top_lights/inside.png"),
            SCREEN_SPEC.texture("top_lights/middle.png"),
            SCREEN_SPEC.texture("top_lights/outside.png"),
        )

        /**
         * Highest bet; blockedByNoCoins lets a press through unchecked when the effective bet is
         * already here.
         */
        private const val MAX_BET = 3
        /**
         * Extra-turn counts in 0..4 allow the snap-back in authoritativeSettlingDistance; 4 or
         * more also gets the largest stop shake.
         */
        private const val MAX_EXTRA_TURNS = 4
        /**
         * Upper limit on how many ticks the spin animation may run past the last server sync.
         */
        private const val MAX_SYNC_LEAD_TICKS = 3
        /**
         * A backward gap of 1..48px (up to two symbols) between the drawn and target offsets is
         * resolved by stopping in place rather than looping forward.
         */
        private const val MAX_SNAP_BACK_PIXELS = 48
        /**
         * Action codes sent in SlotMachineActionPacket; codes 5 and 6 are not used by this screen.
         */
        private const val ACTION_BET_ONE = 0
        private const val ACTION_BET_MAX = 1
        private const val ACTION_A_BUTTON = 2
        private const val ACTION_B_BUTTON = 3
        private const val ACTION_SELECT = 4
        private const val ACTION_REEL_TIME_COMPLETE = 7

        private val BUTTON_BACKGROUND_ENABLED = 0xFFFF6239.toInt()
        private val BUTTON_BACKGROUND_DISABLED = 0xFFFB9075.toInt()
        private val BUTTON_BORDER_ENABLED = 0xFFAC3900.toInt()
        private val BUTTON_BORDER_DISABLED = 0xFFAF6A48.toInt()
        private val BUTTON_TEXT_ENABLED = 0xFFFFFFFF.toInt()
        private val BUTTON_TEXT_DISABLED = 0xFF888888.toInt()

        // Darkening steps (out of 16) for flashing the winning lines.
        private val MATCH_LINE_FLASH_SEQUENCE = intArrayOf(2, 4, 6, 8, 6, 4, 2, 0)

        // Digital display atlas: 64px wide, eight 8x8 tiles per row, addressed
        // by linear tile index.
        private const val DISPLAY_ATLAS_TILES_PER_ROW = 8
        /**
         * Each base plus its object's tile count lands on the next base. For example, the 48x48
         * Pokeball uses 36 tiles, 0x130 + 36 = 0x154, and 0x154 + 36 = 0x178.
         */
        private const val DISPLAY_REEL_BASE_TILE = 0x00
        private const val DISPLAY_TIME_BASE_TILE = 0x30
        private const val DISPLAY_INSERT_BASE_TILE = 0x40
        private const val DISPLAY_STOP_BASE_TILE = 0x50
        private const val DISPLAY_WIN_BASE_TILE = 0x60
        private const val DISPLAY_LOSE_BASE_TILE = 0x80
        private const val DISPLAY_BONUS_BASE_TILE = 0xA0
        private const val DISPLAY_BIG_BASE_TILE = 0xB0
        private const val DISPLAY_REG_BASE_TILE = 0xC8
        private const val DISPLAY_A_BUTTON_0_BASE_TILE = 0xE0
        private const val DISPLAY_A_BUTTON_1_BASE_TILE = 0xF0
        private const val DISPLAY_SMOKE_BASE_TILE = 0x100
        private const val DISPLAY_REEL_TIME_NUMBER_BASE_TILE = 0x114
        private const val DISPLAY_POKEBALL_0_BASE_TILE = 0x130
        private const val DISPLAY_POKEBALL_1_BASE_TILE = 0x154
        private const val DISPLAY_DPAD_0_BASE_TILE = 0x178
        private const val DISPLAY_DPAD_1_BASE_TILE = 0x184
        /**
         * Logical clip rectangle of the digital display, applied by drawDigitalDisplay.
         */
        private const val DISPLAY_CLIP_LEFT = 176
        private const val DISPLAY_CLIP_TOP = 32
        private const val DISPLAY_CLIP_RIGHT = 240
        private const val DISPLAY_CLIP_BOTTOM = 136

        private const val REEL_SYMBOL_HEIGHT = 24
        private const val SYMBOLS_PER_REEL = 21
        /**
         * 21 symbols x 24px = 504px, the modulus for every main reel offset.
         */
        private const val REEL_TAPE_HEIGHT = REEL_SYMBOL_HEIGHT * SYMBOLS_PER_REEL
        /**
         * Five rows are drawn to cover the 72px (three-row) window plus partial rows while
         * scrolling.
         */
        private const val REEL_VISIBLE_LOOP_HEIGHT = REEL_SYMBOL_HEIGHT * 5
        private const val REEL_NORMAL_SPEED_PIXELS = 8
        private const val REEL_HALF_SPEED_PIXELS = 4
        private const val REEL_QUARTER_SPEED_PIXELS = 2
        /**
         * Row centres are 28 + strip pixel, so rows at 24, 48 and 72 centre at 52, 76 and 100
         * inside the 40..112 window.
         */
        private const val REEL_BASE_CENTER_Y = 28
        private const val REEL_VISIBLE_TOP = 40
        private const val REEL_VISIBLE_BOTTOM = 112
        private val REEL_CENTER_X = intArrayOf(48, 88, 128)
        private const val REEL_BUTTON_OVERLAY_Y = 121
        private const val REEL_BUTTON_OVERLAY_W = 14
        private const val REEL_BUTTON_OVERLAY_H = 15
        private val REEL_BUTTON_OVERLAY_X = intArrayOf(40, 80, 120)
        // STOP letter centers on the digital display; each letter is drawn
        // 8px left of its center.
        private val STOP_LETTER_CENTERS = intArrayOf(184, 200, 216, 232)
        private const val TOP_LIGHT_FRAME_TICKS = 5
        private val TOP_LIGHT_SEQUENCE = intArrayOf(1, 2, 1, 0)

        /**
         * Order of numbers on the reel-time reel. Six 20px symbols make the 120px reel height.
         */
        private val REEL_TIME_SYMBOLS = intArrayOf(1, 0, 5, 4, 3, 2)
        private const val REEL_TIME_SYMBOL_COUNT = 6
        private const val REEL_TIME_SYMBOL_HEIGHT = 20
        private const val REEL_TIME_REEL_HEIGHT = 120
        private const val REEL_TIME_SPIN_SPEED = 5
        /**
         * Scene timeline in ticks: energy from 85, landing ease from 150, failure explosion at
         * 186, success reaction and display at 230, broken machine at 282, and auto-completion at
         * 318 for success or 338 for failure.
         */
        private const val REEL_TIME_ENERGY_START_TICK = 85
        private const val REEL_TIME_LEFT_BOLT_INITIAL_DELAY = 8
        private const val REEL_TIME_BOLT_CYCLE_TICKS = 40
        private const val REEL_TIME_BOLT_VISIBLE_TICKS = 8
        private const val REEL_TIME_BOLT_FRAME_TICKS = 4
        private const val REEL_TIME_EXPLOSION_TICK = 186
        private const val REEL_TIME_EXPLOSION_FRAME_TICKS = 16
        private const val REEL_TIME_EXPLOSION_INITIAL_SHAKE = 4
        private const val REEL_TIME_EXPLOSION_SHAKE_STEP_TICKS = 32
        private const val REEL_TIME_FAILURE_TICK = 282
        private const val REEL_TIME_REACTION_TICK = 230
        private const val REEL_TIME_LAND_START_TICK = 150
        private const val REEL_TIME_DISPLAY_START_TICK = 230
        private const val REEL_TIME_SMOKE_GROW_TICKS = 16
        private const val REEL_TIME_SMOKE_DURATION = 56
        private const val REEL_TIME_SUCCESS_AUTO_CLOSE_TICK = 318
        private const val REEL_TIME_FAILURE_AUTO_CLOSE_TICK = 338
        /**
         * A loss locks input for 40 ticks after the reels settle. A payout tallies over at most 25
         * ticks, then holds for 16.
         */
        private const val RESULT_LOCK_TICKS = 40
        private const val PAYOUT_TALLY_TICKS = 25
        private const val PAYOUT_HOLD_TICKS = 16
        private const val BGM_VOLUME = 0.5f
        private const val REEL_SHAKE_STEP_TICKS = 4
        private const val REEL_TIME_NUMBER_X = 160
        private const val REEL_TIME_NUMBER_CLIP_TOP = 68
        private const val REEL_TIME_NUMBER_CLIP_BOTTOM = 88
        /**
         * Meter capacity; the bolt count is clamped to 0..16 both for drawing and for indexing the
         * odds table.
         */
        private const val MAX_PIKA_POWER_BOLTS = 16
        private const val PIKA_POWER_X = 24
        private const val PIKA_POWER_Y = 16
        private const val NO_COINS_VISIBLE_TICKS = 80
        private val DUCK_PHASES = intArrayOf(0, 64, 128, 192)

        private val INFO_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.slot_machine.info.title",
            "text.cobblemonminigames.slot_machine.info.1",
            "text.cobblemonminigames.slot_machine.info.2",
            "text.cobblemonminigames.slot_machine.info.3",
            "text.cobblemonminigames.slot_machine.info.4",
            "text.cobblemonminigames.slot_machine.info.5",
        )

        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.slot_machine.no_coins.1",
            "text.cobblemonminigames.slot_machine.no_coins.2",
        )

        private val SMOKE_SMALL_X_OFFSETS = intArrayOf(4, -4, 4, -4)
        private val SMOKE_SMALL_Y_OFFSETS = intArrayOf(4, 4, -4, -4)

        // Reel-time trigger odds out of 256, indexed by Pika Power bolts (0..16).
        private val REEL_TIME_TRIGGER_ODDS = SlotMachineController.REEL_TIME_TRIGGER_ODDS

        private val REEL_STRIPS = EmeraldSlotSymbol.REEL_STRIPS

        /**
         * BET and MAX are disabled while spinning, in reel-time or under the result lock. INFO is
         * disabled only while spinning or in reel-time. QUIT is always enabled.
         */
        private val BOTTOM_BUTTONS = listOf(
            ClickZone(26, 144, 42, 16, ACTION_BET_ONE, "text.cobblemonminigames.slot_machine.button.bet",
                enabled = { !it.spinning && !it.reelTimeActive && !it.resultLocked() }),
            ClickZone(74, 144, 42, 16, ACTION_BET_MAX, "text.cobblemonminigames.slot_machine.button.max",
                enabled = { !it.spinning && !it.reelTimeActive && !it.resultLocked() }),
            ClickZone(122, 144, 48, 16, ACTION_SELECT, "text.cobblemonminigames.slot_machine.button.info",
                enabled = { !it.spinning && !it.reelTimeActive }),
            ClickZone(176, 144, 48, 16, ACTION_B_BUTTON, "text.cobblemonminigames.slot_machine.button.quit"),
        )

        private val INFO_BACK_BUTTON = ClickZone(96, 144, 48, 16, ACTION_B_BUTTON, "text.cobblemonminigames.slot_machine.button.back")

        /**
         * The three reel buttons share ACTION_A_BUTTON. While idle with a bet, any of them starts
         * the spin with value 0. While spinning, only the button of the reel that
         * currentStoppingReel names is enabled, and it sends that reel's visible position.
         */
        private val REEL_STOP_BUTTONS = listOf(
            ClickZone(32, 112, 32, 24, ACTION_A_BUTTON, enabled = { (!it.spinning && it.bet > 0 || it.currentStoppingReel() == 0) && !it.resultLocked() }, value = { it.currentAButtonValueFor(0) }),
            ClickZone(72, 112, 32, 24, ACTION_A_BUTTON, enabled = { (!it.spinning && it.bet > 0 || it.currentStoppingReel() == 1) && !it.resultLocked() }, value = { it.currentAButtonValueFor(1) }),
            ClickZone(112, 112, 32, 24, ACTION_A_BUTTON, enabled = { (!it.spinning && it.bet > 0 || it.currentStoppingReel() == 2) && !it.resultLocked() }, value = { it.currentAButtonValueFor(2) }),
        )

        /**
         * Order matters: mouse handling takes the first enabled match, so the reel buttons are
         * tested before the bottom row.
         */
        private val CLICK_ZONES = REEL_STOP_BUTTONS + BOTTOM_BUTTONS

        /**
         * Non-negative remainder for a positive modulus, unlike Kotlin's %. Example: -10 with
         * modulus 504 gives 494.
         */
        private fun Int.floorMod(mod: Int): Int = (this % mod + mod) % mod
    }
}
