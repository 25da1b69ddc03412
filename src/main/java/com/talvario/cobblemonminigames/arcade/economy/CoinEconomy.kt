/*
 * Keeps a player's arcade coin balance in two forms: loose coin items, and a count stored inside
 * each coin case item under COIN_CASE_KEY, with each case holding at most MAX_COINS. Counting adds
 * both forms together. Spending and granting go through the cases first and then the loose coins.
 * Deposits and withdrawals move coins between the two forms. Each public method that changes
 * stacks finishes by calling method_5431 on player.method_31548().
 */
package com.talvario.cobblemonminigames.arcade.economy

import com.talvario.cobblemonminigames.arcade.reward.ItemDelivery
import com.talvario.cobblemonminigames.registry.ModItems
import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.class_9279
import net.minecraft.class_9334
import kotlin.math.roundToInt

object CoinEconomy {
    /**
     * This caps each coin case and each single payout, and it fits in an Int. Totals are Long
     * because the sum across several cases can go past the Int range.
     */
    const val MAX_COINS = 999_999_999
    private const val COIN_CASE_KEY = "ArcadeCoins"

    /**
     * Returns 0 for nonpositive points, for a nonpositive multiplier, or for a NaN or infinite
     * multiplier. Otherwise the product is capped at MAX_COINS and then rounded to the nearest
     * whole number. For example, 150 × 1.5 = 225.0 gives 225, and 10 × 0.04 = 0.4 gives 0.
     */
    fun scorePayout(points: Int, multiplier: Double): Int {
        if (points <= 0 || multiplier <= 0.0 || !multiplier.isFinite()) {
            return 0
        }
        return (points * multiplier).coerceAtMost(MAX_COINS.toDouble()).roundToInt()
    }

    fun countArcadeCoins(player: class_3222): Long {
        return totalArcadeCoins(player)
    }

    fun countPhysicalArcadeCoins(player: class_3222): Long {
        return totalPhysicalArcadeCoins(player)
    }

    fun countStoredArcadeCoins(player: class_3222): Long {
        return totalStoredArcadeCoins(player)
    }

    fun consumeArcadeCoins(player: class_3222, amount: Int): Boolean {
        return consumeArcadeCoins(player, amount.toLong())
    }

    /**
     * Spending is all-or-nothing: the balance is checked before any stack changes. Coin cases are
     * then drained first, in slot order, and loose coin items cover whatever is left. A
     * nonpositive amount succeeds without touching anything.
     */
    fun consumeArcadeCoins(player: class_3222, amount: Long): Boolean {
        if (amount <= 0) {
            return true
        }
        if (countArcadeCoins(player) < amount) {
            return false
        }

        var remaining = amount
        coinCaseStacks(player).forEach { stack ->
            if (remaining <= 0) {
                return@forEach
            }
            if (isCoinCase(stack)) {
                val stored = countStoredCoins(stack)
                // stored is at most MAX_COINS, so the Int conversion cannot overflow even when
                // remaining is a large Long.
                val taken = minOf(stored.toLong(), remaining).toInt()
                setStoredCoins(stack, stored - taken)
                remaining -= taken
            }
        }

        val coinItem = ModItems.ARCADE_COIN.get()
        if (remaining > 0) {
            physicalCoinStacks(player).forEach { stack ->
                if (remaining <= 0) {
                    return@forEach
                }
                // physicalCoinStacks yields every stack in both lists, so this item check is what
                // picks out the loose coins.
                if (stack.method_7909() == coinItem && !stack.method_7960()) {
                    val taken = minOf(stack.method_7947().toLong(), remaining).toInt()
                    stack.method_7934(taken)
                    remaining -= taken
                }
            }
        }
        player.method_31548().method_5431()
        return remaining == 0L
    }

    fun giveArcadeCoins(player: class_3222, amount: Int) {
        giveArcadeCoins(player, amount.toLong())
    }

