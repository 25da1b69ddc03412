/*
 * Maps the coin case's deposit and withdraw actions to and from their packet ids.
 */
package com.talvario.cobblemonminigames.arcade.economy

/**
 * id is what CoinCaseActionPacket carries.
 */
enum class CoinCaseAction(val id: Int) {
    DEPOSIT(0),
    WITHDRAW(1);

    companion object {
        /**
         * An id that matches no entry gives null.
         */
        fun byId(id: Int): CoinCaseAction? = entries.firstOrNull { it.id == id }
    }
}
