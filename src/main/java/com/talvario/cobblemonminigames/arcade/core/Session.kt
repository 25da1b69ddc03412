/*
 * Base type for each game's mutable per-player state.
 */
package com.talvario.cobblemonminigames.arcade.core

/**
 * Per-player game state kept by SessionManager; reset() returns it to a fresh game.
 */
abstract class Session {
    abstract fun reset()
}
