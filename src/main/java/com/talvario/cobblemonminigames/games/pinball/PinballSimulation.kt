/*
 * Runs one pinball game as a frame-by-frame state machine: start() or ready() sets up a game, and
 * every step() moves the flippers. While playing, each step then advances the moving targets, the
 * ball and the clock; after the game ends, it counts the hold down instead. The ball is resolved
 * against the fixed walls, the lane gate, both flippers and the current targets, and each of them
 * pushes the ball out and reflects its speed. Hits go to hit(), which breaks targets, counts goal
 * progress and adds the next list from stage() until stage() returns null.
 */
package com.talvario.cobblemonminigames.games.pinball

import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.random.Random

/**
 * One table at 60 frames a second on a 176x160 board: a ball drawn 16 px wide (it collides as a
 * circle of radius 7), two flippers pivoting at (56,117) and (104,117) (drawn centred at (67,122)
 * and (93,122)), a launch lane on the right whose gate is open while the ball comes in, and the
 * table's targets, off which the ball bounces as off a wall.
 *
 * Goals, as the goal.<id> texts state them:
 * - MEOWTH: each hit on Meowth drops a jewel (at most three lie out); collect ten jewels.
 * - DIGLETT: hit all six Digletts (each hides), then hit Dugtrio five times (phase 1).
 * - SEEL: hit the swimming Seels twenty times.
 * - GENGAR: hit the three Gastly, then Haunter five times (phase 1), then Gengar eight times
 *   (phase 2, the board crumbles).
 * Meeting the goal before the time runs out ends the game won, with the table's prize as winnings.
 * A drained ball waits in the lane until a flipper is pressed, so a table left alone plays no further;
 * only the clock ends a game otherwise.
 */
class PinballSimulation(val table: PinballTable, seed: Long = System.nanoTime()) {
    /**
     * Describes a target as the screen draws it: whole-pixel position, animation frame, and a flip
     * when it moves left.
     */
    data class Sprite(val kind: Int, val x: Int, val y: Int, val frame: Int, val flip: Boolean)

    /** hp below 0 never breaks; a target at 0 no longer collides. */
    private class Target(var kind: Int, var x: Double, val y: Double, val r: Double, var hp: Int, var dx: Double = 0.0)

    /**
     * Seeded, so two simulations with the same seed and the same inputs play the same game.
     */
    private val random = Random(seed)

    /** 0 ready, 1 playing, 2 game over (for HOLD frames, then back to ready). */
    var state = READY
        private set
    /** Frames left, in 60ths of a second. */
    var remaining = 0
        private set
    var score = 0
        private set
    var winnings = 0
        private set
    var phase = 0
        private set
    var frame = 0
        private set
    var entering = false
        private set
    var won = false
        private set
    var hitSerial = 0
        private set
    /** Flipper raise, 0 (down) to MAX_FLIP (up). */
    var left = 0
        private set
    var right = 0
        private set
    /**
     * Uses 8 fractional bits, so bx 163.0 gives 41728, the form PinballStatePacket carries.
     */
    val x get() = (bx * 256).toInt()
    val y get() = (by * 256).toInt()

    /** Ball centre in board px and velocity in px per frame; internal so tests can place the ball. */
    internal var bx = LAUNCH_X
    internal var by = LAUNCH_Y
    internal var vx = 0.0
    internal var vy = 0.0
    /**
     * Starts with stage 0, so sprites() has targets to show before the first start().
     */
    private var targets = stage(0)!!
    /**
     * Counts collected jewels or Seel hits, and start() sets it back to 0.
     */
    private var progress = 0
    /**
     * Copied from the config at start(), and paid out only by win().
     */
    private var prize = 0
    /**
     * Holds the game length in frames, kept so that toReady() can refill remaining.
     */
    private var total = 0
    /**
     * Counts the frames left in GAME_OVER.
     */
    private var hold = 0
    /**
     * True while a drained ball waits in the lane; any flipper input clears it.
     */
    private var held = false

    fun start(cfg: PinballTableConfig) {
        // 120 seconds give 7200 frames, which the session runs as 2400 server ticks.
        total = cfg.timeSeconds * 60
        remaining = total
        prize = cfg.prize
        // score, winnings and won keep the last game's values until this line.
        score = 0; winnings = 0; phase = 0; progress = 0; won = false; held = false
        targets = stage(0)!!
        state = PLAYING
        // Every game begins with the ball in the launch lane, heading up.
        launch()
    }

    /** Back to ready with the table's full time shown. */
    fun ready(cfg: PinballTableConfig) {
        // Only the time comes from the config; the prize waits for start().
        total = cfg.timeSeconds * 60
        toReady()
    }

