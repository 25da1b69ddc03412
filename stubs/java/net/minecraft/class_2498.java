// Stand-in for Minecraft 1.21.1 (class_2498 = BlockSoundGroup): block sound sets (registration only).
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11547 = new class_2498();
    public static final class_2498 field_11533 = new class_2498();

    private class_2498() {}
}
