// Stand-in for Minecraft 1.21.1 (class_156 = Util): the millisecond clock, which tests can freeze and advance.
package net.minecraft;

public final class class_156 {
    private static Long fixedMs;

    private class_156() {}

    public static synchronized long method_658() {
        return fixedMs != null ? fixedMs : System.nanoTime() / 1_000_000L;
    }

    /** Freezes the clock at the given time. */
    public static synchronized void standinSetTimeMs(long ms) { fixedMs = ms; }

    /** Moves the clock on (freezing it first at the current time). */
    public static synchronized void standinAdvanceMs(long ms) { fixedMs = method_658() + ms; }

    /** Back to the real clock. */
    public static synchronized void standinRealClock() { fixedMs = null; }
}
