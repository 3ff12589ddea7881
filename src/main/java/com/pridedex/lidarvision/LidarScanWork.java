/*
 * Queues scan work as steps and runs them about 3 ms per call, so long work spreads across frames.
 */
package com.pridedex.lidarvision;

import java.util.ArrayDeque;

final class LidarScanWork {

    static final long FRAME_BUDGET_NANOS = 3_000_000L;

    private final ArrayDeque<Step> steps = new ArrayDeque<>();

    void add(Runnable task) {
        steps.add(() -> {
            task.run();
            return true;
        });
    }

    void addStep(Step step) {
        steps.add(step);
    }

    boolean done() {
        return steps.isEmpty();
    }

    void runSlice() {
        long deadline = System.nanoTime() + FRAME_BUDGET_NANOS;
        // The do-while always tries at least one step, even when the budget is already spent.
        do {
            Step step = steps.peek();
            if (step == null) return;
            // A step that returns false stays at the head and is retried next.
            if (step.advance()) steps.remove();
        } while (System.nanoTime() < deadline);
    }

    @FunctionalInterface
    interface Step {
        boolean advance();
    }
}
