/*
 * Loads the shop definition from a YAML file in the mod's config folder, first writing built-in
 * defaults there if the file is missing, then turns the parsed maps into categories, subcategories
 * and entries and hands the whole list to ShopRegistry.publish. The defaults use the same keys
 * that entry reads, so a fresh file parses back into the same offers. Any failure while reading or
 * converting is logged and leaves the registry unchanged.
 */
package com.talvario.cobblemonminigames.shop.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.config.ConfigYaml
import com.talvario.cobblemonminigames.shop.ShopRegistry
import com.talvario.cobblemonminigames.shop.model.ItemEntry
import com.talvario.cobblemonminigames.shop.model.PokemonEntry
import com.talvario.cobblemonminigames.shop.model.RewardRarity
import com.talvario.cobblemonminigames.shop.model.ShopCategory
import com.talvario.cobblemonminigames.shop.model.ShopEntry
import com.talvario.cobblemonminigames.shop.model.ShopSubcategory
import dev.architectury.platform.Platform
import java.nio.file.Files
import org.yaml.snakeyaml.Yaml

/**
 * Reads config/cobblemonminigames/shop.yml (written with a small default when absent) and
 * publishes its categories to [ShopRegistry].
 */
object ShopConfig {
    private const val CONFIG_FILE = "shop.yml"

    fun reloadRuntime() {
        val path = Platform.getConfigFolder().resolve(MiniGamesArcade.MOD_ID).resolve(CONFIG_FILE)
        try {
            // Defaults are written only when no file exists, so a hand-edited file is never
            // overwritten.
            if (!Files.exists(path)) {
                Files.createDirectories(path.parent)
                Files.newBufferedWriter(path).use { ConfigYaml.dump(defaults(), it) }
            }
            // An empty file or a top-level value that is not a map yields an empty map, which
            // publishes an empty category list instead of failing.
            val loaded = Files.newBufferedReader(path).use { Yaml().load<Any?>(it) as? Map<*, *> } ?: emptyMap<Any?, Any?>()
            // All categories are converted before publish is called, so one bad entry throws first
            // and none of the file's categories are published.
            ShopRegistry.publish(list(loaded["categories"]).map(::category))
        } catch (throwable: Throwable) {
            // The previous categories stay when the file cannot be read.
            MiniGamesArcade.LOGGER.error("Failed to load $CONFIG_FILE: ${throwable.message}")
        }
    }

    /**
     * Throws if raw is not a map; a missing id or name becomes the text "null" through toString,
     * while a missing icon falls back to minecraft:air.
     */
    private fun category(raw: Any?): ShopCategory {
        val map = raw as Map<*, *>
        return ShopCategory(
            map["id"].toString(),
            map["name"].toString(),
            map["icon"]?.toString() ?: "minecraft:air",
            list(map["subcategories"]).map { sub ->
                val subMap = sub as Map<*, *>
                ShopSubcategory(subMap["name"].toString(), list(subMap["entries"]).map(::entry))
            }
        )
    }

    /**
     * A missing or non-numeric price throws through the cast; an unknown or missing rarity falls
     * back to COMMON, and any type other than pokemon, including none, builds an ItemEntry.
     */
    private fun entry(raw: Any?): ShopEntry {
        val map = raw as Map<*, *>
        val id = map["id"].toString()
        val price = (map["price"] as Number).toLong()
        val rarity = RewardRarity.entries.firstOrNull { it.rarityName == map["rarity"] } ?: RewardRarity.COMMON
        return if (map["type"] == "pokemon") {
            // Level defaults to 5 and aspect to an empty string; shiny is set only by the boolean
            // true, so shiny written as the quoted string "true" gives false.
            PokemonEntry(id, price, rarity, (map["level"] as? Number)?.toInt() ?: 5, map["shiny"] == true, map["aspect"]?.toString() ?: "")
        } else {
            // Quantity defaults to 1; a fractional number such as 2.5 becomes 2 through toInt.
            ItemEntry(id, price, rarity, (map["quantity"] as? Number)?.toInt() ?: 1)
        }
    }

    /**
     * Anything that is not a list, including a missing key, counts as an empty list, so absent
     * sections are skipped.
     */
    private fun list(value: Any?): List<*> = value as? List<*> ?: emptyList<Any?>()

    /**
     * Keys here must match those entry reads; rarity is stored by its rarityName, which entry
     * matches back against RewardRarity.entries.
     */
    private fun item(id: String, price: Int, rarity: RewardRarity, quantity: Int) =
        linkedMapOf("type" to "item", "id" to id, "price" to price, "rarity" to rarity.rarityName, "quantity" to quantity)

    private fun pokemon(id: String, price: Int, rarity: RewardRarity, level: Int, shiny: Boolean = false, aspect: String = "") =
        linkedMapOf(
            "type" to "pokemon", "id" to id, "price" to price, "rarity" to rarity.rarityName,
            "level" to level, "shiny" to shiny, "aspect" to aspect
        )

    private fun defaults(): Map<String, Any> = linkedMapOf(
        "categories" to listOf(
            linkedMapOf(
                "id" to "items", "name" to "Items", "icon" to "minecraft:diamond",
                "subcategories" to listOf(
                    linkedMapOf(
                        "name" to "Basics", "entries" to listOf(
                            item("minecraft:golden_apple", 50, RewardRarity.COMMON, 1),
                            item("minecraft:experience_bottle", 80, RewardRarity.UNCOMMON, 8),
                            item("minecraft:emerald", 150, RewardRarity.RARE, 4),
                        )
                    ),
                    linkedMapOf(
                        "name" to "Treasures", "entries" to listOf(
                            item("minecraft:diamond", 400, RewardRarity.ULTRA_RARE, 1),
                        )
                    ),
                )
            ),
            linkedMapOf(
                "id" to "pokemon", "name" to "Pokemon", "icon" to "minecraft:poppy",
                "subcategories" to listOf(
                    linkedMapOf(
                        "name" to "Starters", "entries" to listOf(
                            pokemon("cobblemon:bulbasaur", 500, RewardRarity.UNCOMMON, 5),
                            pokemon("cobblemon:charmander", 500, RewardRarity.UNCOMMON, 5),
                            pokemon("cobblemon:squirtle", 500, RewardRarity.UNCOMMON, 5),
                        )
                    ),
                    linkedMapOf(
                        "name" to "Specials", "entries" to listOf(
                            pokemon("cobblemon:eevee", 1000, RewardRarity.RARE, 10),
                            pokemon("cobblemon:dratini", 2500, RewardRarity.ULTRA_RARE, 15, shiny = true),
                        )
                    ),
                )
            ),
        )
    )
}
