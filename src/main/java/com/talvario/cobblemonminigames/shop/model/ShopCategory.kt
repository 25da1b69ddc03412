/*
 * Value types for the shop tree: a category holds subcategories, each holding its entries.
 */
package com.talvario.cobblemonminigames.shop.model

data class ShopCategory(
    val id: String,
    val name: String,
    val iconItemId: String,
    val subcategories: List<ShopSubcategory>
)

data class ShopSubcategory(
    val name: String,
    val entries: List<ShopEntry>
)
