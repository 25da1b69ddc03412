/*
 * Fixed list of arcade games, each tied to a packet id and to one bit in an enabled-games mask.
 */
package com.talvario.cobblemonminigames.arcade.core

/**
 * networkId travels in packets and sets the bit in the enabled-games mask, so each id is fixed and
 * stays below 31.
 */
enum class ArcadeGame(val networkId: Int) {
    ROULETTE(0),
    SLOT_MACHINE(1),
    BLOCK_STACKER(2),
    SNAKE(3),
    FLAPPY_BIRD(4),
    DERBY(5),
    VOLTORB_FLIP(6),
    SHOP(7),
    BLACKJACK(8),
    GACHA(9),
    PINBALL_MEOWTH(10),
    PINBALL_DIGLETT(11),
    PINBALL_SEEL(12),
    PINBALL_GENGAR(13);

    /**
     * For example, DERBY with id 5 gives 1 shl 5 = 32.
     */
    val bitMask: Int get() = 1 shl networkId

    fun isIncludedIn(mask: Int): Boolean = mask and bitMask != 0

    companion object {
        /**
         * An id that matches no entry gives null.
         */
        fun fromNetworkId(id: Int): ArcadeGame? = entries.firstOrNull { it.networkId == id }
    }
}
