// Stand-in for Minecraft 1.21.1 (class_1113 = SoundInstance, class_1114 = AttenuationType): a playable sound.
package net.minecraft;

public interface class_1113 {
    enum class_1114 {
        field_5478
    }
}
