/*
 * Sends the whole shop catalogue, categories holding subcategories holding entries, as one payload
 * and installs it on the client through ShopClient.applyRegistry. Encoding walks the tree
 * depth-first and puts each list's size before its elements, and decoding rebuilds the tree by
 * reading the same fields in the same order. Each entry starts with a one-byte tag that selects
 * the item or Pokémon layout, and rarities travel as their names.
 */
package com.talvario.cobblemonminigames.shop.network

import com.talvario.cobblemonminigames.shop.client.ShopClient
import com.talvario.cobblemonminigames.shop.model.ItemEntry
import com.talvario.cobblemonminigames.shop.model.PokemonEntry
import com.talvario.cobblemonminigames.shop.model.RewardRarity
import com.talvario.cobblemonminigames.shop.model.ShopCategory
import com.talvario.cobblemonminigames.shop.model.ShopEntry
import com.talvario.cobblemonminigames.shop.model.ShopSubcategory
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class ShopRegistrySyncPacket(
    val categories: List<ShopCategory>
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        ShopClient.applyRegistry(categories)
    }

    companion object {
        val TYPE = class_8710.class_9154<ShopRegistrySyncPacket>(
            class_2960.method_60655("cobblemonminigames", "shop_registry_sync")
        )

        /**
         * The codec delegates to the helpers below, which must stay symmetric with each other.
         */
        val STREAM_CODEC: class_9139<class_9129, ShopRegistrySyncPacket> = class_9139.method_56437<class_9129, ShopRegistrySyncPacket>(
            { buf, packet -> writeCategories(buf, packet.categories) },
            { buf -> ShopRegistrySyncPacket(readCategories(buf)) }
        )

        // Entry type tags
        private const val TYPE_ITEM = 0
        private const val TYPE_POKEMON = 1

        /**
         * Per category: id, name, icon item id, subcategory count, then for each subcategory its
         * name, entry count and entries; each count comes before its list so the reader knows how
         * many elements follow.
         */
        private fun writeCategories(buf: class_9129, categories: List<ShopCategory>) {
            buf.method_10804(categories.size)
            for (category in categories) {
                buf.method_10814(category.id)
                buf.method_10814(category.name)
                buf.method_10814(category.iconItemId)
                buf.method_10804(category.subcategories.size)
                for (sub in category.subcategories) {
                    buf.method_10814(sub.name)
                    buf.method_10804(sub.entries.size)
                    for (entry in sub.entries) {
                        writeEntry(buf, entry)
                    }
                }
            }
        }

        /**
         * Mirrors writeCategories field for field; List(count) runs its builder in index order, so
         * the sequential buffer reads line up with the writer, and a count of zero gives an empty
         * list without reading further.
         */
        private fun readCategories(buf: class_9129): List<ShopCategory> {
            val count = buf.method_10816()
            return List(count) {
                val id = buf.method_19772()
                val name = buf.method_19772()
                val iconItemId = buf.method_19772()
                val subCount = buf.method_10816()
                val subcategories = List(subCount) {
                    val subName = buf.method_19772()
                    val entryCount = buf.method_10816()
                    val entries = List(entryCount) { readEntry(buf) }
                    ShopSubcategory(subName, entries)
                }
                ShopCategory(id, name, iconItemId, subcategories)
            }
        }

        /**
         * Both layouts put id, price and rarity name after the tag; items then add quantity, while
         * Pokémon add level, shiny flag and aspect.
         */
        private fun writeEntry(buf: class_9129, entry: ShopEntry) {
            when (entry) {
                is ItemEntry -> {
                    buf.method_52997(TYPE_ITEM)
                    buf.method_10814(entry.id)
                    buf.method_10791(entry.price)
                    buf.method_10814(entry.rarity.rarityName)
                    buf.method_10804(entry.quantity)
                }
                is PokemonEntry -> {
                    buf.method_52997(TYPE_POKEMON)
                    buf.method_10814(entry.id)
                    buf.method_10791(entry.price)
                    buf.method_10814(entry.rarity.rarityName)
                    buf.method_10804(entry.level)
                    buf.method_52964(entry.shiny)
                    buf.method_10814(entry.aspect)
                }
            }
        }

        /**
         * Example: tag 1 reads id, price, rarity, level, shiny and aspect into a PokemonEntry; tag
         * 0 reads id, price, rarity and quantity into an ItemEntry.
         */
        private fun readEntry(buf: class_9129): ShopEntry {
            return when (buf.readByte().toInt()) {
                TYPE_POKEMON -> {
                    val id = buf.method_19772()
                    val price = buf.method_10792()
                    val rarityName = buf.method_19772()
                    val level = buf.method_10816()
                    val shiny = buf.readBoolean()
                    val aspect = buf.method_19772()
                    PokemonEntry(id, price, resolveRarity(rarityName), level, shiny, aspect)
                }
                else -> { // TYPE_ITEM and any unknown tag
                    val id = buf.method_19772()
                    val price = buf.method_10792()
                    val rarityName = buf.method_19772()
                    val quantity = buf.method_10816()
                    ItemEntry(id, price, resolveRarity(rarityName), quantity)
                }
            }
        }

        /**
         * Unrecognised rarity names become COMMON rather than failing the decode, the same
         * fallback ShopClient uses for buy results.
         */
        private fun resolveRarity(name: String): RewardRarity =
            RewardRarity.entries.firstOrNull { it.rarityName == name } ?: RewardRarity.COMMON
    }
}
