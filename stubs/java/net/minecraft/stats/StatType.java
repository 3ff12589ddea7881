// Stand-in for Minecraft's net.minecraft.stats.StatType; see README.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A kind of statistic; get(value) gives the one Stat for that value. */
public class StatType<T> {
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public Stat<T> get(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(v));
    }
}
