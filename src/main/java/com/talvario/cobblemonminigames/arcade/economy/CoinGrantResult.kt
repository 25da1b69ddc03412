/*
 * Result of a coin grant, telling the caller whether coins were given or what was missing.
 */
package com.talvario.cobblemonminigames.arcade.economy

/**
 * Outcome of CoinEconomy.tryGiveArcadeCoins; anything but SUCCESS means nothing was given.
 */
enum class CoinGrantResult {
    SUCCESS,
    NEEDS_COIN_CASE,
    NEEDS_COIN_CASE_OR_INVENTORY_SPACE,
}
