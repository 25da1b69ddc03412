/*
 * Defines the two kinds of shop offer behind a sealed interface, so a when over an entry covers
 * both without an else, and purchaseKey turns an offer into a text key built from all of its
 * fields.
 */
package com.talvario.cobblemonminigames.shop.model

/** One priced entry of a shop subcategory; the fields are exactly those ShopRegistrySyncPacket sends. */
sealed interface ShopEntry {
    val id: String
    val price: Long
    val rarity: RewardRarity
}

data class ItemEntry(
    override val id: String,
    override val price: Long,
    override val rarity: RewardRarity,
    val quantity: Int
) : ShopEntry

/**
 * Two offers differing only in shiny or aspect get different purchase keys, since both fields are
 * part of the key.
 */
data class PokemonEntry(
    override val id: String,
    override val price: Long,
    override val rarity: RewardRarity,
    val level: Int,
    val shiny: Boolean,
    val aspect: String
) : ShopEntry

/**
 * Key a buy request names its entry by. Client and server compute it from the synced fields
 * alone, so two entries of one subcategory differ in it unless they are the same offer.
 */
fun purchaseKey(entry: ShopEntry): String = when (entry) {
    is ItemEntry -> "item|${entry.id}|${entry.quantity}|${entry.price}|${entry.rarity.rarityName}"
    is PokemonEntry ->
        "pokemon|${entry.id}|${entry.level}|${entry.shiny}|${entry.aspect}|${entry.price}|${entry.rarity.rarityName}"
}
