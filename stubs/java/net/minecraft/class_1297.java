// Stand-in for Minecraft 1.21.1 (class_1297 = Entity): uuid and block position; it faces south.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private final UUID uuid;
    private final class_2338 blockPos = new class_2338(0, 64, 0);

    protected class_1297(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID method_5667() { return uuid; }

    public class_2338 method_24515() { return blockPos; }

    /** getHorizontalFacing: from the yaw, which stays 0 (south). */
    public class_2350 method_5735() { return class_2350.method_10150(0); }

    public abstract class_2561 method_5477();

    /**
     * Vanilla also applies team decoration, a hover event and insertion text, while this only
     * copies the name.
     */
    public class_2561 method_5476() { return method_5477().method_27661(); }

    /** getCommandSource: no server, permission level 0 (players override). */
    public class_2168 method_5671() { return new class_2168(null, null, 0, method_5477().getString()); }

    public void method_43496(class_2561 message) {}
}
