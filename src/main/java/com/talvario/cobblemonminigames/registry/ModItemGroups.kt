/*
 * Registers one creative tab whose icon is the arcade block and whose entries list the arcade
 * block, dedicated machines, gacha machines, pinball tables and the two coin items, in that order.
 */
package com.talvario.cobblemonminigames.registry

import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_1761
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_7924

object ModItemGroups {
    val CREATIVE_TABS = DeferredRegister.create("cobblemonminigames", class_7924.field_44688)

    lateinit var ARCADE_ITEMS_GROUP: RegistrySupplier<class_1761>

    fun register() {
        // The icon and entry lambdas resolve suppliers only when the tab is built or shown, so
        // ModBlocks and ModItems must be registered by then.
        ARCADE_ITEMS_GROUP = CREATIVE_TABS.register("arcade_items") {
            class_1761.method_47307(null, -1)
                .method_47321(class_2561.method_43471("itemgroup.cobblemonminigames.arcade_items"))
                .method_47320 { class_1799(ModBlocks.ARCADE_BLOCK.get()) }
                .method_47317 { _, entries ->
                    entries.method_45421(ModBlocks.ARCADE_BLOCK.get())
                    // Dedicated machines and pinball tables appear in their enum order because
                    // both maps keep insertion order.
                    ModBlocks.dedicatedMachines.values.forEach { entries.method_45421(it.get()) }
                    ModBlocks.registeredGachaMachines().forEach(entries::method_45421)
                    ModBlocks.pinballMachines.values.forEach { entries.method_45421(it.get()) }
                    entries.method_45421(ModItems.ARCADE_COIN.get())
                    entries.method_45421(ModItems.ARCADE_COIN_CASE.get())
                }
                .method_47324()
        }

        CREATIVE_TABS.register()
    }
}
