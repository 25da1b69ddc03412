/*
 * Keeps one player's snake game as mutable fields: the body lives in four parallel lists indexed
 * from the head, and reset restores every field, including new copies of the starting lists, to
 * its initial value.
 */
package com.talvario.cobblemonminigames.games.snake

import com.talvario.cobblemonminigames.arcade.core.Session

class SnakeSession : Session() {
    var screenOpen = false
    var running = false
    var gameOver = false
    var paid = false
    var score = 0
    var payout = 0
    var direction = SnakeController.DOWN
    var pendingDirection = SnakeController.DOWN
    var moveProgress = 0
    var berryX = 0
    var berryY = 0
    var berryVariant = 0
    var tickCounter = 0
    var gameOverSoundTicks = 0
    var message = "READY"

    // Head first: the screen's starting snake, three tiles long at (4,3) heading down.
    var snakeX = mutableListOf(4, 4, 4)
    var snakeY = mutableListOf(3, 2, 1)
    /**
     * Each of these lists starts with three entries, one per segment, matching snakeX and snakeY
     * index for index.
     */
    var segmentDirections = mutableListOf(SnakeController.DOWN, SnakeController.DOWN, SnakeController.DOWN)
    var bodyVariants = mutableListOf(3, 0, 1)

    override fun reset() {
        screenOpen = false
        running = false
        gameOver = false
        paid = false
        score = 0
        payout = 0
        direction = SnakeController.DOWN
        pendingDirection = SnakeController.DOWN
        moveProgress = 0
        berryX = 0
        berryY = 0
        berryVariant = 0
        tickCounter = 0
        gameOverSoundTicks = 0
        message = "READY"
        // New lists are built instead of cleared, so the snake starts as the same three tiles
        // after every reset.
        snakeX = mutableListOf(4, 4, 4)
        snakeY = mutableListOf(3, 2, 1)
        segmentDirections = mutableListOf(SnakeController.DOWN, SnakeController.DOWN, SnakeController.DOWN)
        bodyVariants = mutableListOf(3, 0, 1)
    }
}
