// Stand-in for Minecraft 1.21.1 (class_1761 = ItemGroup): a creative tab built from its builder.
package net.minecraft;

import java.util.function.Supplier;

public class class_1761 {
    private class_1761() {}

    /**
     * Row and column are ignored here, while vanilla keeps them for the tab's position.
     */
    public static class_7913 method_47307(class_7915 row, int column) { return new class_7913(); }

    /** The builder: the stand-in keeps nothing it is given, as no creative screen shows the tab. */
    public static class class_7913 {
        public class_7913 method_47321(class_2561 displayName) { return this; }

        public class_7913 method_47320(Supplier<class_1799> icon) { return this; }

        public class_7913 method_47317(class_7914 entries) { return this; }

        public class_1761 method_47324() { return new class_1761(); }
    }

    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 displayContext, class_7704 entries);
    }

    @FunctionalInterface
    public interface class_7704 {
        void method_45420(class_1799 stack);

        default void method_45421(class_1935 item) { method_45420(new class_1799(item)); }
    }

    public static final class class_8128 {}

    public enum class_7915 { field_41049, field_41050 }
}
