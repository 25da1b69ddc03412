// Stand-in for Minecraft 1.21.1 (class_1542 = ItemEntity): return type of dropItem only (drops are recorded instead).
package net.minecraft;

public class class_1542 {
    private class_1542() {}
}
