/*
 * Runs the server side of the arcade shop: open refreshes the config and pushes the catalog, and
 * handleBuy processes one purchase request. A purchase is looked up in ShopRegistry, paid for
 * through CoinEconomy, then delivered as an item or a Pokemon, and the price is given back if
 * delivery fails. Every outcome ends in a ShopBuyResultPacket that carries the balance at that
 * moment.
 */
package com.talvario.cobblemonminigames.shop

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.arcade.reward.ItemDelivery
import com.talvario.cobblemonminigames.client.ui.notification.ArcadeRewardNotificationPacket
import com.talvario.cobblemonminigames.shop.config.ShopConfig
import com.talvario.cobblemonminigames.shop.model.ItemEntry
import com.talvario.cobblemonminigames.shop.model.PokemonEntry
import com.talvario.cobblemonminigames.shop.model.RewardRarity
import com.talvario.cobblemonminigames.shop.model.ShopEntry
import com.talvario.cobblemonminigames.shop.network.OpenShopPacket
import com.talvario.cobblemonminigames.shop.network.ShopBuyResultPacket
import com.talvario.cobblemonminigames.shop.network.ShopRegistrySyncPacket
import dev.architectury.networking.NetworkManager
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923

object ShopController {
    fun open(player: class_3222) {
        // The config is reloaded on every open, and the registry sync goes out before
        // OpenShopPacket, so the categories arrive ahead of the screen.
        ShopConfig.reloadRuntime()
        player.method_7346()
        NetworkManager.sendToPlayer(player, ShopRegistrySyncPacket(ShopRegistry.categories))
        NetworkManager.sendToPlayer(player, OpenShopPacket())
        NetworkManager.sendToPlayer( // sends the current arcade-coin balance to the client
            player,
            ShopBuyResultPacket(false, CoinEconomy.countArcadeCoins(player), RewardRarity.COMMON.rarityName)
        )
    }

    /**
     * For example, a price of 50 with 60 coins leaves 10 after the consume step; if delivery then
     * returns false, the 50 are given back and the failure packet reports 60.
     */
    fun handleBuy(player: class_3222, categoryId: String, subcategoryName: String, entryKey: String) {
        val entry = ShopRegistry.findEntry(categoryId, subcategoryName, entryKey)
        if (entry == null) {
            MiniGamesArcade.LOGGER.warn(
                "Shop buy: unknown entry $categoryId/$subcategoryName/$entryKey from ${player.method_5477().string}"
            )
            sendFailure(player, RewardRarity.COMMON)
            return
        }
        if (CoinEconomy.countArcadeCoins(player) < entry.price) {
            sendFailure(player, entry.rarity)
            return
        }
        if (!CoinEconomy.consumeArcadeCoins(player, entry.price)) {
            sendFailure(player, entry.rarity)
            return
        }

        val delivered = when (entry) {
            is ItemEntry -> deliverItem(player, entry)
            is PokemonEntry -> PokemonAward.award(player, entry)
        }
        if (!delivered) {
            CoinEconomy.giveArcadeCoins(player, entry.price)
            sendFailure(player, entry.rarity)
            return
        }

        MiniGamesArcade.LOGGER.info(
            "Shop buy: player=${player.method_5477().string}, entry=${entry.id}, price=${entry.price}, rarity=${entry.rarity.rarityName}"
        )
        // The notification is skipped when no stack can be built or the stack is empty; the
        // purchase still counts as a success.
        notificationStack(entry)?.takeIf { !it.method_7960() }?.let { stack ->
            NetworkManager.sendToPlayer(player, ArcadeRewardNotificationPacket(stack))
        }
        NetworkManager.sendToPlayer(
            player,
            ShopBuyResultPacket(true, CoinEconomy.countArcadeCoins(player), entry.rarity.rarityName)
        )
    }

    /**
     * Builds the item shown in the reward popup, which is separate from what deliverItem actually
     * gives.
     */
    private fun notificationStack(entry: ShopEntry): class_1799? = when (entry) {
        is ItemEntry -> {
            val item = runCatching { class_2960.method_60654(entry.id) }.getOrNull()
                ?.let { class_7923.field_41178.method_10223(it) }
            if (item == null || item == class_1802.field_8162) null
            else class_1799(item, entry.quantity.coerceIn(1, item.method_7882().coerceAtLeast(1)))
        }
        is PokemonEntry -> PokemonAward.displayStack(entry)
    }

    private fun deliverItem(player: class_3222, entry: ItemEntry): Boolean {
        val item = runCatching { class_2960.method_60654(entry.id) }.getOrNull()
            ?.let { class_7923.field_41178.method_10223(it) }
            ?.takeIf { it != class_1802.field_8162 }
            ?: return false
        // The quantity is clamped to 1..64 here whatever the item, so 0 gives 1 and 100 gives 64.
        ItemDelivery.give(player, item, entry.quantity.coerceIn(1, 64))
        return true
    }

    /**
     * The balance is read after any refund, so the client sees the restored count.
     */
    private fun sendFailure(player: class_3222, rarity: RewardRarity) {
        NetworkManager.sendToPlayer(
            player,
            ShopBuyResultPacket(false, CoinEconomy.countArcadeCoins(player), rarity.rarityName)
        )
    }
}
