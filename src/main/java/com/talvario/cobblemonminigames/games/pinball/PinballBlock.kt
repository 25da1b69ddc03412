/*
 * Implements a pinball machine as four block positions in a two-wide, two-high square, all sharing
 * one facing and each holding a part number from 0 to 3. Part 0 is the origin. Placement checks
 * all four spots, then the server writes parts 1 to 3, while offset and origin convert between a
 * part and the origin's position. Removing any part on the server tears down the whole set, and
 * using any part launches the table for a server player.
 */
package com.talvario.cobblemonminigames.games.pinball

import com.talvario.cobblemonminigames.arcade.machine.MachineLauncher
import com.mojang.serialization.MapCodec

import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1922
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2415
import net.minecraft.class_2470
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2753
import net.minecraft.class_2758
import net.minecraft.class_3222
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4970
import net.minecraft.class_9062

/**
 * table is fixed for each block instance and is passed again when the codec rebuilds the block, so
 * every copy launches the same table.
 */
class PinballBlock(properties: class_4970.class_2251, val table: PinballTable) : class_2248(properties) {

    /**
     * The default state faces north with part 0, so the state returned from placement is always
     * the origin part.
     */
    init {
        method_9590(
            field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(PART, 0)
        )
    }

    override fun method_53969(): MapCodec<out class_2248> = method_54094 { PinballBlock(it, table) }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(FACING, PART)
    }

    // Bit 0 of the part steps along the facing, bit 1 steps one block up.
    private fun offset(origin: class_2338, facing: class_2350, part: Int): class_2338 {
        val lateral = part and 1
        val rise = part shr 1
        // Example: facing north from (0,64,0), part 1 lands on (0,64,-1), part 2 on (0,65,0) and
        // part 3 on (0,65,-1).
        return origin.method_10079(facing, lateral).method_10086(rise)
    }

    /**
     * Inverse of offset: it steps against the facing by bit 0 and down by bit 1, so part 3 at
     * (0,65,-1) facing north gives back (0,64,0).
     */
    private fun origin(pos: class_2338, state: class_2680): class_2338 {
        return pos.method_10079(
            state.method_11654(FACING).method_10153(),
            state.method_11654(PART) and 1
        ).method_10087(state.method_11654(PART) shr 1)
    }

    /**
     * Returns null, which cancels placement, if any of the four spots is above or below the height
     * limit, outside the world border, or holds a block this placement cannot replace. The facing
     * comes from the player's horizontal facing.
     */
    override fun method_9605(context: class_1750): class_2680? {
        val facing = context.method_8042()
        for (part in 0 until 4) {
            val pos = offset(context.method_8037(), facing, part)
            if (context.method_8045().method_31606(pos) ||
                !context.method_8045().method_8621().method_11952(pos) ||
                !context.method_8045().method_8320(pos).method_26166(context)
            ) return null
        }
        return method_9564().method_11657(FACING, facing)
    }

    override fun method_9567(
        level: class_1937,
        pos: class_2338,
        state: class_2680,
        placer: class_1309?,
        stack: class_1799,
    ) {
        // Only the server writes parts 1 to 3, each with the origin's facing. Flag 3 notifies
        // neighbours and also sends the change to clients.
        if (!level.field_9236) {
            for (part in 1 until 4) {
                val target = offset(pos, state.method_11654(FACING), part)
                level.method_8652(target, state.method_11657(PART, part), 3)
            }
        }
        super.method_9567(level, pos, state, placer, stack)
    }

    override fun method_9530(state: class_2680, level: class_1922, pos: class_2338, context: class_3726): class_265 {
        // Part 2, the block directly above the origin, gets a box 3 pixels tall; every other part
        // is a full cube.
        return if (state.method_11654(PART) == 2) {
            method_9541(0.0, 0.0, 0.0, 16.0, 3.0, 16.0)
        } else {
            method_9541(0.0, 0.0, 0.0, 16.0, 16.0, 16.0)
        }
    }

    override fun method_9576(level: class_1937, pos: class_2338, state: class_2680, player: class_1657): class_2680 {
        // In creative mode, breaking a non-origin part first sets the origin to air. The origin's
        // removal then clears the other parts, including this one, so this part's own check finds
        // no origin left to break with drops.
        if (!level.field_9236 && player.method_7337()) {
            val origin = origin(pos, state)
            if (origin != pos && level.method_8320(origin).method_27852(this)) {
                level.method_8652(origin, class_2246.field_10124.method_9564(), 3)
            }
        }
        return super.method_9576(level, pos, state, player)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun method_9536(state: class_2680, level: class_1937, pos: class_2338, newState: class_2680, isMoving: Boolean) {
        // Teardown runs only on the server, and only when the block turns into a different block,
        // so property changes within this block skip it.
        if (!newState.method_27852(this) && !level.field_9236) {
            val origin = origin(pos, state)
            if (state.method_11654(PART) == 0) {
                for (part in 1 until 4) {
                    val target = offset(origin, state.method_11654(FACING), part)
                    val partState = level.method_8320(target)
                    // Each neighbour must match both the facing and the expected part number, so
                    // an unrelated pinball block next to it is left alone.
                    if (partState.method_27852(this) &&
                        partState.method_11654(FACING) == state.method_11654(FACING) &&
                        partState.method_11654(PART) == part
                    ) {
                        level.method_8652(target, class_2246.field_10124.method_9564(), 3)
                    }
                }
            } else {
                val rootState = level.method_8320(origin)
                if (rootState.method_27852(this) &&
                    rootState.method_11654(PART) == 0 &&
                    rootState.method_11654(FACING) == state.method_11654(FACING)
                ) {
                    // A non-origin part breaks the origin with drops. The origin's own removal
                    // then clears the remaining parts through the branch above.
                    level.method_22352(origin, true)
                }
            }
        }
        super.method_9536(state, level, pos, newState, isMoving)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun method_55766(
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        player: class_1657,
        hit: class_3965,
    ): class_1269 {
        // Both use paths, with or without an item in hand, launch the same table.
        launch(player)
        return class_1269.field_5812
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun method_55765(
        stack: class_1799,
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        player: class_1657,
        hand: class_1268,
        hit: class_3965,
    ): class_9062 {
        launch(player)
        return class_9062.field_47728
    }

    private fun launch(player: class_1657) {
        // On the client side the player is never a server player, so nothing happens there.
        if (player is class_3222) {
            MachineLauncher.pinball(table).launch(player)
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun method_9598(state: class_2680, rotation: class_2470): class_2680 {
        // Only FACING rotates; PART keeps its number, and offset recomputes the positions from the
        // new facing.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)))
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun method_9569(state: class_2680, mirror: class_2415): class_2680 {
        // The mirror is turned into the rotation that matches the current facing, and that
        // rotation is then applied through method_9598.
        return method_9598(state, mirror.method_10345(state.method_11654(FACING)))
    }

    companion object {
        val FACING: class_2753 = class_2741.field_12481
        val PART: class_2758 = class_2758.method_11867("part", 0, 3)
    }
}
