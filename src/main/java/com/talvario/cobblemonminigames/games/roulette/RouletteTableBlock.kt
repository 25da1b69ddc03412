/*
 * Defines a table block that spans two neighbouring cells, both holding the same FACING and told
 * apart by PART. Placement checks both cells, and the server writes the part-1 cell afterwards;
 * offset and origin convert between the two cells. Removing either cell clears or breaks the other
 * on the server, rotation and mirroring keep the pair linked, and using any cell launches roulette
 * for server-side players.
 */
package com.talvario.cobblemonminigames.games.roulette

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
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
import net.minecraft.class_259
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
 * A two-wide roulette table. Part 0 is the origin cell, part 1 is the cell
 * one block clockwise of the facing direction. Using either part opens the
 * roulette game, and breaking one half removes the other.
 */
class RouletteTableBlock(properties: class_4970.class_2251) : class_2248(properties) {

    /**
     * Defaults to a north-facing origin cell; placement only changes FACING, so the placed cell
     * keeps PART 0.
     */
    init {
        method_9590(
            field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(PART, 0)
        )
    }

    override fun method_53969(): MapCodec<out class_2248> = method_54094(::RouletteTableBlock)

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(FACING, PART)
    }

    /** Position of the given part, stepping clockwise from the facing direction. */
    private fun offset(pos: class_2338, facing: class_2350, part: Int): class_2338 {
        return pos.method_10079(facing.method_10170(), part)
    }

    /**
     * Inverse of offset: steps counterclockwise by the stored part. For example, a part-1 cell of
     * a north-facing table at x=5 gives an origin at x=4, and a part-0 cell returns its own
     * position.
     */
    private fun origin(pos: class_2338, state: class_2680): class_2338 {
        val facing = state.method_11654(FACING).method_10160()
        return pos.method_10079(facing, state.method_11654(PART))
    }

    override fun method_9605(context: class_1750): class_2680? {
        // The table faces back toward the placing player.
        val facing = context.method_8042().method_10153()
        // both the origin and the second part cell must be in-range and replaceable.
        for (part in 0..1) {
            val offset = offset(context.method_8037(), facing, part)
            // Placement fails if either cell is above or below the build height, outside the world
            // border, or holds a block this placement cannot replace; a null state cancels the
            // placement.
            if (context.method_8045().method_31606(offset) ||
                !context.method_8045().method_8621().method_11952(offset) ||
                !context.method_8045().method_8320(offset).method_26166(context)
            ) return null
        }
        return method_9564().method_11657(FACING, facing)
    }

    override fun method_9567(level: class_1937, pos: class_2338, state: class_2680, placer: class_1309?, stack: class_1799) {
        // Only the server writes the second cell; flag 3 triggers a block update and sends the
        // change to clients.
        if (!level.field_9236) {
            val facing = state.method_11654(FACING)
            level.method_8652(offset(pos, facing, 1), state.method_11657(PART, 1), 3)
        }
        super.method_9567(level, pos, state, placer, stack)
    }

    override fun method_9530(state: class_2680, level: class_1922, pos: class_2338, context: class_3726): class_265 {
        return class_259.method_1077()
    }

    override fun method_9576(level: class_1937, pos: class_2338, state: class_2680, player: class_1657): class_2680 {
        if (!level.field_9236 && player.method_7337()) {
            // in creative, clear the origin half directly so it drops nothing.
            val part = state.method_11654(PART)
            // Clearing the origin first matters: when the part-1 cell is then replaced,
            // method_9536 finds no matching origin and so does not break it with drops.
            if (part == 1) {
                val originPos = origin(pos, state)
                val originState = level.method_8320(originPos)
                if (matches(originState, state, 0)) {
                    level.method_8652(originPos, class_2246.field_10124.method_9564(), 3)
                }
            }
        }
        return super.method_9576(level, pos, state, player)
    }

    /**
     * True when other is this block with the given part and the same facing as state, meaning it
     * is the expected partner cell.
     */
    private fun matches(other: class_2680, state: class_2680, part: Int): Boolean {
        return other.method_27852(this) && other.method_11654(PART) == part &&
            other.method_11654(FACING) == state.method_11654(FACING)
    }

    override fun method_9536(state: class_2680, level: class_1937, pos: class_2338, newState: class_2680, movedByPiston: Boolean) {
        // Replacing a cell with the same block, as when FACING or PART changes in place, does not
        // tear the table down. The matches checks keep an unrelated block that now sits in the
        // partner cell from being removed.
        if (!newState.method_27852(this) && !level.field_9236) {
            val originPos = origin(pos, state)
            if (state.method_11654(PART) == 0) {
                // Removing the origin sets part 1 to air, without breaking it.
                val otherPos = offset(originPos, state.method_11654(FACING), 1)
                val other = level.method_8320(otherPos)
                if (matches(other, state, 1)) {
                    level.method_8652(otherPos, class_2246.field_10124.method_9564(), 3)
                }
            } else {
                val originState = level.method_8320(originPos)
                if (matches(originState, state, 0)) {
                    // drop=true drops an item for the origin part.
                    level.method_22352(originPos, true)
                }
            }
        }
        super.method_9536(state, level, pos, newState, movedByPiston)
    }

    override fun method_55766(state: class_2680, level: class_1937, pos: class_2338, player: class_1657, hit: class_3965): class_1269 {
        // Runs on both client and server; launch acts only for server players.
        launch(player)
        return class_1269.field_5812
    }

    override fun method_55765(stack: class_1799, state: class_2680, level: class_1937, pos: class_2338, player: class_1657, hand: class_1268, hit: class_3965): class_9062 {
        launch(player)
        return class_9062.field_47728
    }

    private fun launch(player: class_1657) {
        if (player is class_3222) MachineLauncher.game(ArcadeGame.ROULETTE).launch(player)
    }

    override fun method_9598(state: class_2680, rotation: class_2470): class_2680 {
        // Only FACING turns; PART stays because offset is relative to the facing, so the partner
        // cell turns with it.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)))
    }

    override fun method_9569(state: class_2680, mirror: class_2415): class_2680 {
        val rotated = method_9598(state, mirror.method_10345(state.method_11654(FACING)))
        // A real mirror reverses which side is clockwise, so the parts swap to keep origin leading
        // each cell to its partner; with no mirror, the state only goes through the rotation.
        return if (mirror == class_2415.field_11302) rotated else rotated.method_11657(PART, 1 - state.method_11654(PART))
    }

    companion object {
        val FACING: class_2753 = class_2741.field_12481
        /**
         * Selects which cell a state is: 0 for the origin, 1 for its clockwise neighbour.
         */
        val PART: class_2758 = class_2758.method_11867("part", 0, 1)
    }
}
