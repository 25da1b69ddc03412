/*
 * Holds one player's Flappy Bird state. Each field is declared with the screen's starting value,
 * and reset writes back the same value, so a field added here needs a matching value in both
 * places.
 */
package com.talvario.cobblemonminigames.games.flappybird

import com.talvario.cobblemonminigames.arcade.core.Session

/**
 * Starts from the values the screen draws before its first packet: the bird at y 80 and a
 * countdown of timer 5 with delay 10, which ticks down as 3, 2, 1, START.
 */
class FlappyBirdSession : Session() {
    var screenOpen = false
    var paid = false
    var rotateToggle = false
    var jumping = false
    var newHiScorePending = false
    var isFlapping = false
    /**
     * Play begins in FlappyBirdController's ready state, with the message READY.
     */
    var state = FlappyBirdController.STATE_READY
    var score = 0
    var payout = 0
    var hiScore = 0
    var posY = 80
    var speedY = 0
    var speedAccumulator = 0
    var scrollFg = 0
    var scrollBg = 0
    var scrollBgFrac = 0
    var obstacle1 = 0
    var obstacle2 = 1
    var maxY = 10
    var minY = 140
    var gravityDelay = 0
    var timer = 5
    var timerDelay = 10
    var tickCounter = 0
    var trailY = 72
    var damageY = 74
    var damageRotation = 0
    var yUpdate = 0
    var jumpHeight = 0
    var velocity = 0
    var fallSpeed = 0
    var originalY = 0
    var message = "READY"

    /**
     * hiScore is cleared along with everything else, so a reset session keeps no high score of its
     * own.
     */
    override fun reset() {
        screenOpen = false
        paid = false
        rotateToggle = false
        jumping = false
        newHiScorePending = false
        isFlapping = false
        state = FlappyBirdController.STATE_READY
        score = 0
        payout = 0
        hiScore = 0
        posY = 80
        speedY = 0
        speedAccumulator = 0
        scrollFg = 0
        scrollBg = 0
        scrollBgFrac = 0
        obstacle1 = 0
        obstacle2 = 1
        maxY = 10
        minY = 140
        gravityDelay = 0
        timer = 5
        timerDelay = 10
        tickCounter = 0
        trailY = 72
        damageY = 74
        damageRotation = 0
        yUpdate = 0
        jumpHeight = 0
        velocity = 0
        fallSpeed = 0
        originalY = 0
        message = "READY"
    }
}
