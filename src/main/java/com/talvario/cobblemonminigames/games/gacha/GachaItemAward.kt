/*
 * Turns a pool item entry into a prepared award and later gives it to a player. prepare copies the
 * entry's item, quantity and rarity. deliver hands the items over through ItemDelivery, then sends
 * a translated notice whose argument is the display name styled in the rarity's chatColor.
 */
package com.talvario.cobblemonminigames.games.gacha

import com.talvario.cobblemonminigames.arcade.reward.ItemDelivery
import com.talvario.cobblemonminigames.games.gacha.pool.GachaItemEntry
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_5250

object GachaItemAward {
    fun prepare(entry: GachaItemEntry): PreparedGachaItemAward =
        PreparedGachaItemAward(entry.item, entry.quantity, entry.rarity)

    fun deliver(player: class_3222, award: PreparedGachaItemAward) {
        ItemDelivery.give(player, award.item, award.quantity)
        // The notice is sent after ItemDelivery.give returns. A quantity of 1 shows just the name;
        // a quantity of 3 shows the name followed by " x3".
        player.method_7353(
            class_2561.method_43469("text.cobblemonminigames.gacha.item_obtained", displayName(class_1799(award.item), award.quantity).method_27692(award.rarity.chatColor)),
            false
        )
    }

    // Item name, suffixed with " xN" when more than one is awarded
    fun displayName(stack: class_1799, quantity: Int): class_5250 {
        val name = stack.method_7964().method_27661()
        return if (quantity > 1) name.method_27693(" x$quantity") else name
    }
}
