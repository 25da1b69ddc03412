/*
 * Gives the reveal Pokéball's top y and sprite frame for a spin tick; both functions hold no state
 * and depend only on the tick.
 */
package com.talvario.cobblemonminigames.games.gacha

import kotlin.math.roundToInt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Pokéball of the reveal scene, by spin tick: it drops from above the screen, hits the ground at
 * ticks 47, 62, 71 and 76 (when the server plays the bounce sounds), rests, and opens at 83.
 */
@Environment(EnvType.CLIENT)
object GachaAnimationTimeline {
    private const val DROP_START = 36
    private const val OPEN = 83
    private const val HIDDEN_FROM = 89
    private const val START_Y = -16
    private const val REST_Y = 71
    /**
     * GRAVITY works out to 2·87/121 ≈ 1.44, so the 11-tick drop ends exactly at y 71; the bounces
     * then peak near y 31, 56 and 66.
     */
    private val GROUND_HITS = intArrayOf(47, 62, 71, 76)

    // The gravity that brings the ball from START_Y to REST_Y by the first hit; each bounce then
    // rises as high as that gravity allows in the time to the next hit.
    private val GRAVITY = 2.0 * (REST_Y - START_Y) / ((GROUND_HITS[0] - DROP_START) * (GROUND_HITS[0] - DROP_START))

    /** Top y of the 16x16 ball, or null when it is not drawn. */
    fun pokeballY(elapsed: Int): Int? {
        if (elapsed < DROP_START || elapsed >= HIDDEN_FROM) return null
        if (elapsed < GROUND_HITS[0]) {
            val t = elapsed - DROP_START
            return (START_Y + GRAVITY / 2 * t * t).roundToInt()
        }
        // bounce is the last ground hit at or before elapsed; each arc is a parabola at y 71 at
        // both of its hits.
        val bounce = GROUND_HITS.indexOfLast { it <= elapsed }
        if (bounce == GROUND_HITS.lastIndex) return REST_Y
        val t = elapsed - GROUND_HITS[bounce]
        val duration = GROUND_HITS[bounce + 1] - GROUND_HITS[bounce]
        return (REST_Y - GRAVITY / 2 * t * (duration - t)).roundToInt()
    }

    /** Frames 0..7 spin the ball while it is in the air, 0 is the ball at rest, 8..11 open it. */
    fun pokeballFrame(elapsed: Int): Int = when {
        // Opening runs through frames 8, 9, 10 and 11 from tick 83, then holds 11 until the ball
        // is hidden at 89.
        elapsed >= OPEN -> (8 + elapsed - OPEN).coerceAtMost(11)
        elapsed >= GROUND_HITS.last() -> 0
        else -> (elapsed / 2) % 8
    }
}
