/*
 * Ranks gacha rewards and ties each tier to the key used in config and the chat color used when
 * announcing it.
 */
package com.talvario.cobblemonminigames.games.gacha

import net.minecraft.class_124

enum class GachaRarity(
    val configKey: String,
    val chatColor: class_124
) {
    COMMON(
        configKey = "common",
        chatColor = class_124.field_1068
    ),
    UNCOMMON(
        configKey = "uncommon",
        chatColor = class_124.field_1060
    ),
    RARE(
        configKey = "rare",
        chatColor = class_124.field_1075
    ),
    ULTRA_RARE(
        configKey = "ultra-rare",
        chatColor = class_124.field_1076
    );

    companion object {
        fun fromConfigKey(value: String): GachaRarity? {
            // Normalizing lets " Ultra_Rare ", "ultra rare" and "ULTRA-RARE" all map to
            // ULTRA_RARE. A key matching no tier returns null.
            val normalized = value.trim().lowercase().replace('_', '-').replace(' ', '-')
            return entries.firstOrNull { it.configKey == normalized }
        }
    }
}
