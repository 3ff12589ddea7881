package com.pridedex.lidarvision;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The Anomaly Tracker on the player's side.
 * <p>
 * A small compass needle beside the hotbar eases toward the tracked
 * structure's bearing, or drifts with a faint tremor while nothing is found.
 * The needle uses the player's map theme colour, bright when pointing true and
 * dull otherwise. While aligned, a sculk click plays, faster when the target
 * is close. Nothing is rendered unless an Anomaly Tracker is held.
 */
public final class AnomalyTrackerHud {
    /** How close to the bearing counts as pointing true. */
    private static final float ALIGN_DEGREES = 15f;
    /** Inside this distance the click speeds up. */
    private static final double CLOSE_BLOCKS = 30.0;
    /**
     * Ticks between clicks. 20 is once a second and 5 is four times a second inside CLOSE_BLOCKS,
     * at 20 ticks per second.
     */
    private static final int FAR_INTERVAL_TICKS = 20;
    private static final int CLOSE_INTERVAL_TICKS = 5;

    /**
     * The last state from the server. targetX and targetZ mean nothing unless found is set.
     */
    private static boolean active;
    private static boolean found;
    private static int targetX;
    private static int targetZ;
    /** The needle's remembered facing — it must sweep, never jump. */
    private static float displayAngle;
    /** Time of the previous rendered frame; -1 when there is no sample yet. */
    private static long lastFrameMs = -1L;
    /**
     * Ticks left until the next click. Zero or below clicks on the next aligned tick.
     */
    private static int clickCooldown;

    private AnomalyTrackerHud() {
    }

