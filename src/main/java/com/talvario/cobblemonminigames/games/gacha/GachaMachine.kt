/*
 * Lists the four gacha machines with their config id and the rarities each can pay out, in the
 * order GachaMachineConfig.defaults pairs with its odds.
 */
package com.talvario.cobblemonminigames.games.gacha

import com.talvario.cobblemonminigames.games.gacha.GachaRarity.COMMON
import com.talvario.cobblemonminigames.games.gacha.GachaRarity.RARE
import com.talvario.cobblemonminigames.games.gacha.GachaRarity.ULTRA_RARE
import com.talvario.cobblemonminigames.games.gacha.GachaRarity.UNCOMMON

/**
 * The ordinal is sent over the network, so the order must stay BASIC, GREAT, ULTRA, MASTER.
 */
enum class GachaMachine(
    val id: String,
    val allowedRarities: Set<GachaRarity>
) {
    BASIC("basic", setOf(COMMON, UNCOMMON)),
    GREAT("great", setOf(COMMON, UNCOMMON, RARE)),
    ULTRA("ultra", setOf(UNCOMMON, RARE, ULTRA_RARE)),
    MASTER("master", setOf(RARE, ULTRA_RARE));

    /**
     * BASIC gives basic_gacha_machine.
     */
    val blockId: String get() = "${id}_gacha_machine"
}
