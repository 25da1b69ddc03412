// Stand-in for Minecraft 1.21.1 (class_2561 = Text): literal and translatable text; getString resolves en_us.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43470(String text) { return class_5250.literal(text); }
    static class_5250 method_43471(String key) { return class_5250.translatable(key, new Object[0]); }
    static class_5250 method_43469(String key, Object... args) { return class_5250.translatable(key, args); }
    static class_5250 method_43473() { return class_5250.literal(""); }

    class_2583 method_10866();

    class_5250 method_27661();

    /**
     * Every code point gets the root's style here, unlike Minecraft, where each sibling keeps its
     * own style in the ordered text.
     */
    default class_5481 method_30937() {
        String s = getString();
        class_2583 style = method_10866();
        return visitor -> {
            int index = 0;
            for (int i = 0; i < s.length(); ) {
                int cp = s.codePointAt(i);
                if (!visitor.accept(index++, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
