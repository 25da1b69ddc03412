// Stand-in for Minecraft 1.21.1 (class_4599 = BufferBuilderStorage): holds the entity vertex-consumer provider.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 entity = new class_4597.class_4598();

    class_4599() {}

    public class_4597.class_4598 method_23000() {
        return entity;
    }
}