    /**
     * Fills coin cases up to MAX_COINS each, in slot order, and hands any remainder to
     * ItemDelivery.give as coin items. Nonpositive amounts do nothing. For example, if one case
     * holds 999_999_990 and the amount is 25, the case takes 9 and 16 coins go out as items.
     */
    fun giveArcadeCoins(player: class_3222, amount: Long) {
        if (amount <= 0) {
            return
        }

        var remaining = amount
        coinCaseStacks(player).forEach { stack ->
            if (remaining <= 0) {
                return@forEach
            }
            if (isCoinCase(stack)) {
                remaining -= addStoredCoins(stack, remaining)
            }
        }

        ItemDelivery.give(player, ModItems.ARCADE_COIN.get(), remaining)
        player.method_31548().method_5431()
    }

    /**
     * Adds [amount] coins only when coin cases and free inventory space can hold the whole payout.
     * Leaves inventory untouched when there is no room.
     */
    fun tryGiveArcadeCoins(player: class_3222, amount: Long): CoinGrantResult {
        if (amount <= 0) return CoinGrantResult.SUCCESS

        val coinCases = coinCaseStacks(player).filter { isCoinCase(it) }.toList()
        // This is the room left in every case, summed as a Long because several nearly empty cases
        // can exceed the Int range.
        val caseCapacity = coinCases.sumOf { (MAX_COINS - countStoredCoins(it)).toLong() }
        val physicalCapacity = freePhysicalCoinCapacity(player).toLong()
        val totalCapacity = caseCapacity + physicalCapacity

        // With no coin case, the result is NEEDS_COIN_CASE even when the shortfall is really loose
        // space. For example, one case with 999 room plus 128 coins of free slot room gives 1127,
        // so a grant of 2000 returns NEEDS_COIN_CASE_OR_INVENTORY_SPACE.
        if (totalCapacity < amount) {
            return if (coinCases.isEmpty()) {
                CoinGrantResult.NEEDS_COIN_CASE
            } else {
                CoinGrantResult.NEEDS_COIN_CASE_OR_INVENTORY_SPACE
            }
        }

        giveArcadeCoins(player, amount)
        return CoinGrantResult.SUCCESS
    }

    /**
     * Moves loose coins into coin cases and returns how many moved. The request is capped at the
     * loose count, and the cases take what they can. Only that accepted amount is then removed
     * from the loose stacks, so coins are not lost when the cases are full. For example, a request
     * of 500 with 300 loose coins and 100 case room deposits 100.
     */
    fun depositCoins(player: class_3222, requestedAmount: Int): Int {
        val amount = minOf(requestedAmount.toLong(), countPhysicalArcadeCoins(player)).toInt()
        if (amount <= 0) {
            return 0
        }

        var remainingToStore = amount
        coinCaseStacks(player).forEach { stack ->
            if (remainingToStore <= 0) {
                return@forEach
            }
            if (isCoinCase(stack)) {
                remainingToStore -= addStoredCoins(stack, remainingToStore.toLong()).toInt()
            }
        }

        val accepted = amount - remainingToStore
        // When there is no case, or every case is full, no loose coins are removed.
        if (accepted <= 0) {
            return 0
        }

        val coinItem = ModItems.ARCADE_COIN.get()
        var remaining = accepted
        physicalCoinStacks(player).forEach { stack ->
            if (remaining <= 0) {
                return@forEach
            }
            if (stack.method_7909() == coinItem && !stack.method_7960()) {
                val taken = minOf(stack.method_7947(), remaining)
                stack.method_7934(taken)
                remaining -= taken
            }
        }
        player.method_31548().method_5431()
        return accepted - remaining
    }

    /**
     * Turns stored coins back into items. The amount is capped by the request, by the stored
     * total, and by the free room that freePhysicalCoinCapacity reports. For example, a request of
     * 1000 with 5000 stored and room for 640 withdraws 640.
     */
    fun withdrawCoins(player: class_3222, requestedAmount: Int): Int {
        val amount = minOf(
            requestedAmount.toLong(),
            countStoredArcadeCoins(player),
        ).toInt().coerceAtMost(freePhysicalCoinCapacity(player))
        if (amount <= 0) {
            return 0
        }

        var remaining = amount
        coinCaseStacks(player).forEach { stack ->
            if (remaining <= 0) {
                return@forEach
            }
            if (isCoinCase(stack)) {
                val stored = countStoredCoins(stack)
                val taken = minOf(stored, remaining)
                setStoredCoins(stack, stored - taken)
                remaining -= taken
            }
        }

        val withdrawn = amount - remaining
        ItemDelivery.give(player, ModItems.ARCADE_COIN.get(), withdrawn)
        player.method_31548().method_5431()
        return withdrawn
    }

