/*
 * Declares the mod's items in a deferred register under the cobblemonminigames namespace: two coin
 * items, plus one block item for each arcade, gacha, pinball and dedicated machine block from
 * ModBlocks. register() fills the lateinit suppliers and queues each entry, and only then calls
 * ITEMS.register(), so ModBlocks' suppliers must already exist when it runs.
 */
package com.talvario.cobblemonminigames.registry

import com.talvario.cobblemonminigames.arcade.economy.ArcadeCoinCaseItem
import com.talvario.cobblemonminigames.arcade.economy.ArcadeCoinItem
import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_2248
import net.minecraft.class_7924

object ModItems {
    val ITEMS: DeferredRegister<class_1792> = DeferredRegister.create("cobblemonminigames", class_7924.field_41197)
    
    /**
     * Each lateinit supplier is assigned only inside register(); reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ARCADE_COIN: RegistrySupplier<class_1792>
    lateinit var ARCADE_COIN_CASE: RegistrySupplier<class_1792>
    lateinit var ARCADE_BLOCK_ITEM: RegistrySupplier<class_1747>
    lateinit var BASIC_GACHA_MACHINE_ITEM: RegistrySupplier<class_1747>
    lateinit var GREAT_GACHA_MACHINE_ITEM: RegistrySupplier<class_1747>
    lateinit var ULTRA_GACHA_MACHINE_ITEM: RegistrySupplier<class_1747>
    lateinit var MASTER_GACHA_MACHINE_ITEM: RegistrySupplier<class_1747>
    
    fun register() {
        ARCADE_COIN = ITEMS.register("arcade_coin") {
            ArcadeCoinItem(class_1792.class_1793())
        }

        ARCADE_COIN_CASE = ITEMS.register("arcade_coin_case") {
            ArcadeCoinCaseItem(class_1792.class_1793().method_7889(1))
        }
        
        ARCADE_BLOCK_ITEM = registerBlockItem("arcade_block", ModBlocks.ARCADE_BLOCK)
        BASIC_GACHA_MACHINE_ITEM = registerBlockItem("basic_gacha_machine", ModBlocks.BASIC_GACHA_MACHINE)
        GREAT_GACHA_MACHINE_ITEM = registerBlockItem("great_gacha_machine", ModBlocks.GREAT_GACHA_MACHINE)
        ULTRA_GACHA_MACHINE_ITEM = registerBlockItem("ultra_gacha_machine", ModBlocks.ULTRA_GACHA_MACHINE)
        MASTER_GACHA_MACHINE_ITEM = registerBlockItem("master_gacha_machine", ModBlocks.MASTER_GACHA_MACHINE)
        // Pinball and dedicated machine items go into ITEMS without a field of their own; each
        // table's or machine's blockId doubles as the item name.
        ModBlocks.pinballMachines.forEach { (table, block) ->
            registerBlockItem(table.blockId, block)
        }
        ModBlocks.dedicatedMachines.forEach { (machine, block) ->
            registerBlockItem(machine.blockId, block)
        }
        
        ITEMS.register()
    }

    private fun registerBlockItem(name: String, block: RegistrySupplier<class_2248>): RegistrySupplier<class_1747> {
        return ITEMS.register(name) {
            // block.get() sits inside the supplier lambda, so the block is resolved when the item
            // is built, not when registerBlockItem is called.
            class_1747(block.get(), class_1792.class_1793())
        }
    }
}
