// Stand-in for Minecraft 1.21.1 (class_5224 = CharacterVisitor): receives one code point of an OrderedText.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
