// Stand-in for Minecraft's net.minecraft.Util; see README.
package net.minecraft;

public final class Util {
    private Util() {
    }

    // A monotonic clock in milliseconds.
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
