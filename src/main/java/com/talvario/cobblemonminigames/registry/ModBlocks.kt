/*
 * Declares all of the mod's blocks in one deferred register: a generic arcade block, one block per
 * DedicatedArcadeMachine entry, four gacha machines and one block per PinballTable entry. Blocks
 * built as ArcadeBlock also go into a private list that ModBlockEntities reads to bind the arcade
 * block entity type. Roulette and pinball blocks use their own classes and stay out of that list.
 * register() fills the lateinit fields, maps and list, so it must run before any of them or the
 * accessors are read.
 */
package com.talvario.cobblemonminigames.registry

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.machine.ArcadeBlock
import com.talvario.cobblemonminigames.arcade.machine.DedicatedArcadeMachine
import com.talvario.cobblemonminigames.arcade.machine.MachineLauncher
import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import com.talvario.cobblemonminigames.games.pinball.PinballBlock
import com.talvario.cobblemonminigames.games.pinball.PinballTable
import com.talvario.cobblemonminigames.games.roulette.RouletteTableBlock
import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_2248
import net.minecraft.class_2498
import net.minecraft.class_3619
import net.minecraft.class_4970
import net.minecraft.class_7924

object ModBlocks {
    /**
     * A LinkedHashMap keeps DedicatedArcadeMachine entry order, which ModItemGroups follows when
     * listing these blocks in the creative tab.
     */
    val dedicatedMachines: LinkedHashMap<DedicatedArcadeMachine, RegistrySupplier<class_2248>> = linkedMapOf()
    val pinballMachines: LinkedHashMap<PinballTable, RegistrySupplier<class_2248>> = linkedMapOf()
    val BLOCKS = DeferredRegister.create("cobblemonminigames", class_7924.field_41254)
    /**
     * Only registerMachine adds to this list, so roulette and pinball blocks never get the arcade
     * block entity type.
     */
    private val arcadeMachines = mutableListOf<RegistrySupplier<class_2248>>()

    lateinit var ARCADE_BLOCK: RegistrySupplier<class_2248>
    lateinit var BASIC_GACHA_MACHINE: RegistrySupplier<class_2248>
    lateinit var GREAT_GACHA_MACHINE: RegistrySupplier<class_2248>
    lateinit var ULTRA_GACHA_MACHINE: RegistrySupplier<class_2248>
    lateinit var MASTER_GACHA_MACHINE: RegistrySupplier<class_2248>

    fun register() {
        MiniGamesArcade.LOGGER.info("Registering blocks for cobblemonminigames")
        ARCADE_BLOCK = registerMachine("arcade_block", MachineLauncher.HOME)
        DedicatedArcadeMachine.entries.forEach { machine ->
            val block: RegistrySupplier<class_2248> = if (machine == DedicatedArcadeMachine.ROULETTE) {
                BLOCKS.register(machine.blockId) {
                    RouletteTableBlock(
                        class_4970.class_2251
                            .method_9637()
                            .method_22488()
                            .method_9632(1.5f)
                            .method_9626(class_2498.field_11547)
                            .method_50012(class_3619.field_15972)
                    )
                }!!
            } else {
                registerMachine(machine.blockId, MachineLauncher.game(machine.game))
            }
            // The map entry is the supplier, not the block, so readers must call get() after
            // registration has resolved.
            dedicatedMachines[machine] = block
        }
        BASIC_GACHA_MACHINE = registerGachaMachine(GachaMachine.BASIC)
        GREAT_GACHA_MACHINE = registerGachaMachine(GachaMachine.GREAT)
        ULTRA_GACHA_MACHINE = registerGachaMachine(GachaMachine.ULTRA)
        MASTER_GACHA_MACHINE = registerGachaMachine(GachaMachine.MASTER)
        PinballTable.entries.forEach { table ->
            pinballMachines[table] = BLOCKS.register(table.blockId) {
                PinballBlock(
                    class_4970.class_2251
                        .method_9637()
                        .method_22488()
                        .method_9632(2.5f)
                        .method_9626(class_2498.field_11533)
                        .method_50012(class_3619.field_15972),
                    table,
                )
            }
        }
        // The register call comes after every entry above is declared.
        BLOCKS.register()
    }

    /**
     * Resolves each collected supplier in registration order; before register() runs the list is
     * empty and so is the array.
     */
    fun registeredArcadeMachines(): Array<class_2248> = arcadeMachines.map { it.get() }.toTypedArray()

    /**
     * Reading the lateinit fields before register() assigns them throws
     * UninitializedPropertyAccessException.
     */
    fun registeredGachaMachines(): List<class_2248> =
        listOf(
            BASIC_GACHA_MACHINE.get(),
            GREAT_GACHA_MACHINE.get(),
            ULTRA_GACHA_MACHINE.get(),
            MASTER_GACHA_MACHINE.get(),
        )

    /**
     * The supplier is added to arcadeMachines as soon as it is declared, not when the block is
     * constructed.
     */
    private fun registerMachine(name: String, launcher: MachineLauncher): RegistrySupplier<class_2248> =
        BLOCKS
            .register<class_2248>(name) {
                ArcadeBlock(
                    class_4970.class_2251
                        .method_9637()
                        .method_22488()
                        .method_9632(1.5f)
                        .method_9626(class_2498.field_11547),
                    launcher
                )
            }
            .also(arcadeMachines::add)

    /**
     * Gacha blocks reuse the generic arcade path, so they share ArcadeBlock and the arcade block
     * entity type and differ only in their launcher.
     */
    private fun registerGachaMachine(machine: GachaMachine): RegistrySupplier<class_2248> =
        registerMachine(machine.blockId, MachineLauncher.gacha(machine))
}