    private fun toReady() {
        // score and winnings are kept, and the next launch happens in start().
        state = READY; remaining = total; phase = 0; entering = false
        targets = stage(0)!!
    }

    /** One frame with the input bits (1 left flipper, 2 right); true when anything the screen shows changed. */
    fun step(input: Int): Boolean {
        // A snapshot of what step() can change outside play, compared with the state after the
        // step.
        val before = listOf(state, left, right)
        val old = tips()
        // A flipper rises by 768 of 3072 per frame, so it is fully up in 4 frames and takes 8 to
        // fall. This happens in every state, ready included.
        left = (if (input and 1 != 0) left + FLIP_UP else left - FLIP_DOWN).coerceIn(0, MAX_FLIP)
        right = (if (input and 2 != 0) right + FLIP_UP else right - FLIP_DOWN).coerceIn(0, MAX_FLIP)
        when (state) {
            PLAYING -> play(old, input)
            // HOLD is 120 frames, two seconds, and then the table is ready again.
            GAME_OVER -> if (--hold <= 0) toReady()
        }
        // Playing and game-over frames always report a change. In ready, only moving flippers or a
        // state change do.
        return state != READY || before != listOf(state, left, right)
    }

    /**
     * The animation moves on every 6 frames and wraps at the kind's frame count, so Meowth at
     * frame 37 shows 37/6 % 5 = 1. frame grows only while playing.
     */
    fun sprites(): List<Sprite> =
        targets.map { Sprite(it.kind, it.x.toInt(), it.y.toInt(), frame / 6 % FRAMES[it.kind], it.dx < 0) }

    private fun play(old: DoubleArray, input: Int) {
        // Counts only playing frames, which drives the sprite animation.
        frame++
        val tips = tips()
        // A moving target turns back before it would leave 24..128: Meowth at 127.8 with dx 0.4
        // would reach 128.2, so dx becomes -0.4 and it moves to 127.4.
        targets.forEach { if (it.dx != 0.0 && (it.x + it.dx) !in 24.0..128.0) it.dx = -it.dx; it.x += it.dx }
        if (input != 0) held = false
        // Two half steps a frame keep the ball (at most MAX_SPEED px a frame) from passing through walls.
        if (!held) repeat(2) {
            // Half the gravity per half step adds up to 0.12 px per frame per frame.
            vy += GRAVITY / 2
            bx += vx / 2
            by += vy / 2
            // Every wall is tested in every half step, in list order.
            WALLS.forEach { segment(it[0], it[1], it[2], it[3]) }
            // While the ball comes in, the lane wall starts at y 48, leaving a gap above it. After
            // that it reaches up to y 12, a gap narrower than the ball's 14 px.
            segment(LANE_X, if (entering) 48.0 else 12.0, LANE_X, 160.0)
            // A moving flipper carries the ball with it: the contact point moves by its share of the tip's motion.
            segment(56.0, PIVOT_Y, tips[0], tips[1], tips[0] - old[0], tips[1] - old[1])
            // The right flipper moves the ball by its own tip motion, just as the left one does.
            segment(104.0, PIVOT_Y, tips[2], tips[3], tips[2] - old[2], tips[3] - old[3])
            // Iterates the list as it stood at the start, so targets that hit() adds or removes
            // take part from the next half step. The state check stops all further hits once a win
            // has ended the game.
            targets.toList().forEach { if (state == PLAYING) collide(it) }
        }
        val speed = hypot(vx, vy)
        // Velocity (6, 8) has speed 10, so it is scaled by 0.8 to (4.8, 6.4).
        if (speed > MAX_SPEED) { vx *= MAX_SPEED / speed; vy *= MAX_SPEED / speed }
        // The gate closes only once the whole ball is left of x 143.
        if (entering && bx < LANE_X - BALL_R) entering = false
        // A ball 8 px below the board's bottom edge is relaunched and parked until a flipper is
        // pressed.
        if (by > 168) { launch(); held = true }
        // The clock runs only while playing, so a win earlier in this frame leaves remaining as it
        // was.
        if (state == PLAYING && --remaining <= 0) end()
    }

    private fun launch() {
        // Launch speed is between 6.4 and 7.0 px per frame upward, with the spread taken from the
        // seeded random.
        bx = LAUNCH_X; by = LAUNCH_Y; vx = 0.0; vy = -6.4 - random.nextDouble(0.6)
        // Opens the lane gate for this ball.
        entering = true
    }

