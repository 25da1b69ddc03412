// Stand-in for Cobblemon 1.7 (SpawnBucket): a rarity group of spawns, known by name ("common", "uncommon", "rare", "ultra-rare").
package com.cobblemon.mod.common.api.spawning

/**
 * Cobblemon's buckets also carry a weight.
 */
class SpawnBucket(val name: String)
