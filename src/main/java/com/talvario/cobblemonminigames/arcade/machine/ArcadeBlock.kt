/*
 * Defines the placeable cabinet block. It keeps a single horizontal facing property and turns its
 * front toward the player who placed it. It carries a block entity that holds no data. Any
 * right-click, with or without an item, is handed to its MachineLauncher, but only on the server.
 * Rotation and mirroring turn the stored facing along with the structure. The codec rebuilds the
 * block from its properties and reuses this instance's launcher, because the launcher is not part
 * of those properties.
 */
package com.talvario.cobblemonminigames.arcade.machine

import com.mojang.serialization.MapCodec
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1657
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2350
import net.minecraft.class_2415
import net.minecraft.class_2470
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2753
import net.minecraft.class_3222
import net.minecraft.class_3965
import net.minecraft.class_4970
import net.minecraft.class_9062

/**
 * A one-cell arcade cabinet that faces the player who placed it. Using it runs [launcher] for
 * that player.
 */
class ArcadeBlock(properties: class_4970.class_2251, val launcher: MachineLauncher) : class_2248(properties), class_2343 {

    /**
     * The default state faces north until placement picks a side.
     */
    init {
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043))
    }

    /**
     * New instances built by the codec get only properties from it, so each one captures this
     * block's launcher.
     */
    override fun method_53969(): MapCodec<out class_2248> = method_54094 { ArcadeBlock(it, launcher) }

    /**
     * FACING has to be added here, or neither the default state nor placement could set it.
     */
    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(FACING)
    }

    /**
     * This is the placer's horizontal facing reversed: a player looking north places a machine
     * that faces south, toward them.
     */
    override fun method_9605(context: class_1750): class_2680? =
        method_9564().method_11657(FACING, context.method_8042().method_10153())

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 = ArcadeBlockEntity(pos, state)

    /**
     * Empty-hand use launches the machine and always reports success.
     */
    override fun method_55766(state: class_2680, level: class_1937, pos: class_2338, player: class_1657, hit: class_3965): class_1269 {
        launch(player)
        return class_1269.field_5812
    }

    /**
     * Returning success keeps a held item's own use from running when the machine is clicked.
     */
    override fun method_55765(stack: class_1799, state: class_2680, level: class_1937, pos: class_2338, player: class_1657, hand: class_1268, hit: class_3965): class_9062 {
        launch(player)
        return class_9062.field_47728
    }

    /**
     * Only the server launches; on the client both use handlers still report success.
     */
    private fun launch(player: class_1657) {
        // The launcher's Boolean result is ignored, so the click counts as handled even when
        // nothing opened.
        if (player is class_3222) launcher.launch(player)
    }

    /**
     * The stored facing is rotated, so a machine inside a rotated structure turns with it.
     */
    override fun method_9598(state: class_2680, rotation: class_2470): class_2680 =
        state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)))

    /**
     * The mirror is turned into the rotation it implies for the current facing, and that rotation
     * goes through the rotate override above.
     */
    override fun method_9569(state: class_2680, mirror: class_2415): class_2680 =
        method_9598(state, mirror.method_10345(state.method_11654(FACING)))

    companion object {
        // This facing property holds horizontal directions only, so up and down are never stored.
        val FACING: class_2753 = class_2741.field_12481
    }
}
