// Stand-in for Minecraft 1.21.1 (class_3965 = BlockHitResult): the clicked block and face.
package net.minecraft;

public class class_3965 {
    private final class_243 pos;
    private final class_2350 side;
    private final class_2338 blockPos;

    /**
     * insideBlock is dropped and pos has no getter, unlike Minecraft.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.pos = pos;
        this.side = side;
        this.blockPos = blockPos;
    }

    public class_2338 method_17777() { return blockPos; }
    public class_2350 method_17780() { return side; }
}