    static void receive(AnomalyTrackerItem.TrackerState state) {
        active = state.active();
        found = state.found();
        targetX = state.x();
        targetZ = state.z();
        // A new state makes the next aligned tick click at once.
        clickCooldown = 0;
    }

    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the tracker for the next world. The first frame after this steps the needle by
        // zero.
        active = found = false;
        lastFrameMs = -1L;
    }

    private static boolean holding(Player player) {
        return player.getMainHandItem().getItem() instanceof AnomalyTrackerItem
                || player.getOffhandItem().getItem() instanceof AnomalyTrackerItem;
    }

    /** Degrees from the player's facing to the target; positive is right. */
    private static float relativeBearing(Player player, float partialTick) {
        // Minecraft yaw of the target's block centre, with 0 toward +Z and 90 toward -X. A target
        // due west, dx = -10 and dz = 0, gives atan2(10, 0) = 90.
        double azimuth = Math.toDegrees(Math.atan2(-(targetX + 0.5 - player.getX()), targetZ + 0.5 - player.getZ()));
        // Wrapped into -180..180, so the alignment tests can use the absolute value.
        return Mth.wrapDegrees((float) azimuth - player.getViewYRot(partialTick));
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || minecraft.isPaused()) {
            return;
        }
        if (!active || !found || !holding(minecraft.player)
                || Math.abs(relativeBearing(minecraft.player, 1f)) > ALIGN_DEGREES) {
            // Turning away resets the cooldown, so swinging back onto the target clicks straight
            // away.
            clickCooldown = 0;
            return;
        }
        // Decrement first: a cooldown of 20 set below makes the next click come 20 ticks later.
        if (--clickCooldown > 0) {
            return;
        }

        double dx = targetX + 0.5 - minecraft.player.getX();
        double dz = targetZ + 0.5 - minecraft.player.getZ();
        // Squared distances, so 30 blocks compares against 900. A close target clicks higher and
        // louder.
        boolean close = dx * dx + dz * dz < CLOSE_BLOCKS * CLOSE_BLOCKS;
        // UI sounds are not positional, so the click is heard the same anywhere.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.SCULK_CLICKING,
                close ? 1.15f : 1.0f, close ? 0.7f : 0.3f));
        clickCooldown = close ? CLOSE_INTERVAL_TICKS : FAR_INTERVAL_TICKS;
    }

    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || minecraft.screen != null
                || minecraft.options.hideGui || !active || !holding(minecraft.player)) {
            return;
        }

        // Wall-clock frame step, capped so one stalled frame can't whip the
        // needle.
        long now = Util.getMillis();
        // Seconds since the last frame. It is 0 on the first frame and capped at 0.1.
        float dt = lastFrameMs < 0 ? 0f : Math.min(0.1f, (now - lastFrameMs) / 1000f);
        lastFrameMs = now;
        // The partial tick makes the bearing follow the interpolated view yaw between ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        boolean pointingTrue = false;
        if (found) {
            // The needle closes 1 - e^(-10·dt) of the gap each frame, which keeps the easing
            // independent of frame rate. At 60 fps, dt ≈ 0.0167 closes about 15% per frame.
            float bearing = relativeBearing(minecraft.player, partialTick);
            pointingTrue = Math.abs(bearing) <= ALIGN_DEGREES;
            // Ease along the shortest way round, so crossing the wrap point
            // turns a degree, not 359.
            displayAngle = Mth.wrapDegrees(displayAngle
                    + Mth.wrapDegrees(bearing - displayAngle) * (1f - (float) Math.exp(-10.0 * dt)));
        } else {
            // Drift slowly with a faint tremor while nothing is found.
            float jitter = (float) Math.sin(now / 300.0) * 0.6f;
            // 35 degrees a second of drift. The tremor is added per frame, unscaled by dt, and is
            // at most 0.6 degrees.
            displayAngle = Mth.wrapDegrees(displayAngle + 35f * dt + jitter);
        }

        GuiGraphics gui = event.getGuiGraphics();
        // Half of the 182-pixel hotbar is 91, so 104 puts the dial 13 pixels past the hotbar's
        // right end.
        int centreX = gui.guiWidth() / 2 + 104;
        int centreY = gui.guiHeight() - 49;
        // The theme's own alpha is dropped. Each part supplies its own alpha through argb.
        int rgb = LidarMapSettings.INSTANCE.theme.accent & 0xFFFFFF;
        int rim = argb(pointingTrue ? 150 : 70, rgb);
        // White when pointing true, the theme colour when found but off target, and faint when
        // nothing is found.
        int needle = found ? (pointingTrue ? 0xFFFFFFFF : argb(235, rgb)) : argb(110, rgb);

        // Dial rim plus four cardinal ticks.
        ring(gui, centreX, centreY, 9f, rim);
        // 0 degrees is up and angles turn clockwise, with sin for x and minus cos for y. The
        // needle uses the same convention, so a positive bearing points right.
        for (int i = 0; i < 4; i++) {
            double direction = i * Math.PI / 2;
            int tx = centreX + (int) Math.round(Math.sin(direction) * 7.0);
            int ty = centreY - (int) Math.round(Math.cos(direction) * 7.0);
            gui.fill(tx, ty, tx + 1, ty + 1, argb(120, rgb));
        }

        double radians = Math.toRadians(displayAngle);
        float dx = (float) Math.sin(radians);
        float dy = (float) -Math.cos(radians);
        float tipX = centreX + dx * 7.5f;
        float tipY = centreY + dy * 7.5f;
        // The tail sits 3 pixels behind the centre. The tip sits 7.5 ahead, past the ticks at 7
        // but inside the rim at 9.
        line(gui, centreX - dx * 3f, centreY - dy * 3f, tipX, tipY, needle);
        // Arrow barbs flare back from the tip.
        for (int side = -1; side <= 1; side += 2) {
            // Barbs point back along the needle, 28 degrees to either side and 3.2 pixels long.
            double barb = radians + Math.PI + side * Math.toRadians(28.0);
            line(gui, tipX, tipY,
                    tipX + (float) Math.sin(barb) * 3.2f, tipY - (float) Math.cos(barb) * 3.2f, needle);
        }
        gui.fill(centreX, centreY, centreX + 1, centreY + 1, argb(255, rgb));
    }

    private static int argb(int alpha, int rgb) {
        // Alpha is clamped to 0..255 so it can't spill out of the top byte.
        return (Mth.clamp(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    private static void ring(GuiGraphics gui, int cx, int cy, float radius, int colour) {
        // At least 24 dots. A radius of 9 gives 45.
        int steps = Math.max(24, (int) (radius * 5f));
        for (int i = 0; i < steps; i++) {
            double a = i * Math.PI * 2 / steps;
            int px = Mth.floor(cx + Math.cos(a) * radius);
            int py = Mth.floor(cy + Math.sin(a) * radius);
            gui.fill(px, py, px + 1, py + 1, colour);
        }
    }

    private static void line(GuiGraphics gui, float x1, float y1, float x2, float y2, int colour) {
        // One step per pixel along the longer axis, with both ends included. A length of 7.5 gives
        // 8 steps and 9 dots.
        int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1))));
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            int px = Mth.floor(x1 + (x2 - x1) * t);
            int py = Mth.floor(y1 + (y2 - y1) * t);
            gui.fill(px, py, px + 1, py + 1, colour);
        }
    }
}
