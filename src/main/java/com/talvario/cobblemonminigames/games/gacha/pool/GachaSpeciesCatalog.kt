/*
 * Keeps a per-rarity catalog of species drawn from Cobblemon's world spawn pool, published as a
 * snapshot that is replaced wholesale on each rebuild. register subscribes rebuild to the spawn
 * pool's observable and builds once right away, and each later emission triggers a full rebuild.
 * rebuild turns each Pokemon spawn detail into an entry and merges duplicates per species with
 * preferredEntry. It then groups the entries by rarity and swaps in a snapshot with a new, higher
 * version.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.games.gacha.GachaRarity
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.api.spawning.detail.SpawnPool
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

object GachaSpeciesCatalog {
    private val registered = AtomicBoolean()
    /**
     * Incremented on every rebuild, so each new snapshot carries a strictly higher version than
     * the last.
     */
    private val version = AtomicLong()

    /**
     * Volatile, so a snapshot swapped in by rebuild is visible to readers on other threads.
     */
    @Volatile
    var snapshot: GachaSpeciesCatalogSnapshot = GachaSpeciesCatalogSnapshot.EMPTY
        private set

    /**
     * Registers the Cobblemon observer exactly once and builds the first snapshot.
     */
    fun register() {
        // This is a cheap early exit. The compareAndSet below is what limits registration to one
        // caller when calls race.
        if (registered.get()) return
        val worldSpawnPool = CobblemonSpawnPools.WORLD_SPAWN_POOL
        if (registered.compareAndSet(false, true)) {
            // Subscribing before the first build means a pool change that arrives in between still
            // triggers a rebuild.
            worldSpawnPool.observable.subscribe(handler = ::rebuild)
            rebuild(worldSpawnPool)
        }
    }

    private fun rebuild(worldSpawnPool: SpawnPool) {
        // Keyed by species, so each species ends up with one entry and one rarity. merge calls
        // preferredEntry when a species recurs.
        val byId = linkedMapOf<class_2960, GachaSpeciesEntry>()
        for (entry in worldSpawnPool.details.asSequence().filterIsInstance<PokemonSpawnDetail>().mapNotNull(::fromSpawnDetail)) {
            byId.merge(entry.speciesId, entry, ::preferredEntry)
        }

        // Every rarity gets a key, even with an empty list. Lists are sorted by id string, so
        // their order does not depend on spawn pool order.
        val entriesByRarity =
            GachaRarity.entries.associateWith { rarity ->
                byId.values
                    .filter { it.rarity == rarity }
                    .sortedBy { it.speciesId.toString() }
            }

        snapshot =
            GachaSpeciesCatalogSnapshot(
                version = version.incrementAndGet(),
                entriesByRarity = entriesByRarity,
            )
        MiniGamesArcade.LOGGER.info(
            "Loaded ${snapshot.size} gacha species from Cobblemon's world spawn pool",
        )
    }

    internal fun fromSpawnDetail(detail: PokemonSpawnDetail): GachaSpeciesEntry? {
        // Details are skipped if the bucket name is not a rarity config key, the weight is not
        // finite and positive, or the species is missing or unresolved.
        val rarity = GachaRarity.fromConfigKey(detail.bucket.name) ?: return null
        val weight = detail.weight.toDouble()
        if (!weight.isFinite() || weight <= 0.0) return null

        val speciesName = detail.pokemon.species ?: return null
        val species = resolveSpecies(speciesName) ?: return null
        return GachaSpeciesEntry(
            speciesId = species.resourceIdentifier,
            rarity = rarity,
            weight = weight,
            source = GachaSpeciesSource.SPAWN_POOL,
        )
    }

    private fun resolveSpecies(value: String): Species? {
        val identifier = class_2960.method_12829(value)
        // Tries the parsed identifier first. Failing that, it looks up by name using method_12832
        // of the parsed identifier, or by the text after the first colon when parsing fails.
        return identifier?.let(PokemonSpecies::getByIdentifier)
            ?: PokemonSpecies.getByName(identifier?.method_12832() ?: value.substringAfter(':'))
    }

    /**
     * Keeps the entry with the higher weight; on equal weights, the one whose
     * rarity comes first.
     */
    internal fun preferredEntry(
        current: GachaSpeciesEntry,
        candidate: GachaSpeciesEntry,
    ): GachaSpeciesEntry =
        when {
            // For example, weights 3.0 and 8.0 keep the 8.0 entry regardless of rarity. Equal
            // weights of 5.0 keep the entry whose rarity has the lower ordinal.
            candidate.weight != current.weight -> if (candidate.weight > current.weight) candidate else current
            candidate.rarity.ordinal < current.rarity.ordinal -> candidate
            else -> current
        }
}
