package com.talvario.cobblemonminigames.arcade.machine

import com.talvario.cobblemonminigames.registry.ModBlockEntities
import net.minecraft.class_2338
import net.minecraft.class_2586
import net.minecraft.class_2680

/**
 * Marker block entity of the blocks built by ModBlocks.registerMachine; it holds no data.
 */
class ArcadeBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(ModBlockEntities.ARCADE_BLOCK_ENTITY.get(), pos, state)
