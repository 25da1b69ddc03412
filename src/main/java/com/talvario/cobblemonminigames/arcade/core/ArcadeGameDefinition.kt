/*
 * Links an ArcadeGame to an enabled check and an opener for a class_3222.
 */
package com.talvario.cobblemonminigames.arcade.core

import net.minecraft.class_3222

data class ArcadeGameDefinition(
    val game: ArcadeGame,
    val enabled: () -> Boolean,
    val open: (class_3222) -> Unit
)