    /** Flipper tips as lx, ly, rx, ry; the right flipper mirrors the left about x = 80. */
    private fun tips(): DoubleArray {
        // Maps flipper raise 0 to +REST (tip below the pivot, since y grows downward) and MAX_FLIP
        // to -REST (tip as far above).
        fun angle(v: Int) = REST - 2 * REST * v / MAX_FLIP
        val l = angle(left)
        val r = angle(right)
        // At rest, sin is 0.5 and cos about 0.866, which puts the tips at about (71.6, 126) and
        // (88.4, 126). Fully raised, both tips sit at y 108.
        return doubleArrayOf(56 + FLIPPER * cos(l), PIVOT_Y + FLIPPER * sin(l), 104 - FLIPPER * cos(r), PIVOT_Y + FLIPPER * sin(r))
    }

    /** Pushes the ball out of segment (x1,y1)-(x2,y2) and bounces it; (ux, uy) is how far the end (x2,y2) moved this frame. */
    private fun segment(x1: Double, y1: Double, x2: Double, y2: Double, ux: Double = 0.0, uy: Double = 0.0) {
        val sx = x2 - x1
        val sy = y2 - y1
        // t is where the ball's centre projects onto the segment, clamped to the segment's ends,
        // so the ends behave like round caps.
        val t = (((bx - x1) * sx + (by - y1) * sy) / (sx * sx + sy * sy)).coerceIn(0.0, 1.0)
        val dx = bx - x1 - sx * t
        val dy = by - y1 - sy * t
        val d = hypot(dx, dy)
        // Returns when the ball is clear of the segment; at distance 0 there is no normal to push
        // along.
        if (d >= BALL_R || d == 0.0) return
        // Moves the ball out along the normal until it just touches at BALL_R.
        bx += dx / d * (BALL_R - d)
        by += dy / d * (BALL_R - d)
        // The contact point moves t times as far as the moving end. At the pivot, t = 0 and the
        // ball sees a still surface; at the tip, t = 1 and it sees the tip's full motion.
        bounce(dx / d, dy / d, (vx - ux * t) * dx / d + (vy - uy * t) * dy / d)
    }

    /** Takes back one and a half times [rel], the ball's speed into a surface of normal (nx, ny), when it moves into it. */
    private fun bounce(nx: Double, ny: Double, rel: Double) {
        // An approach speed of -4 along the normal becomes +2, so half the speed comes back out.
        if (rel < 0) { vx -= 1.5 * rel * nx; vy -= 1.5 * rel * ny }
    }

    private fun collide(t: Target) {
        val dx = bx - t.x
        val dy = by - t.y
        val d = hypot(dx, dy)
        // Returns for broken targets (hp 0) and for targets the ball does not touch.
        if (t.hp == 0 || d >= t.r + BALL_R) return
        // Jewels take no bounce and count on any overlap, so one touch collects them.
        if (t.kind != JEWEL) {
            val nx = if (d == 0.0) 0.0 else dx / d
            // A ball exactly on the centre is pushed straight up.
            val ny = if (d == 0.0) -1.0 else dy / d
            // Puts the ball where it just touches the target's circle.
            bx = t.x + nx * (t.r + BALL_R); by = t.y + ny * (t.r + BALL_R)
            // The ball bounces off as off a wall, with a little sideways jitter so it cannot bounce on one spot
            // forever; only a strike at speed counts, so a ball at rest on a target scores nothing.
            val rel = vx * nx + vy * ny
            // rel is taken before the bounce, so it measures how hard the ball struck.
            bounce(nx, ny, rel)
            vx += random.nextDouble(-0.5, 0.5)
            // Only strikes at rel of -1 or harder reach hit().
            if (rel > -MIN_HIT) return
        }
        hit(t)
    }

    private fun hit(t: Target) {
        // Goes up on every counted hit, so the client can tell one hit from the next.
        hitSerial++
        score += 100
        // Every hit scores 100, and a target's breaking hit 400 more, so hitting a Diglett gives
        // 500. Targets with hp -1 are never counted down.
        if (t.hp > 0 && --t.hp == 0) {
            score += 400
            // Broken Digletts stay on the board as hidden targets with hp 0; any other broken
            // target is removed.
            if (t.kind == DIGLETT) t.kind = DIGLETT_HIDDEN else targets = targets - t
        }
        when {
            // Meowth plus at most three jewels.
            t.kind == MEOWTH -> if (targets.size < 4) {
                // Jewels land at x 32..120 and y 56..96, with hp 1.
                targets = targets + Target(JEWEL, random.nextInt(32, 121).toDouble(), random.nextInt(56, 97).toDouble(), 6.0, 1)
            }
            t.kind == JEWEL -> if (++progress >= 10) win()
            t.kind == SEEL -> if (++progress >= 20) win()
            // Reached by stage tables. An empty list, or one holding only hidden Digletts, moves
            // on to the next stage. Gengar goes from the Gastly to Haunter (phase 1) to Gengar
            // (phase 2), and stage 3 is null, so the game is won.
            targets.none { it.hp != 0 } -> stage(++phase)?.let { targets = targets + it } ?: win()
        }
    }

