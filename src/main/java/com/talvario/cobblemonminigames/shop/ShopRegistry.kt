/*
 * Holds the shop categories as a single list reference that publish replaces whole; findEntry
 * looks up the category by id, then the subcategory by name, then the entry by purchaseKey, taking
 * the first match at each step and yielding null on any miss.
 */
package com.talvario.cobblemonminigames.shop

import com.talvario.cobblemonminigames.shop.model.ShopCategory
import com.talvario.cobblemonminigames.shop.model.ShopEntry
import com.talvario.cobblemonminigames.shop.model.purchaseKey

/** The shop's current categories, as ShopConfig last read them. */
object ShopRegistry {
    /**
     * Volatile, so a reader on another thread sees the newest list published.
     */
    @Volatile
    var categories: List<ShopCategory> = emptyList()
        private set

    fun publish(categories: List<ShopCategory>) {
        this.categories = categories
    }

    fun findEntry(categoryId: String, subcategoryName: String, entryKey: String): ShopEntry? =
        categories.firstOrNull { it.id == categoryId }
            ?.subcategories?.firstOrNull { it.name == subcategoryName }
            ?.entries?.firstOrNull { purchaseKey(it) == entryKey }
}
