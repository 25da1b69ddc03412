/*
 * Hands reward items to a player in stack-sized pieces, putting each piece into the inventory or
 * dropping it at the player.
 */
package com.talvario.cobblemonminigames.arcade.reward

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_3222

object ItemDelivery {
    fun give(player: class_3222, item: class_1792, quantity: Int) {
        // The quantity is widened to Long so that both overloads share a single loop.
        give(player, item, quantity.toLong())
    }

    /**
     * Splits [quantity] into max-size stacks. Whatever insertion cannot take is dropped at the
     * player.
     */
    fun give(player: class_3222, item: class_1792, quantity: Long) {
        val maxStack = item.method_7882()
        var remaining = quantity
        // A quantity of zero or below gives nothing.
        while (remaining > 0L) {
            // Example: 130 of an item that stacks to 64 is given as 64, then 64, then 2.
            val stackSize = minOf(remaining, maxStack.toLong()).toInt()
            val stack = class_1799(item, stackSize)
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false)
            }
            remaining -= stackSize
        }
    }
}
