// Stand-in for Minecraft 1.21.1 (class_3218 = ServerWorld): the server world, with stand-in extras for place/use/break/use-item.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public void method_29959(long timeOfDay) { this.timeOfDay = timeOfDay; }

    /** Stand-in extra: places `block` at pos (clicked from above) like its BlockItem would; false when refused. */
    public boolean standinPlaceBlock(class_3222 player, class_2248 block, class_2338 pos) {
        return place(player, new class_1799(block), block, hit(pos));
    }

    /** Stand-in extra: right-click on pos: onUseWithItem with the main-hand stack, then onUse, then the held
     * block item places itself. */
    public class_1269 standinUseBlock(class_3222 player, class_2338 pos) {
        class_1799 stack = player.method_5998(class_1268.field_5808);
        class_2680 state = method_8320(pos);
        class_3965 hit = hit(pos);
        // Sneaking never skips the block's handlers here, unlike Minecraft, where a sneaking
        // player holding an item goes straight to the item.
        class_9062 withItem = state.method_26204().method_55765(stack, state, this, pos, player, class_1268.field_5808, hit);
        if (withItem.method_55644()) return withItem.method_55645();
        if (withItem == class_9062.field_47731) {
            class_1269 result = state.method_26204().method_55766(state, this, pos, player, hit);
            if (result.method_23665()) return result;
        }
        if (stack.method_7909() instanceof class_1747 blockItem && place(player, stack, blockItem.method_7711(), hit)) {
            if (!player.method_7337()) stack.method_7934(1);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /** Stand-in extra: Item.use with the main hand; the returned stack replaces the held one. */
    public class_1271<class_1799> standinUseItem(class_3222 player) {
        class_1799 stack = player.method_5998(class_1268.field_5808);
        class_1271<class_1799> result = stack.method_7909().method_7836(this, player, class_1268.field_5808);
        if (result.method_5466() != stack) player.method_31548().standinSetMainHand(result.method_5466());
        return result;
    }

    /** Stand-in extra: a player breaking the block at pos: onBreak, then removal (no drop in creative). */
    public boolean standinBreakBlock(class_3222 player, class_2338 pos) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        state.method_26204().method_9576(this, pos, state, player);
        // Drops depend only on game mode here, while Minecraft also requires a harvesting tool and
        // calls onBroken and afterBreak.
        method_22352(pos, !player.method_7337());
        return true;
    }

    private static class_3965 hit(class_2338 pos) {
        return new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5),
            class_2350.field_11036, pos, false);
    }

    private boolean place(class_3222 player, class_1799 stack, class_2248 block, class_3965 hit) {
        class_1750 context = new class_1750(this, player, class_1268.field_5808, stack, hit);
        if (!context.method_7716()) return false;
        class_2680 state = block.method_9605(context);
        if (state == null || !method_8652(context.method_8037(), state, 11)) return false;
        block.method_9567(this, context.method_8037(), state, player, stack);
        return true;
    }
}
