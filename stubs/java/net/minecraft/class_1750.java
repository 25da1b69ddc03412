// Stand-in for Minecraft 1.21.1 (class_1750 = ItemPlacementContext): clicked block if replaceable, else its neighbour on the face.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;

    public class_1750(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(world, player, hand, stack, hit);
        boolean replaceClicked = world.method_8320(hit.method_17777()).method_26166(this);
        this.placementPos = replaceClicked ? hit.method_17777() : hit.method_17777().method_10093(hit.method_17780());
    }

    @Override public class_2338 method_8037() { return placementPos; }

    /** canPlace: the block at the placement position can be replaced. */
    public boolean method_7716() { return method_8045().method_8320(placementPos).method_26166(this); }
}
