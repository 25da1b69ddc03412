/*
 * Holds the client-side shop state, the category list and coin balance, which network handlers
 * fill and the shop screen reads. Each update is queued with execute onto the client thread, so
 * the write happens there and an open ShopScreen, found by casting field_1755, is notified only
 * after the new value is stored.
 */
package com.talvario.cobblemonminigames.shop.client

import com.talvario.cobblemonminigames.shop.model.RewardRarity
import com.talvario.cobblemonminigames.shop.model.ShopCategory
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object ShopClient {
    private var registry: List<ShopCategory> = emptyList()
    private var currentCoins: Long = 0

    fun categories(): List<ShopCategory> = registry
    fun coins(): Long = currentCoins

    fun open() {
        val minecraft = class_310.method_1551()
        minecraft.execute { minecraft.method_1507(ShopScreen()) }
    }

    fun applyRegistry(categories: List<ShopCategory>) {
        class_310.method_1551().execute {
            registry = categories
            (class_310.method_1551().field_1755 as? ShopScreen)?.onRegistrySynced()
        }
    }

    fun applyBuyResult(success: Boolean, coins: Long, rarity: String) {
        class_310.method_1551().execute {
            currentCoins = coins
            // An unknown rarity name falls back to COMMON, so "legendary" would be shown as COMMON
            // instead of failing.
            val rarityEnum = RewardRarity.entries.firstOrNull { it.rarityName == rarity } ?: RewardRarity.COMMON
            (class_310.method_1551().field_1755 as? ShopScreen)?.onBuyResult(success, rarityEnum)
        }
    }
}
