// Stand-in for Minecraft's net.minecraft.world.ticks.LevelTicks (scheduled block ticks); see README.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;

// Ticks waiting for their game time, run in time order (then in scheduling order).
public class LevelTicks<T> {
    private final List<Scheduled<T>> pending = new ArrayList<>();

    public record Scheduled<T>(BlockPos pos, T type, long triggerTick) {
    }

    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (Scheduled<T> tick : pending) if (tick.pos().equals(pos) && tick.type() == type) return true;
        return false;
    }

    // Ignored when the same position already waits for the same type, as in the game.
    public void schedule(BlockPos pos, T type, long triggerTick) {
        if (!hasScheduledTick(pos, type)) pending.add(new Scheduled<>(pos.immutable(), type, triggerTick));
    }

    public int count() {
        return pending.size();
    }

    // Removes and returns the ticks due at or before the given game time.
    public List<Scheduled<T>> takeDue(long gameTime) {
        List<Scheduled<T>> due = new ArrayList<>();
        pending.removeIf(tick -> tick.triggerTick() <= gameTime && due.add(tick));
        due.sort(Comparator.comparingLong(Scheduled::triggerTick));
        return due;
    }
}
