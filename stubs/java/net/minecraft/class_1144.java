// Stand-in for Minecraft 1.21.1 (class_1144 = SoundManager): keeps the set of playing sounds and prints each play.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import standin.HostOutput;

public class class_1144 {
    private final Set<class_1113> playing = new LinkedHashSet<>();

    class_1144() {}

    public void method_4873(class_1113 sound) {
        playing.add(sound);
        if (sound instanceof class_1109 s) {
            HostOutput.print("sound", s.id + " " + s.category.method_14840() + " vol=" + s.volume);
        }
    }

    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    public void method_4875(class_2960 id, class_3419 category) {
        playing.removeIf(s -> s instanceof class_1109 p
            && (id == null || id.equals(p.id)) && (category == null || category == p.category));
    }

    /** A one-shot sound counts as playing until the next client tick; loops play until stopped. */
    void standinTick() {
        playing.removeIf(s -> !(s instanceof class_1109 p) || !p.repeat);
    }
}
