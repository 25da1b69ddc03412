// Stand-in for Minecraft 1.21.1 (class_2758 = IntProperty): an int range property.
package net.minecraft;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class class_2758 extends class_2769<Integer> {
    private class_2758(String name, int min, int max) {
        super(name, IntStream.rangeClosed(min, max).boxed().collect(Collectors.toList()));
    }

    public static class_2758 method_11867(String name, int min, int max) {
        // The checks are the same as Minecraft's, but this gives one message where Minecraft words
        // the min and max failures apart.
        if (min < 0 || max <= min) throw new IllegalArgumentException("Bad range " + min + ".." + max + " for " + name);
        return new class_2758(name, min, max);
    }
}
