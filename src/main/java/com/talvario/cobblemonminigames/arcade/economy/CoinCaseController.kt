/*
 * Server-side flow for the coin case. open starts the player's coin case session and sends the
 * opening balances. handleAction moves coins through CoinEconomy and then resends the balances.
 * The session has to be activated first, because action packets are refused without it.
 */
package com.talvario.cobblemonminigames.arcade.economy

import com.talvario.cobblemonminigames.arcade.core.SessionManager
import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_8710

object CoinCaseController {
    fun open(player: class_3222) {
        SessionManager.activateCoinCase(player)
        sync(player, open = true)
    }

    fun handleAction(player: class_3222, action: CoinCaseAction, amount: Int) {
        val requestedAmount = amount.coerceAtLeast(0)
        when (action) {
            CoinCaseAction.DEPOSIT -> CoinEconomy.depositCoins(player, requestedAmount)
            CoinCaseAction.WITHDRAW -> CoinEconomy.withdrawCoins(player, requestedAmount)
        }
        // Balances are resent after every action, even one that moved nothing, so the screen
        // always shows the server's counts.
        sync(player, open = false)
    }

    private fun sync(player: class_3222, open: Boolean) {
        val storedCoins = CoinEconomy.countStoredArcadeCoins(player)
        // Both branches count the same three balances; open only selects which packet type carries
        // them.
        val packet: class_8710 = if (open) {
            OpenCoinCasePacket(
                storedCoins = storedCoins,
                inventoryCoins = CoinEconomy.countPhysicalArcadeCoins(player),
                totalCoins = CoinEconomy.countArcadeCoins(player)
            )
        } else {
            CoinCaseUpdatePacket(
                storedCoins = storedCoins,
                inventoryCoins = CoinEconomy.countPhysicalArcadeCoins(player),
                totalCoins = CoinEconomy.countArcadeCoins(player)
            )
        }
        NetworkManager.sendToPlayer(player, packet)
    }
}
