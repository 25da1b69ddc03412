// Stand-in for Minecraft 1.21.1 (class_374 = ToastManager): no toasts are shown here, so clear does nothing.
package net.minecraft;

public class class_374 {
    class_374() {}

    public void method_2000() {}
}
