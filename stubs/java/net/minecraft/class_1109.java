// Stand-in for Minecraft 1.21.1 (class_1109 = PositionedSoundInstance): keeps id, category, volume and repeat.
package net.minecraft;

public class class_1109 implements class_1113 {
    final class_2960 id;
    final class_3419 category;
    final float volume;
    final boolean repeat;

    /**
     * Pitch, random, repeat delay, attenuation, position and the relative flag are dropped here,
     * while vanilla keeps them.
     */
    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
                      int repeatDelay, class_1113.class_1114 attenuation, double x, double y, double z, boolean relative) {
        this.id = id;
        this.category = category;
        this.volume = volume;
        this.repeat = repeat;
    }
}
