package com.talvario.cobblemonminigames.arcade.economy

import net.minecraft.class_1792

/** Physical Arcade Coin item. */
class ArcadeCoinItem(properties: class_1792.class_1793) : class_1792(properties)
