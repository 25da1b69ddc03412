// Stand-in for Minecraft 1.21.1 (class_2415 = BlockMirror): NONE, LEFT_RIGHT (flips Z), FRONT_BACK (flips X).
package net.minecraft;

public enum class_2415 {
    field_11302, field_11300, field_11301;

    /** getRotation: the turn that mirrors a facing; 180 degrees when the mirror flips its axis. */
    public class_2470 method_10345(class_2350 direction) {
        boolean flips = this == field_11300 && direction.method_10165() != 0 || this == field_11301 && direction.method_10148() != 0;
        return flips ? class_2470.field_11464 : class_2470.field_11467;
    }
}
