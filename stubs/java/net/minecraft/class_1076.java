// Stand-in for Minecraft 1.21.1 (class_1076 = LanguageManager): the selected language code, always en_us.
package net.minecraft;

public class class_1076 {
    class_1076() {}

    public String method_4669() {
        return "en_us";
    }
}
