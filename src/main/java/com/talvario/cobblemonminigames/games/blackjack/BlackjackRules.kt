/*
 * Scores blackjack hands of int-encoded cards. value() counts aces high and then lowers them one
 * at a time to avoid a bust. isBlackjack accepts only a two-card 21.
 */
package com.talvario.cobblemonminigames.games.blackjack

/**
 * A card is 0..51 with rank = card % 13: ranks 0..8 are 2..10, 9..11 the face cards worth 10,
 * and 12 the ace.
 */
object BlackjackRules {
    data class HandValue(val total: Int)

    /** Aces count 11 each, and one at a time drops to 1 while the total is over 21. */
    fun value(cards: List<Int>): HandValue {
        var total = 0
        var elevenAces = 0
        for (card in cards) {
            val rank = card % 13
            total += when {
                rank == ACE -> 11.also { elevenAces++ }
                // rank 8, the ten, and the face cards all land here; the ace was caught above.
                rank >= 8 -> 10
                else -> rank + 2
            }
        }
        /**
         * Example: A, A, 9 starts at 31 and becomes 21 after one ace drops to 1.
         */
        while (total > 21 && elevenAces > 0) {
            total -= 10
            elevenAces--
        }
        return HandValue(total)
    }

    fun isBlackjack(cards: List<Int>): Boolean = cards.size == 2 && value(cards).total == 21

    private const val ACE = 12
}
