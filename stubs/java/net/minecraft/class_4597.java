// Stand-in for Minecraft 1.21.1 (class_4597 = VertexConsumerProvider, class_4598 = Immediate): hands out no-op vertex sinks.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private static final class_4588 SINK = new class_4588() {};

        class_4598() {}

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return SINK;
        }

        public void method_22994(class_1921 layer) {}
    }
}
