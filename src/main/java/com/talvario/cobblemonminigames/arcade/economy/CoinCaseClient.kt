/*
 * Client entry points for the coin case screen. Both run their work on the client thread via
 * execute. open shows a new screen, while update refreshes balances only if a CoinCaseScreen is
 * showing and is otherwise dropped.
 */
package com.talvario.cobblemonminigames.arcade.economy

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object CoinCaseClient {
    fun open(storedCoins: Long, inventoryCoins: Long, totalCoins: Long) {
        val minecraft = class_310.method_1551()
        minecraft.execute {
            minecraft.method_1507(CoinCaseScreen(storedCoins, inventoryCoins, totalCoins))
        }
    }

    fun update(storedCoins: Long, inventoryCoins: Long, totalCoins: Long) {
        class_310.method_1551().execute {
            val screen = class_310.method_1551().field_1755 as? CoinCaseScreen
            screen?.updateBalances(storedCoins, inventoryCoins, totalCoins)
        }
    }
}
