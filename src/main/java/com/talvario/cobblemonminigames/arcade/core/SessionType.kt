package com.talvario.cobblemonminigames.arcade.core

/**
 * Key for one kind of session. Not a data class: two types with equal factories are still two
 * keys, so PinballController can hold one per table.
 */
class SessionType<T : Session>(val factory: () -> T)
