// Stand-in for Minecraft 1.21.1 (class_2350 = Direction): the six directions with offsets and horizontal turns.
package net.minecraft;

public enum class_2350 {
    field_11033(0, -1, 0), field_11036(0, 1, 0), field_11043(0, 0, -1),
    field_11035(0, 0, 1), field_11039(-1, 0, 0), field_11034(1, 0, 0);

    private final int x, y, z;

    class_2350(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10148() { return x; }
    public int method_10164() { return y; }
    public int method_10165() { return z; }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** rotateYClockwise: north, east, south, west. */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** rotateYCounterclockwise: north, west, south, east. */
    public class_2350 method_10160() {
        return method_10170().method_10153();
    }

    /** fromRotation: the horizontal direction a yaw (degrees) looks at; 0 = south, 90 = west. */
    public static class_2350 method_10150(double yaw) {
        class_2350[] byYaw = {field_11035, field_11039, field_11043, field_11034};
        return byYaw[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }
}
