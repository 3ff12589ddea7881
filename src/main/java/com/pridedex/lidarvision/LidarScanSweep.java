/*
 * Times a scan sweep on the client: start or recover arms a timer, frame advances it once per
 * rendered frame, and progress reports the fraction done, or 1 when idle. All state is static and
 * shared. start and recover call cancel first, so an earlier sweep's sound is stopped before a new
 * one begins. Time builds up only across frames where the game was unpaused before and after, so
 * pausing freezes the sweep. When elapsed reaches the duration, frame clears active and stops the
 * sound.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

final class LidarScanSweep {

    private static final SoundEvent BASIC_SOUND = LidarSounds.SCAN;
    private static final SoundEvent IMPROVED_SOUND = scanSound("scan_improved");
    private static final SoundEvent ADVANCED_SOUND = scanSound("scan_advanced");
    private static long durationNanos = 3_000_000_000L;
    private static long elapsed;
    private static long previousTime;
    private static boolean active;
    private static boolean wasPaused;
    private static SimpleSoundInstance sound;

    private static SoundEvent scanSound(String name) {
        return SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("lidarvision", name));
    }

    static void start(Minecraft mc, ScannerProfile profile) {
        cancel(mc);
        // Converts seconds to nanoseconds; for example, a 2-second profile gives 2_000_000_000.
        durationNanos = profile.scanDurationSeconds * 1_000_000_000L;
        elapsed = 0L;
        previousTime = System.nanoTime();
        wasPaused = mc.isPaused();
        active = true;
        // Played as a UI sound with pitch 1 and volume 0.7; the instance is kept so that frame or
        // cancel can stop it early.
        sound = SimpleSoundInstance.forUI(soundFor(profile), 1F, 0.7F);
        mc.getSoundManager().play(sound);
    }

    static SoundEvent soundFor(ScannerProfile profile) {
        // Switch over every profile, so a new profile constant needs a case here.
        return switch (profile) {
            case BASIC -> BASIC_SOUND;
            case IMPROVED -> IMPROVED_SOUND;
            case ADVANCED -> ADVANCED_SOUND;
        };
    }

    static boolean active() {
        return active;
    }

    static double progress() {
        // The value is capped at 1 because the last frame can overshoot; for example, 1.5 s
        // elapsed of a 3 s sweep gives 0.5.
        return active ? Math.min(1D, (double) elapsed / durationNanos) : 1D;
    }

    static void frame(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world ends any sweep and its sound.
        if (mc.level == null || mc.player == null) {
            cancel(mc);
            return;
        }
        if (!active) return;
        long now = System.nanoTime();
        boolean paused = mc.isPaused();
        // Adds time only when neither the previous frame nor this one was paused, so the gap
        // across a pause is dropped; max guards against a negative delta.
        if (!wasPaused && !paused) elapsed += Math.max(0L, now - previousTime);
        // Updated even while paused, so the first frame after resuming measures from here.
        previousTime = now;
        wasPaused = paused;
        if (elapsed >= durationNanos) {
            active = false;
            if (sound != null) mc.getSoundManager().stop(sound);
            sound = null;
        }
    }

    static void cancel(Minecraft mc) {
        if (sound != null) mc.getSoundManager().stop(sound);
        sound = null;
        active = false;
        elapsed = durationNanos;
    }

    static void recover(Minecraft mc, int ticks) {
        cancel(mc);
        // Counts 50 ms per tick and at least one tick; for example, 40 ticks gives 2_000_000_000
        // ns. Unlike start, no sound is played.
        durationNanos = Math.max(1, ticks) * 50_000_000L;
        elapsed = 0L;
        previousTime = System.nanoTime();
        wasPaused = mc.isPaused();
        active = true;
    }
}
