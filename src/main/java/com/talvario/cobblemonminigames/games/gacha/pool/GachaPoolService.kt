/*
 * Builds the prize pool a gacha machine uses for one play, picking one of three pool kinds from
 * the machine's config: a conflicting-lists pool, an item pool resolved from the configured item
 * list, or a Pokemon pool built from the current GachaSpeciesCatalog snapshot. Configured ids are
 * trimmed and lowercased, then resolved. Entries that cannot be resolved are dropped and logged.
 * Warning keys live in two concurrent sets shared across every call, so each bad entry is logged
 * only the first time its key is seen.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import com.talvario.cobblemonminigames.games.gacha.GachaRarity
import com.talvario.cobblemonminigames.games.gacha.config.GachaItemConfigEntry
import com.talvario.cobblemonminigames.games.gacha.config.GachaListConfig
import com.talvario.cobblemonminigames.games.gacha.config.GachaMachineConfig
import com.talvario.cobblemonminigames.games.gacha.config.GachaPokemonConfigEntry
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923
import java.util.concurrent.ConcurrentHashMap

object GachaPoolService {
    /**
     * Creates the prize pool for this play.
     *
     * The player's owned species are read on every call rather than cached.
     */
    fun create(
        machine: GachaMachine,
        player: class_3222,
        ownedSpeciesProvider: OwnedSpeciesProvider = CobblemonOwnedSpeciesProvider,
    ): GachaPool {
        // Branch order matters. The conflicting-lists check runs first, so a config that also sets
        // useItemList still gets the conflicting pool. Only the final Pokemon branch reads the
        // player's owned species.
        val config = DefaultConfig.gachaConfig.get(machine)
        return when {
            config.hasConflictingLists -> GachaConflictingListsPool(machine)
            config.useItemList -> createItemPool(machine, config)
            else -> createPokemonPool(machine, config, player, ownedSpeciesProvider)
        }
    }

    /**
     * Keys already warned about, shared by every call and by concurrent callers. Species keys go
     * here and item keys in the next set, so the two kinds never suppress each other.
     */
    private val invalidSpeciesWarnings = ConcurrentHashMap.newKeySet<String>()
    private val invalidItemWarnings = ConcurrentHashMap.newKeySet<String>()

    private fun createItemPool(
        machine: GachaMachine,
        config: GachaMachineConfig,
    ): GachaItemPool {
        // Entries that fail resolution become null and are dropped, so the pool may hold fewer
        // entries than the list, or none.
        val entries =
            GachaListConfig.itemEntries(machine).mapNotNull { entry ->
                resolveItemEntry(machine, entry)
            }
        // groupBy keeps list order within each rarity. A rarity with no resolved entries is absent
        // from the map, not mapped to an empty list.
        return GachaItemPool(machine, config, entries.groupBy { it.rarity })
    }

    private fun resolveItemEntry(
        machine: GachaMachine,
        configuredEntry: GachaItemConfigEntry,
    ): GachaItemEntry? {
        // The normalized form is used for lookup and warning keys, so ' Foo:Bar ' and 'foo:bar'
        // share one warning. Messages still show the raw configured id.
        val id = configuredEntry.id.trim().lowercase()
        val item =
            if (!machine.allowedRarities.contains(configuredEntry.rarity)) {
                warnInvalidItem(
                    "${machine.id}:$id:${configuredEntry.rarity.configKey}",
                    "[gacha/${machine.id}.yml] Item '${configuredEntry.id}' has rarity '${configuredEntry.rarity.configKey}', which the ${machine.id} machine does not use; skipping",
                )
                return null
            } else {
                // An id that fails to parse, is not found in class_7923.field_41178, or resolves
                // to class_1802.field_8162 yields null. It then falls to the not-found warning
                // below.
                class_2960.method_12829(id)
                    ?.let { class_7923.field_41178.method_17966(it).orElse(null) }
                    ?.takeIf { it != class_1802.field_8162 }
            }

        if (item == null) {
            warnInvalidItem(
                "${machine.id}:$id",
                "[gacha/${machine.id}.yml] Item '${configuredEntry.id}' was not found; skipping",
            )
            return null
        }
        // Quantity and weight are taken as configured, with no range check in this method.
        return GachaItemEntry(
            item = item,
            quantity = configuredEntry.quantity,
            rarity = configuredEntry.rarity,
            weight = configuredEntry.weight,
        )
    }

    private fun warnInvalidItem(
        key: String,
        message: String,
    ) {
        // add returns false for a key already present, so repeated or concurrent calls log a given
        // key at most once.
        if (invalidItemWarnings.add(key)) {
            MiniGamesArcade.LOGGER.warn(message)
        }
    }

    private fun createPokemonPool(
        machine: GachaMachine,
        config: GachaMachineConfig,
        player: class_3222,
        ownedSpeciesProvider: OwnedSpeciesProvider,
    ): GachaMachinePool {
        // The volatile snapshot is read once, so both uses below see the same catalog even if a
        // rebuild swaps it meanwhile.
        val snapshot = GachaSpeciesCatalog.snapshot
        // Only the machine's allowed rarities get a key. A rarity missing from the snapshot maps
        // to an empty list.
        val rarityEntries =
            machine.allowedRarities.associateWith { rarity ->
                snapshot.entriesByRarity[rarity].orEmpty()
            }
        // Null means the manual list is off. An enabled list whose entries all fail gives an empty
        // list instead.
        val manualEntries =
            if (config.usePokemonList) {
                // Every catalog entry across all rarities is indexed by species id, so a manual
                // entry can inherit its catalog rarity.
                val catalogEntries = snapshot.entriesByRarity.values.flatten().associateBy { it.speciesId }
                // distinctBy keeps the first entry per species, so a species listed twice, once by
                // name and once by full id, keeps the first weight.
                GachaListConfig
                    .pokemonEntries(machine)
                    .mapNotNull { entry ->
                        resolveManualEntry(machine, entry, catalogEntries)
                    }.distinctBy { it.speciesId }
            } else {
                null
            }
        // Owned species are fetched here, once per play, and only on the Pokemon path.
        return GachaMachinePool(
            machine = machine,
            config = config,
            entriesByRarity = rarityEntries,
            ownedSpeciesIds = ownedSpeciesProvider.getOwnedSpecies(player),
            manualEntries = manualEntries,
        )
    }

    private fun resolveManualEntry(
        machine: GachaMachine,
        configuredEntry: GachaPokemonConfigEntry,
        catalogEntries: Map<class_2960, GachaSpeciesEntry>,
    ): GachaSpeciesEntry? {
        val speciesId = configuredEntry.id.trim().lowercase()
        // The id is tried as an identifier first, then as a name using the text after the first
        // colon. For example, 'mod:abc' is looked up as 'abc', and a bare 'abc' stays as is.
        val species =
            class_2960.method_12829(speciesId)?.let { PokemonSpecies.getByIdentifier(it) }
                ?: PokemonSpecies.getByName(speciesId.substringAfter(':'))
        if (species == null) {
            val warningKey = "${machine.id}:$speciesId"
            // Keyed by machine and normalized id, so each unknown species is logged once per
            // machine.
            if (invalidSpeciesWarnings.add(warningKey)) {
                MiniGamesArcade.LOGGER.warn("[gacha/${machine.id}.yml] Pokemon '${configuredEntry.id}' was not found; skipping")
            }
            return null
        }
        val identifier = species.resourceIdentifier
        // A species already in the catalog keeps its catalog rarity but takes the configured
        // weight. One not in the catalog defaults to COMMON. Either way the source becomes
        // MANUAL_LIST.
        return catalogEntries[identifier]?.copy(
            weight = configuredEntry.weight,
            source = GachaSpeciesSource.MANUAL_LIST,
        ) ?: GachaSpeciesEntry(
            speciesId = identifier,
            rarity = GachaRarity.COMMON,
            weight = configuredEntry.weight,
            source = GachaSpeciesSource.MANUAL_LIST,
        )
    }
}
