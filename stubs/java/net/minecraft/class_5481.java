// Stand-in for Minecraft 1.21.1 (class_5481 = OrderedText): styled code points fed to a visitor.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);
}
