// Stand-in for Minecraft 1.21.1 (class_7922 = DefaultedRegistry): a registry answering unknown ids with a default.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {}
