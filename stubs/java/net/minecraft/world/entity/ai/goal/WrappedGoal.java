// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WrappedGoal; see README.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

// A goal in a selector, with its priority and whether it is running.
public class WrappedGoal extends Goal {
    /**
     * Unlike the game's WrappedGoal, equality goes by identity rather than by the wrapped goal,
     * and there is no priority getter.
     */
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public boolean canBeReplacedBy(WrappedGoal other) { return isInterruptable() && other.priority < priority; }

    @Override
    public boolean canUse() { return goal.canUse(); }

    @Override
    public boolean canContinueToUse() { return goal.canContinueToUse(); }

    @Override
    public boolean isInterruptable() { return goal.isInterruptable(); }

    @Override
    public void start() {
        if (!running) {
            running = true;
            goal.start();
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            goal.stop();
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() { return goal.requiresUpdateEveryTick(); }

    @Override
    public void tick() { goal.tick(); }

    @Override
    public EnumSet<Flag> getFlags() { return goal.getFlags(); }

    public boolean isRunning() { return running; }

    public Goal getGoal() { return goal; }
}
