/*
 * Holds one machine's gacha settings and loads them from YAML. When the file is absent, load first
 * writes the values from defaults, then reads each key with its own fallback, so a partly valid
 * file keeps what it can. The two chances are held as fractions but written and read as
 * percentages, and toYaml and load must use the same key names for a written file to read back.
 */
package com.talvario.cobblemonminigames.games.gacha.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.config.ConfigYaml
import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import com.talvario.cobblemonminigames.games.gacha.GachaRarity
import java.nio.file.Files
import java.nio.file.Path
import org.yaml.snakeyaml.Yaml

/**
 * One machine's settings, from config/cobblemonminigames/gacha/<id>.yml; the odds rules head the
 * default file.
 */
class GachaMachineConfig(
    val enabled: Boolean,
    val minWager: Int,
    val maxWager: Int,
    val useItemList: Boolean,
    val usePokemonList: Boolean,
    val wagerAffectsOdds: Boolean,
    val rarityOdds: Map<GachaRarity, Double>,
    /** 0..1 */
    val shinyChance: Double,
    /** 0..1 */
    val aspectChance: Double,
    val items: List<GachaItemConfigEntry>,
    val pokemon: List<GachaPokemonConfigEntry>,
) {
    /**
     * True only when both lists are switched on.
     */
    val hasConflictingLists: Boolean get() = useItemList && usePokemonList

    /**
     * linkedMapOf keeps insertion order, so the written file lists the keys in this order; a
     * shinyChance of 0.005 is written as 0.5.
     */
    private fun toYaml(): Map<String, Any> = linkedMapOf(
        "enabled" to enabled,
        "min-wager" to minWager,
        "max-wager" to maxWager,
        "use-item-list" to useItemList,
        "use-pokemon-list" to usePokemonList,
        "wager-affects-odds" to wagerAffectsOdds,
        "rarity-odds" to rarityOdds.mapKeys { it.key.configKey },
        "shiny-chance" to shinyChance * 100,
        "aspect-chance" to aspectChance * 100,
        "items" to items.map { linkedMapOf("id" to it.id, "quantity" to it.quantity, "rarity" to it.rarity.configKey, "weight" to it.weight) },
        "pokemon" to pokemon.map { linkedMapOf("id" to it.id, "weight" to it.weight) },
    )

    companion object {
        // Written above the YAML as # lines, which the parser reads as comments, so load ignores
        // it.
        private const val ODDS_RULES = """# Odds: a rarity is rolled by rarity-odds (relative weights; only rarities that have prizes
# count), then a prize of that rarity by its weight. With use-pokemon-list on, the list's weights
# alone decide. A higher wager raises the chance of a Pokemon you do not own, from its plain share
# at min-wager to 100% at max-wager; with wager-affects-odds on, it evens out the item weights
# within each rarity (equal at max-wager), and off pins the wager to min-wager.
# shiny-chance and aspect-chance are percentages rolled on every Pokemon pull.
"""
        // Indexed by machine ordinal and zipped with allowedRarities in set order, so each list
        // needs one value per rarity, and zip drops any extras. BASIC gets COMMON 80 and UNCOMMON
        // 20, while MASTER gets RARE 70 and ULTRA_RARE 30.
        private val ODDS = listOf(listOf(80.0, 20.0), listOf(60.0, 30.0, 10.0), listOf(60.0, 30.0, 10.0), listOf(70.0, 30.0))
        // One sample prize per rarity; defaults looks them up with getValue, so every rarity a
        // machine allows needs an entry here.
        private val SAMPLE_ITEMS = mapOf(
            GachaRarity.COMMON to GachaItemConfigEntry("minecraft:bread", 4, GachaRarity.COMMON, 1.0),
            GachaRarity.UNCOMMON to GachaItemConfigEntry("minecraft:iron_ingot", 2, GachaRarity.UNCOMMON, 1.0),
            GachaRarity.RARE to GachaItemConfigEntry("minecraft:diamond", 1, GachaRarity.RARE, 1.0),
            GachaRarity.ULTRA_RARE to GachaItemConfigEntry("minecraft:nether_star", 1, GachaRarity.ULTRA_RARE, 1.0),
        )

        /** Higher machines cost more and roll shiny and aspect Pokémon more often. */
        fun defaults(machine: GachaMachine): GachaMachineConfig {
            // Every per-tier list has four values, one per machine; GREAT, for example, gets
            // wagers of 50..500 and a 1% shiny chance.
            val tier = machine.ordinal
            return GachaMachineConfig(
                enabled = true,
                minWager = listOf(10, 50, 100, 250)[tier],
                maxWager = listOf(100, 500, 1000, 2500)[tier],
                useItemList = false,
                usePokemonList = false,
                wagerAffectsOdds = true,
                rarityOdds = machine.allowedRarities.zip(ODDS[tier]).toMap(),
                shinyChance = listOf(0.005, 0.01, 0.02, 0.05)[tier],
                aspectChance = listOf(0.05, 0.1, 0.15, 0.25)[tier],
                items = machine.allowedRarities.map(SAMPLE_ITEMS::getValue),
                pokemon = emptyList(),
            )
        }

        /** Writes the defaults when the file is absent; a missing or invalid key takes its default. */
        fun load(configDir: Path, machine: GachaMachine): GachaMachineConfig {
            val path = configDir.resolve("gacha").resolve("${machine.id}.yml")
            val default = defaults(machine)
            if (!Files.exists(path)) {
                // The gacha folder is created first so that the writer can open the file.
                Files.createDirectories(path.parent)
                Files.newBufferedWriter(path).use {
                    it.write(ODDS_RULES)
                    ConfigYaml.dump(default.toYaml(), it)
                }
            }
            // A file that parses to anything but a map, such as an empty file giving null, is read
            // as an empty map, so every key falls back.
            val yaml = Files.newBufferedReader(path).use { Yaml().load<Any?>(it) } as? Map<*, *> ?: emptyMap<Any?, Any?>()
            // flag and number accept only a YAML boolean or number, so a quoted "10" counts as
            // missing.
            fun flag(key: String, fallback: Boolean) = yaml[key] as? Boolean ?: fallback
            fun number(key: String) = (yaml[key] as? Number)?.toDouble()
            // skip logs the bad entry and returns null, so mapNotNull drops it.
            fun skip(what: String, value: Any?) = null.also {
                MiniGamesArcade.LOGGER.warn("[gacha/${machine.id}.yml] Invalid $what entry $value; skipping")
            }

            // minWager is read first so that maxWager can be raised to it: min 200 with max 100
            // loads as 200..200. In rarity-odds only valid pairs are kept, and an items or pokemon
            // list that is present replaces the default entirely, even when empty.
            val minWager = number("min-wager")?.toInt() ?: default.minWager
            return GachaMachineConfig(
                enabled = flag("enabled", default.enabled),
                minWager = minWager,
                // The controller clamps wagers into min..max, which needs max >= min.
                maxWager = (number("max-wager")?.toInt() ?: default.maxWager).coerceAtLeast(minWager),
                useItemList = flag("use-item-list", default.useItemList),
                usePokemonList = flag("use-pokemon-list", default.usePokemonList),
                wagerAffectsOdds = flag("wager-affects-odds", default.wagerAffectsOdds),
                rarityOdds = (yaml["rarity-odds"] as? Map<*, *>)?.entries?.mapNotNull { (key, value) ->
                    GachaRarity.fromConfigKey(key.toString())?.let { rarity -> (value as? Number)?.let { rarity to it.toDouble() } }
                }?.toMap() ?: default.rarityOdds,
                shinyChance = number("shiny-chance")?.div(100) ?: default.shinyChance,
                aspectChance = number("aspect-chance")?.div(100) ?: default.aspectChance,
                items = (yaml["items"] as? List<*>)?.mapNotNull { value ->
                    val entry = value as? Map<*, *>
                    // An item needs an id and a known rarity; its weight defaults to 1, and a
                    // weight of 0 or less drops the entry.
                    val id = entry?.get("id") as? String
                    val rarity = (entry?.get("rarity") as? String)?.let(GachaRarity::fromConfigKey)
                    val weight = (entry?.get("weight") as? Number)?.toDouble() ?: 1.0
                    if (id == null || rarity == null || weight <= 0) skip("item", value)
                    else GachaItemConfigEntry(id, (entry["quantity"] as? Number)?.toInt() ?: 1, rarity, weight)
                } ?: default.items,
                pokemon = (yaml["pokemon"] as? List<*>)?.mapNotNull { value ->
                    val entry = value as? Map<*, *>
                    // A Pokémon entry needs only an id; its weight defaults to 1 and must be above
                    // 0.
                    val id = entry?.get("id") as? String
                    val weight = (entry?.get("weight") as? Number)?.toDouble() ?: 1.0
                    if (id == null || weight <= 0) skip("pokemon", value) else GachaPokemonConfigEntry(id, weight)
                } ?: default.pokemon,
            )
        }
    }
}
