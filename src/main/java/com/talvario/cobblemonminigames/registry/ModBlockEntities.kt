/*
 * Registers one block entity type whose factory creates ArcadeBlockEntity, attached to the blocks
 * that ModBlocks collected through its generic machine path.
 */
package com.talvario.cobblemonminigames.registry

import com.talvario.cobblemonminigames.arcade.machine.ArcadeBlockEntity
import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_2591
import net.minecraft.class_7924

object ModBlockEntities {
    val BLOCK_ENTITY_TYPES = DeferredRegister.create("cobblemonminigames", class_7924.field_41255)

    lateinit var ARCADE_BLOCK_ENTITY: RegistrySupplier<class_2591<ArcadeBlockEntity>>

    fun register() {
        // The builder runs only when the register resolves this entry, so ModBlocks.register must
        // already have filled its machine list and those blocks must resolve through get().
        ARCADE_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("arcade_block_entity") {
            class_2591.class_2592
                .method_20528({ pos, state -> ArcadeBlockEntity(pos, state) }, *ModBlocks.registeredArcadeMachines())
                .method_11034(null)
        }

        BLOCK_ENTITY_TYPES.register()
    }
}
