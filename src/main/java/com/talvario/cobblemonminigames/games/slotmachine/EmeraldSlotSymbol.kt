/*
 * Defines the reel symbols with their three-of-a-kind pay and maps strip ids back to symbols.
 * Strip ids are declaration positions, so reordering the entries changes what every strip shows.
 */
package com.talvario.cobblemonminigames.games.slotmachine

/**
 * The seven reel symbols of the Emerald Game Corner machine. The ordinal is the id written on the
 * reel strips. pay is what three of a kind on a played line pay, in bet units.
 */
enum class EmeraldSlotSymbol(val pay: Int) {
    /**
     * Three of one seven pay 300; SlotMachineController pays a mix of both sevens less.
     */
    SEVEN_RED(300),
    SEVEN_BLUE(300),
    AZURILL(12),
    LOTAD(6),
    CHERRY(2),
    POWER(3),
    // Three replays pay nothing but give a free spin.
    REPLAY(0);

    /** Texture name under reel_symbols_cropped/. */
    val fileName: String get() = name.lowercase()

    /**
     * Each strip holds 21 ids, and positions wrap modulo that length, so at rest on 20 the bottom
     * row shows strip[2].
     */
    companion object {
        /**
         * The three reel strips, read by the server to score a spin and by the screen to draw it.
         * At rest on position p a reel shows strip[p+1] on top, strip[p+2] in the middle and
         * strip[p+3] at the bottom.
         */
        val REEL_STRIPS = arrayOf(
            intArrayOf(0, 4, 2, 6, 5, 3, 1, 3, 4, 5, 6, 2, 0, 5, 3, 6, 2, 1, 5, 3, 6),
            intArrayOf(0, 4, 6, 3, 2, 4, 6, 5, 5, 3, 1, 3, 6, 4, 2, 3, 6, 4, 3, 6, 4),
            intArrayOf(0, 5, 1, 6, 3, 2, 6, 3, 5, 2, 6, 3, 2, 5, 6, 3, 2, 5, 6, 3, 4),
        )

        /** An id off the enum shows as a cherry, as the screen does for missing reel data. */
        fun fromId(id: Int): EmeraldSlotSymbol = entries.getOrElse(id) { CHERRY }
    }
}
