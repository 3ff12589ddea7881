// Stand-in for Minecraft's net.minecraft.stats.Stat; see README.
package net.minecraft.stats;

/** One statistic: a stat type applied to a value (e.g. "item used" for one item). */
public class Stat<T> {
    private final T value;

    Stat(T value) {
        this.value = value;
    }

    public T getValue() { return value; }
}
