package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

/**
 * Client-side interference triggered by scanning an infected eye: a
 * scan hit arms a jam, the next frame starts it, and once it runs out
 * a second, shorter interference follows. Further jams wait for the
 * rearm delay.
 */
final class MartyrEyeDonor {

    /** Length of the delivery jam in ticks. */
    private static final int JAM_TICKS = 40;
    /** Minimum spacing between deliveries, in ticks. */
    private static final long REARM_TICKS = 160L;

    /**
     * State is static and shared by every eye. A jamUntil of 0 means no jam is running.
     */
    private static long jamUntil;
    private static long rearmAt;
    private static boolean pendingJam;

    private MartyrEyeDonor() {
    }

    /**
     * A scan resolved to a block. Arms one jam if the block is an
     * infected eye and no jam is running or waiting for rearm.
     */
    static void onScanHit(Minecraft mc, BlockState hit) {
        if (mc.level == null || mc.player == null) {
            return;
        }
        if (!hit.is(MartyrContent.EYE.get())) {
            return;
        }
        long now = mc.level.getGameTime();
        // Both deadlines are set together. For example, armed at tick 1000, the jam ends at 1040
        // and the next can arm from 1160.
        if (jamUntil != 0L || now < rearmAt || pendingJam) {
            return;
        }
        pendingJam = true;
        jamUntil = now + JAM_TICKS;
        rearmAt = now + REARM_TICKS;
    }

    /** Called once per frame. */
    static void frame(RenderFrameEvent.Pre event) {
        if (pendingJam) {
            // Start the armed jam.
            pendingJam = false;
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null && mc.player != null) {
                EchoInterferenceClient.receive(0, JAM_TICKS);
            }
            // Returning here makes the end check wait at least one more frame.
            return;
        }
        if (jamUntil == 0L) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world drops a running jam without the follow-up. rearmAt is kept.
        if (mc.level == null) {
            jamUntil = 0L;
            return;
        }
        if (mc.level.getGameTime() >= jamUntil) {
            // Clearing jamUntil first lets the follow-up fire only once.
            jamUntil = 0L;
            // The jam has run out; follow it with the second interference.
            EchoInterferenceClient.receive(1, 30);
        }
    }
}
