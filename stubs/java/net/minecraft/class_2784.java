// Stand-in for Minecraft 1.21.1 (class_2784 = WorldBorder): the default border, 29,999,984 blocks from the centre.
package net.minecraft;

public class class_2784 {
    private static final int RADIUS = 29_999_984;

    public boolean method_11952(class_2338 pos) {
        return pos.method_10263() >= -RADIUS && pos.method_10263() < RADIUS
            && pos.method_10260() >= -RADIUS && pos.method_10260() < RADIUS;
    }
}
