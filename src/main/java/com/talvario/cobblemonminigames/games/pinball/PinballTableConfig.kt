package com.talvario.cobblemonminigames.games.pinball

/**
 * One table's settings from the pinball section of config.yml; the defaults fill missing keys.
 */
data class PinballTableConfig(
    val enabled: Boolean = true,
    val coinToPlay: Int = 5,
    val timeSeconds: Int = 120,
    val prize: Int = 100,
)
