/*
 * Makes the coin case item open the arcade coin case. On use, only the server side with a server
 * player hands off to CoinCaseController, and either side returns the held stack untouched as the
 * result.
 */
package com.talvario.cobblemonminigames.arcade.economy

import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1657
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_3222

class ArcadeCoinCaseItem(properties: class_1792.class_1793) : class_1792(properties) {
    override fun method_7836(level: class_1937, player: class_1657, usedHand: class_1268): class_1271<class_1799> {
        val stack = player.method_5998(usedHand)
        if (!level.field_9236 && player is class_3222) {
            // Activates the coin case session and sends the current balances to the player.
            CoinCaseController.open(player)
        }
        return class_1271.method_29237(stack, level.field_9236)
    }
}
