// Stand-in for Minecraft 1.21.1 (class_2338 = BlockPos): an immutable block position with value equality.
package net.minecraft;

public class class_2338 {
    private final int x, y, z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }

    public class_2338 method_10079(class_2350 direction, int distance) {
        return distance == 0 ? this : new class_2338(x + direction.method_10148() * distance,
            y + direction.method_10164() * distance, z + direction.method_10165() * distance);
    }

    public class_2338 method_10093(class_2350 direction) { return method_10079(direction, 1); }
    public class_2338 method_10086(int distance) { return method_10079(class_2350.field_11036, distance); }
    public class_2338 method_10087(int distance) { return method_10079(class_2350.field_11033, distance); }

    @Override public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