    /**
     * Ending through win() also pays the prize.
     */
    private fun win() { won = true; winnings = prize; end() }

    /**
     * Ends the game: the clock stops, the hold starts and the gate closes.
     */
    private fun end() { state = GAME_OVER; hold = HOLD; entering = false }

    /** The targets of each stage of the table; null after the last one. */
    private fun stage(n: Int): List<Target>? = when (table) {
        // Meowth and Seel have a single stage whose targets have hp -1 and never break, so their
        // games end only by progress or time.
        PinballTable.MEOWTH -> listOf(Target(MEOWTH, 80.0, 26.0, 12.0, -1, 0.4)).takeIf { n == 0 }
        // Seels start at (40,32), (80,56) and (120,80); the middle one moves left first.
        PinballTable.SEEL -> List(3) { Target(SEEL, 40.0 + 40 * it, 32.0 + 24 * it, 11.0, -1, if (it == 1) -0.5 else 0.5) }.takeIf { n == 0 }
        PinballTable.DIGLETT -> when (n) {
            // Six Digletts with hp 1 each; every one must be hit once.
            0 -> listOf(36 to 56, 60 to 40, 100 to 40, 124 to 56, 48 to 88, 112 to 88).map { (x, y) -> Target(DIGLETT, x.toDouble(), y.toDouble(), 7.0, 1) }
            // Dugtrio is added next to the six hidden Digletts.
            1 -> listOf(Target(DUGTRIO, 80.0, 64.0, 14.0, 5))
            else -> null
        }
        PinballTable.GENGAR -> when (n) {
            // Three Gastly with hp 1, removed when hit.
            0 -> listOf(48 to 40, 80 to 64, 112 to 40).map { (x, y) -> Target(GASTLY, x.toDouble(), y.toDouble(), 10.0, 1) }
            1 -> listOf(Target(HAUNTER, 80.0, 48.0, 20.0, 5))
            // Gengar takes Haunter's centre with a slightly larger radius.
            2 -> listOf(Target(GENGAR, 80.0, 48.0, 22.0, 8))
            else -> null
        }
    }

    private companion object {
        const val READY = 0
        const val PLAYING = 1
        const val GAME_OVER = 2
        /**
         * Counted in frames.
         */
        const val HOLD = 120
        // Sprite kinds as PinballScreen draws them, with their frame counts.
        const val MEOWTH = 0
        const val JEWEL = 1
        const val DIGLETT = 2
        const val DIGLETT_HIDDEN = 3
        const val DUGTRIO = 4
        const val SEEL = 5
        const val GASTLY = 6
        const val HAUNTER = 7
        const val GENGAR = 8
        /**
         * Indexed by sprite kind, so the order must follow the kind constants 0..8.
         */
        val FRAMES = intArrayOf(5, 8, 1, 1, 13, 15, 3, 6, 8)
        const val MAX_FLIP = 3072
        const val FLIP_UP = 768
        const val FLIP_DOWN = 384
        /** Flipper angle at rest, 30 degrees below level; fully raised it is as far above. */
        const val REST = 0.5236
        /**
         * Flipper length from the pivot to the tip, in px.
         */
        const val FLIPPER = 18.0
        const val PIVOT_Y = 117.0
        /**
         * Used by every wall, flipper and target test.
         */
        const val BALL_R = 7.0
        const val GRAVITY = 0.12
        const val MAX_SPEED = 8.0
        /**
         * The minimum strike speed along the normal for a target hit to count.
         */
        const val MIN_HIT = 1.0
        /**
         * x of the lane's inner wall.
         */
        const val LANE_X = 150.0
        const val LAUNCH_X = 163.0
        /**
         * The ball starts inside the lane, right of the lane wall.
         */
        const val LAUNCH_Y = 150.0
        /** Side walls, top, the two top corners and the slopes down to the flipper pivots. */
        val WALLS = listOf(
            doubleArrayOf(0.0, 0.0, 0.0, 160.0), doubleArrayOf(176.0, 0.0, 176.0, 160.0), doubleArrayOf(0.0, 0.0, 176.0, 0.0),
            doubleArrayOf(0.0, 24.0, 24.0, 0.0), doubleArrayOf(144.0, 0.0, 176.0, 32.0),
            doubleArrayOf(0.0, 96.0, 56.0, PIVOT_Y), doubleArrayOf(LANE_X, 96.0, 104.0, PIVOT_Y),
        )
    }
}