    /**
     * Reads the Int under COIN_CASE_KEY from the tag of component class_9334.field_49628, with
     * class_9279.field_49302 used when the component is absent. Stored values outside 0..MAX_COINS
     * are clamped, and stacks that are not coin cases count as 0.
     */
    fun countStoredCoins(stack: class_1799): Int {
        if (!isCoinCase(stack)) {
            return 0
        }
        val data = stack.method_57825(class_9334.field_49628, class_9279.field_49302)
        return data.method_57461().method_10550(COIN_CASE_KEY).coerceIn(0, MAX_COINS)
    }

    private fun setStoredCoins(stack: class_1799, amount: Int) {
        if (!isCoinCase(stack)) {
            return
        }
        // The tag is edited and then written back with method_57379, which puts the new count on
        // the stack. The amount is clamped to the same range that reads use.
        val tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461()
        tag.method_10569(COIN_CASE_KEY, amount.coerceIn(0, MAX_COINS))
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
    }

    private fun addStoredCoins(stack: class_1799, amount: Long): Long {
        val current = countStoredCoins(stack)
        // accepted is the smaller of the offer and the case's room. For example, a current count
        // of 999_999_990 and an amount of 25 gives 9. The value fits an Int because the room is at
        // most MAX_COINS.
        val accepted = minOf(amount, (MAX_COINS - current).toLong())
        if (accepted > 0) {
            setStoredCoins(stack, current + accepted.toInt())
        }
        return accepted
    }

    /**
     * Looks only at field_7547, not field_7544. An empty slot adds a full stack. A slot whose
     * stack matches a plain coin stack under method_31577 adds its remaining room, and any other
     * slot adds 0. For example, with maxStack 64, one empty slot and one stack of 50 coins give 64
     * + 14 = 78.
     */
    private fun freePhysicalCoinCapacity(player: class_3222): Int {
        val coinItem = ModItems.ARCADE_COIN.get()
        val coinTemplate = class_1799(coinItem)
        val maxStack = coinItem.method_7882()
        return player.method_31548().field_7547.sumOf { stack ->
            when {
                stack.method_7960() -> maxStack
                class_1799.method_31577(stack, coinTemplate) -> maxStack - stack.method_7947()
                else -> 0
            }
        }.coerceAtMost(MAX_COINS)
    }

    private fun totalArcadeCoins(player: class_3222): Long {
        return totalPhysicalArcadeCoins(player) + totalStoredArcadeCoins(player)
    }

    private fun totalPhysicalArcadeCoins(player: class_3222): Long {
        val coinItem = ModItems.ARCADE_COIN.get()
        return physicalCoinStacks(player)
            .sumOf { stack ->
                if (stack.method_7909() == coinItem) {
                    stack.method_7947().toLong()
                } else {
                    0L
                }
            }
    }

    private fun totalStoredArcadeCoins(player: class_3222): Long {
        return coinCaseStacks(player)
            .sumOf { stack -> countStoredCoins(stack).toLong() }
    }

    /**
     * Both stack helpers lazily walk the same two lists, field_7547 and then field_7544. Callers
     * filter the results with isCoinCase or with the coin item check.
     */
    private fun coinCaseStacks(player: class_3222): Iterable<class_1799> {
        return (player.method_31548().field_7547.asSequence() + player.method_31548().field_7544.asSequence())
            .asIterable()
    }

    private fun physicalCoinStacks(player: class_3222): Iterable<class_1799> {
        return (player.method_31548().field_7547.asSequence() + player.method_31548().field_7544.asSequence())
            .asIterable()
    }

    private fun isCoinCase(stack: class_1799): Boolean {
        return !stack.method_7960() && stack.method_7909() == ModItems.ARCADE_COIN_CASE.get()
    }
}
