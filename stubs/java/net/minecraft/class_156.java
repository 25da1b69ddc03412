// Stand-in for Minecraft 1.21.1 (class_156 = Util): the millisecond clock.
package net.minecraft;

public final class class_156 {
    private class_156() {}

    public static long method_658() { return System.nanoTime() / 1_000_000L; }
}
