/*
 * Chooses between two species sources, SPAWN_POOL and MANUAL_LIST, and declaration order fixes
 * their ordinals.
 */
package com.talvario.cobblemonminigames.games.gacha.pool

enum class GachaSpeciesSource {
    SPAWN_POOL,
    MANUAL_LIST,
}
