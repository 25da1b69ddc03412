/*
 * Rarity tiers for shop rewards, each pairing the name sent in packets with a chat color and a
 * reward sound.
 */
package com.talvario.cobblemonminigames.shop.model

import com.talvario.cobblemonminigames.registry.ModSounds
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_124
import net.minecraft.class_3414

enum class RewardRarity(
    val rarityName: String,
    val chatColor: class_124,
    private val soundProvider: () -> RegistrySupplier<class_3414>
) {
    COMMON("common", class_124.field_1080, { ModSounds.COMMON_REWARD }),
    UNCOMMON("uncommon", class_124.field_1060, { ModSounds.UNCOMMON_REWARD }),
    RARE("rare", class_124.field_1075, { ModSounds.RARE_REWARD }),
    ULTRA_RARE("ultra-rare", class_124.field_1076, { ModSounds.ULTRA_RARE_REWARD });

    /**
     * The lambda runs on each access, so ModSounds is read only when a sound is requested, not
     * when the constants are built.
     */
    val sound: RegistrySupplier<class_3414> get() = soundProvider()
}
