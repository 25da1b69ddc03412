// Stand-in for Minecraft 1.21.1 (class_4587 = MatrixStack): a stack of 2D transforms (translate, scale, Z rotation) for GUI drawing.
package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new AffineTransform());
    }

    public void method_22903() {
        stack.push(new AffineTransform(stack.peek()));
    }

    public void method_22909() {
        stack.pop();
    }

    /**
     * Both translate methods drop z, so z offsets that order layers in Minecraft's GUI change
     * nothing here.
     */
    public void method_22904(double x, double y, double z) {
        stack.peek().translate(x, y);
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y);
    }

    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y);
    }

    /** Only rotations about Z act on the 2D GUI; other rotations are ignored. */
    public void method_22907(Quaternionf q) {
        if (Math.abs(q.x) < 1e-6f && Math.abs(q.y) < 1e-6f) {
            stack.peek().rotate(2 * Math.atan2(q.z, q.w));
        }
    }

    AffineTransform standinPeek() {
        return stack.peek();
    }
}
