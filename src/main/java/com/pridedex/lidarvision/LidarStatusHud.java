package com.pridedex.lidarvision;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * HUD for an equipped Lidar scanner: initialization briefings, the
 * reading-mode switch and the charge bar with an overload heat gauge.
 */
public final class LidarStatusHud {

    /** R: toggles the reading mode of an Advanced or Vision scanner. */
    public static final KeyMapping MODE_KEY = new KeyMapping("key.lidarvision.color_mode",
            InputConstants.Type.KEYSYM, InputConstants.KEY_R, "key.categories.lidarvision");

    /** false = monochrome; true = distance mode. */
    private static boolean distanceColor = true;

    private LidarStatusHud() {}

    /** Whether the distance color mode is active. */
    static boolean distanceColor() {
        return distanceColor;
    }

    /** Advances the initialization sequence each client tick. */
    static void tick(ClientTickEvent.Post event) {
        LidarInitialization.tick(Minecraft.getInstance());
    }

    /** Flips the reading mode while an Advanced or Vision scanner is equipped. */
    static void handleModeKey(Minecraft mc) {
        // Drains every queued press in one go. A press made while a lesser scanner is equipped is
        // consumed without effect, so it cannot flip the mode later.
        while (MODE_KEY.consumeClick()) {
            ItemStack stack = LidarEquipmentSlot.equipped(mc.player);
            if (!stack.is(LidarVision.LIDAR_SCANNER_ADVANCED.get())
                    && !stack.is(LidarVision.LIDAR_SCANNER_VISION.get())) continue;
            distanceColor = !distanceColor;
            mc.player.displayClientMessage(Component.translatable(distanceColor
                    ? "hud.lidarvision.distance_mode" : "hud.lidarvision.monochrome_mode"), true);
        }
    }

    /**
     * Scan readiness: 0 while the scanner is broken, the interference charge
     * while sonar is blocked, otherwise the lower of cooldown and sweep progress.
     */
    static double charge(Minecraft mc, float partialTick) {
        // A broken scanner reads empty even while interference is also active.
        if (LidarOverloadClient.broken()) return 0;
        if (EchoInterferenceClient.blocked()) return EchoInterferenceClient.charge(partialTick);
        ItemStack stack = LidarEquipmentSlot.equipped(mc.player);
        // Vanilla cooldown percent runs from 1 down to 0, so this is 1 once the item has no
        // cooldown.
        double vanilla = 1 - mc.player.getCooldowns().getCooldownPercent(stack.getItem(), partialTick);
        // Readiness is the slower of the two, so the bar only reads full once both the cooldown
        // and the sweep have finished.
        return Math.min(vanilla, LidarScanSweep.progress());
    }

    static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.screen != null) return;
        if (mc.options.hideGui || mc.player.isSpectator()) return;
        ItemStack equipped = LidarEquipmentSlot.equipped(mc.player);
        if (!LidarEquipmentSlot.isLidar(equipped)) return;

        GuiGraphics g = event.getGuiGraphics();
        LidarInitialization.render(g);
        int cx = g.guiWidth() / 2;
        boolean advanced = equipped.is(LidarVision.LIDAR_SCANNER_ADVANCED.get())
                || equipped.is(LidarVision.LIDAR_SCANNER_VISION.get());
        // Frame delta shared by the switch and charge bar animations.
        long now = Util.getMillis();
        // On the first frame, or after a gap over 500 ms, dt is 0 so animations do not jump.
        // Otherwise dt is capped at 0.1 s: a 16 ms gap gives 0.016, and 300 ms gives 0.1.
        boolean dtReset = lastFrameMs < 0 || now - lastFrameMs > 500;
        float dt = dtReset ? 0 : Math.min(0.1f, (now - lastFrameMs) / 1000f);
        lastFrameMs = now;
        modeSwitch(g, cx, g.guiHeight() - 49, advanced, dt, now);
        chargeBar(g, mc, cx, now, dt, dtReset);
    }

    /** Frame time of the previous HUD render; negative before the first one. */
    private static long lastFrameMs = -1;
    /** Trailing charge mark shown while faulted. */
    private static double ghost;
    /** The previous frame showed a scanner fault. */
    private static boolean wasFaulted;
    /** Post-fault refill in progress. */
    private static boolean recovering;
    /** The mode switch's sliding position: 0 = monochrome orb, 1 = distance orb. */
    private static float modeSlide = -1f;

    /**
     * The reading-mode switch: a pill holding a monochrome orb and a gradient
     * orb, with a ring sliding to the active one. Both orbs stay dim unless the
     * scanner supports the switch.
     */
    private static void modeSwitch(GuiGraphics g, int cx, int cy, boolean advanced,
                                   float dt, long now) {
        float tgt = distanceColor ? 1f : 0f;
        // The negative start value snaps the slider to the current mode on the first frame instead
        // of sliding in.
        if (modeSlide < 0) modeSlide = tgt;
        // Moves at most 8 units per second, so a full 0-to-1 slide takes about 0.125 s.
        modeSlide += Mth.clamp(tgt - modeSlide, -dt * 8f, dt * 8f);
        int accent = LidarMapSettings.INSTANCE.theme.accent;
        int pillLeft = cx - 17;
        int pillTop = cy - 8;
        LidarMapDesign.pill(g, pillLeft, pillTop, 34, 17,
                LidarMapDesign.alpha(accent, advanced ? 150 : 55));
        // Inset by one pixel on each side, leaving a 1-px accent border from the outer pill.
        LidarMapDesign.pill(g, pillLeft + 1, pillTop + 1, 32, 15, 0xF006121C);
        // Without switch support both orbs get activeness 0 and render as dimmed gray.
        orb(g, cx - 9, cy, false, advanced ? 1f - modeSlide : 0f);
        orb(g, cx + 9, cy, true, advanced ? modeSlide : 0f);
        if (advanced) {
            // The ring travels from the left orb (cx - 9) to the right orb (cx + 9) as modeSlide
            // goes from 0 to 1.
            float slx = cx - 9 + 18 * modeSlide;
            // Alpha oscillates between 110 and 230.
            int pulse = 170 + (int) (60 * Math.sin(now / 300.0));
            LidarMapDesign.ring(g, slx, cy, 7f,
                    LidarMapDesign.alpha(accent, Mth.clamp(pulse, 0, 255)));
        }
    }

    /** A shaded switch orb; activeness blends it from dim gray to full color. */
    private static void orb(GuiGraphics g, int cx, int cy, boolean rainbow, float activeness) {
        int r = 6;
        for (int dy = -r; dy <= r; dy++) {
            // Half-width of each row of a radius-6 disc: dy = 0 gives 6 and dy = ±6 gives 0.
            int half = Mth.floor(Math.sqrt(r * r - dy * dy));
            g.fill(cx - half, cy + dy, cx + half + 1, cy + dy + 1, 0xFF1A2A3D);
        }
        // The radius-5 body over the radius-6 dark disc leaves a 1-px rim.
        int rr = r - 1;
        for (int dy = -rr; dy <= rr; dy++) {
            int half = Mth.floor(Math.sqrt(rr * rr - dy * dy));
            for (int dx = -half; dx <= half; dx++) {
                // Maps dx from -5 to 5 onto 0 to 1, so the gradient runs left to right across the
                // orb.
                double u = (dx + rr) / (double) (2 * rr);
                int base;
                if (rainbow) {
                    base = gradient(u);
                } else {
                    // Two mono shades split by a slightly tilted terminator.
                    boolean lit = dx - dy * 0.4 < 0;
                    base = lit ? 0xFFF4F6FF : 0xFF10131A;
                }
                // Ambient gradient: top-left lit, bottom-right shadowed.
                double amb = 0.62 + 0.38 * Math.max(0,
                        1 - Math.sqrt((dx + 1.5) * (dx + 1.5)
                                + (dy + 1.5) * (dy + 1.5)) / 9.0);
                base = scale(base, amb);
                // Specular highlight at the top-left.
                double sheen = Math.max(0, 1 - Math.hypot(dx + 2.2, dy + 2.2) / 2.6);
                if (sheen > 0) base = lerpColor(base, 0xFFFFFFFF, sheen * 0.55);
                // Blend toward a darkened grayscale by activeness.
                int luma = (int) ((0.30 * ((base >> 16) & 255) + 0.59 * ((base >> 8) & 255)
                        + 0.11 * (base & 255)) * 0.32);
                // Activeness 0 keeps 18% of the shaded color over the dark gray; activeness 1
                // keeps it fully.
                base = lerpColor(0xFF000000 | luma << 16 | luma << 8 | luma, base,
                        0.18 + 0.82 * activeness);
                g.fill(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, base);
            }
        }
    }

    /**
     * The charge bar: the fill, a trailing ghost while faulted, a frame colored
     * by state, and the heat gauge above it.
     */
    private static void chargeBar(GuiGraphics g, Minecraft mc, int cx, long now,
                                  float dt, boolean dtReset) {
        int accent = LidarMapSettings.INSTANCE.theme.accent;
        float pt = mc.getTimer().getGameTimeDeltaPartialTick(false);
        boolean broken = LidarOverloadClient.broken();
        boolean blocked = EchoInterferenceClient.blocked();
        double bar = Mth.clamp(charge(mc, pt), 0, 1);

        // Leaving a fault shows recovery until the bar is full again.
        boolean faulted = broken || blocked;
        // A fault cancels any recovery. The first clear frame after a fault starts recovery, which
        // ends once the bar reaches 0.995.
        if (faulted) {
            wasFaulted = true;
            recovering = false;
        } else if (wasFaulted) {
            wasFaulted = false;
            recovering = true;
        }
        if (recovering && bar >= 0.995) recovering = false;

        // While faulted, the ghost trails down toward the charge.
        if (faulted && !dtReset && bar < ghost) {
            ghost = Math.max(bar, ghost - dt * 0.6);
        } else {
            ghost = bar;
        }

        enum Mode { READY, CHARGING, RECOVERING, DRAINING, BROKEN }
        // Precedence is broken, then blocked, then recovering. Blocked with no charge left shows
        // as BROKEN. Between 0.995 and 0.999 the bar reads CHARGING.
        Mode mode = broken ? Mode.BROKEN
                : blocked ? (bar > 0.001 ? Mode.DRAINING : Mode.BROKEN)
                : recovering ? Mode.RECOVERING
                : bar >= 0.999 ? Mode.READY : Mode.CHARGING;

        // The frame is 69 px wide, with 67 px inside the border.
        int x = cx + 21;
        int x2 = cx + 90;
        int y = g.guiHeight() - 53;
        int w = x2 - x;
        int inner = w - 2;
        int fx = x + 1;

        LidarMapRenderer.drawPanel(g, x - 2, y - 2, w + 4, 10, 100);

        int border = switch (mode) {
            // Red blink with a 760 ms period.
            case DRAINING, BROKEN -> (now / 380L) % 2 == 0 ? 0xFFFF4658 : 0xFF8A2A34;
            case RECOVERING -> 0xFF5BE8B0;
            // Alpha breathes between 170 and 255.
            case READY -> LidarMapDesign.alpha(accent,
                    170 + (int) (85 * (0.5 + 0.5 * Math.sin(now / 500.0))));
            default -> LidarMapDesign.alpha(accent, 210);
        };
        g.fill(x, y, x + w, y + 6, border);
        g.fill(fx, y + 1, x + w - 1, y + 5, 0xFF07151D);

        // For example, bar 0.5 over 67 px gives floor(33.5) = 33 px.
        int fill = Mth.floor(inner * bar);
        int ghostPx = Mth.floor(inner * ghost);
        // Ghost segment between the charge and the trailing mark.
        if (ghostPx > fill) {
            g.fill(fx + fill, y + 1, fx + ghostPx, y + 5, 0x70FF4658);
            g.fill(fx + fill, y + 1, fx + ghostPx, y + 2, 0xA0FF9AA3);
        }

        // Broken: animated hatching across the bar, shifted per row.
        if (mode == Mode.BROKEN) {
            // The phase advances every 70 ms through 8 steps. Each row is offset one step further,
            // so 4-px stripes every 8 px form a moving diagonal clipped to the inner area.
            int q = (int) ((now / 70L) % 8);
            for (int band = 0; band < 4; band++) {
                int off = (q + band) % 8;
                for (int bx = fx - 8 + off; bx < x + w - 1; bx += 8) {
                    int x0 = Math.max(fx, bx);
                    int x1 = Math.min(x + w - 1, bx + 4);
                    if (x1 > x0) g.fill(x0, y + 1 + band, x1, y + 2 + band, 0xFF4A1820);
                }
            }
        }

        // A broken bar shows only its hatching, never a fill.
        if (fill > 0 && mode != Mode.BROKEN) {
            int base;
            int hi;
            switch (mode) {
                case READY -> { base = 0xFF35BDE8; hi = 0xFFBFF4FF; }
                case RECOVERING -> { base = 0xFF38D9A0; hi = 0xFFC2FFE6; }
                case DRAINING -> {
                    // Shifts from red when empty toward orange when full.
                    base = lerpColor(0xFFFF4658, 0xFFF2A83A, bar);
                    hi = lerpColor(0xFFFF9AA3, 0xFFFFE2A8, bar);
                }
                default -> { base = 0xFF35BDE8; hi = 0xFF8EEAF5; }
            }
            g.fill(fx, y + 1, fx + fill, y + 2, hi);
            g.fill(fx, y + 2, fx + fill, y + 3, base);
            g.fill(fx, y + 3, fx + fill, y + 4, scale(base, 0.82));
            g.fill(fx, y + 4, fx + fill, y + 5, scale(base, 0.62));

            if (mode == Mode.DRAINING) {
                // A pseudo-random row of the fill flickers dark.
                long fq = now / 60L;
                // Multiplicative hash of the 60 ms step. About one step in eight darkens a row,
                // and bits 3 and 4 pick the row from 0 to 3.
                int h = (int) ((fq * 2654435761L) >>> 16);
                if ((h & 7) == 0) {
                    g.fill(fx, y + 1 + ((h >> 3) & 3), fx + fill, y + 2 + ((h >> 3) & 3),
                            0x80000000);
                }
            } else if (fill > 10) {
                // A soft highlight sweeps across the upper rows of the fill.
                int span = fill + 16;
                // The sweep crosses fill + 16 px every 1.5 s, starting 8 px before the fill.
                int off2 = (int) (span * ((now % 1500L) / 1500f)) - 8;
                for (int i = 0; i < 12; i++) {
                    int px = fx + off2 + i - 6;
                    if (px < fx || px >= fx + fill) continue;
                    // Triangular falloff: about 128 alpha at the middle columns and 11 at the
                    // ends.
                    int a = (int) (140 * (1 - Math.abs(i - 5.5) / 6.0));
                    g.fill(px, y + 1, px + 1, y + 3, LidarMapDesign.alpha(0xFFFFFF, a));
                }
            }
            // Glow at the leading edge.
            if (fill < inner) {
                int glow = mode == Mode.CHARGING || mode == Mode.RECOVERING
                        ? 180 + (int) (75 * Math.sin(now / 160.0)) : 255;
                g.fill(fx + fill - 1, y + 1, fx + fill, y + 5,
                        LidarMapDesign.alpha(hi, Mth.clamp(glow, 0, 255)));
                g.fill(fx + fill, y + 1, fx + fill + 1, y + 5,
                        LidarMapDesign.alpha(base, 110));
            } else if (mode == Mode.READY) {
                // Fully charged: a soft white breath along both edges.
                int b2 = 120 + (int) (100 * (0.5 + 0.5 * Math.sin(now / 500.0)));
                g.fill(fx, y + 1, fx + 1, y + 5, LidarMapDesign.alpha(0xFFFFFF, b2));
                g.fill(fx + inner - 1, y + 1, fx + inner, y + 5, LidarMapDesign.alpha(0xFFFFFF, b2));
            }
        }

        // Quarter tick marks.
        for (int s = 1; s <= 3; s++) {
            // Quarter positions: with 67 px inside they fall at 16, 33 and 50 px. Marks under the
            // fill are darkened.
            int tx = fx + inner * s / 4;
            boolean underFill = tx < fx + fill;
            g.fill(tx, y + 1, tx + 1, y + 5, underFill ? 0x55000000 : LidarMapDesign.alpha(accent, 50));
        }

        heatBar(g, mc, x, y - 10, w, now, pt);
    }

    /** Overload heat gauge, shown while boosted or broken; the border blinks above 85% heat. */
    private static void heatBar(GuiGraphics g, Minecraft mc, int x, int y, int w, long now, float pt) {
        boolean broken = LidarOverloadClient.broken();
        // Hidden unless the scanner is boosted or broken.
        if (!LidarOverloadClient.boosted() && !broken) return;
        double heat = Mth.clamp(LidarOverloadClient.heat(pt), 0, 1);
        // Above 85% heat the border blinks with a 400 ms period.
        boolean pulse = heat > 0.85 && (now / 200L) % 2 == 0;
        g.fill(x, y, x + w, y + 6, pulse ? 0xFFFF9AA3 : 0xFF7A2A33);
        g.fill(x + 1, y + 1, x + w - 1, y + 5, 0xFF1F0B10);
        int fill = Mth.floor((w - 2) * heat);
        if (fill > 0) {
            int mid = lerpColor(0xFFFFB347, 0xFFFF4658, heat);
            g.fill(x + 1, y + 1, x + 1 + fill, y + 2, lerpColor(mid, 0xFFFFFFFF, 0.45));
            g.fill(x + 1, y + 2, x + 1 + fill, y + 4, mid);
            g.fill(x + 1, y + 4, x + 1 + fill, y + 5, scale(mid, 0.65));
        }
        for (int s = 1; s <= 3; s++) {
            g.fill(x + 1 + (w - 2) * s / 4, y + 1, x + 2 + (w - 2) * s / 4, y + 5, 0x55000000);
        }
    }

    /** Brightness-scales an RGB color, clamped per channel. */
    private static int scale(int rgb, double f) {
        // Factors above 1 brighten, clamped at 255 per channel. The input alpha is dropped and the
        // result is opaque.
        int r = Mth.clamp((int) (((rgb >> 16) & 255) * f), 0, 255);
        int gn = Mth.clamp((int) (((rgb >> 8) & 255) * f), 0, 255);
        int b = Mth.clamp((int) ((rgb & 255) * f), 0, 255);
        return 0xFF000000 | r << 16 | gn << 8 | b;
    }

    private static int lerpColor(int a, int b, double t) {
        // Clamping keeps t outside 0..1 from overshooting either color. The result is always
        // opaque.
        t = Mth.clamp(t, 0, 1);
        int r = (int) Mth.lerp(t, a >> 16 & 255, b >> 16 & 255);
        int gn = (int) Mth.lerp(t, a >> 8 & 255, b >> 8 & 255);
        int bl = (int) Mth.lerp(t, a & 255, b & 255);
        return 0xFF000000 | r << 16 | gn << 8 | bl;
    }

    /** Samples a six-stop color gradient at a fraction in [0, 1]. */
    private static int gradient(double fraction) {
        // Stops carry no alpha; the result is made opaque below.
        int[] c = {0x2265FF, 0x24D7EE, 0x36DF81, 0xF2DD32, 0xFF8A26, 0xEF3036};
        double pos = Mth.clamp(fraction, 0, 1) * (c.length - 1);
        // Capping the index at 4 makes fraction 1 land exactly on the last stop (i = 4, t = 1)
        // without reading past the array.
        int i = Math.min(c.length - 2, (int) pos);
        double t = pos - i;
        int a = c[i];
        int b = c[i + 1];
        int r = (int) Mth.lerp(t, a >> 16 & 255, b >> 16 & 255);
        int gn = (int) Mth.lerp(t, a >> 8 & 255, b >> 8 & 255);
        int bl = (int) Mth.lerp(t, a & 255, b & 255);
        return 0xFF000000 | r << 16 | gn << 8 | bl;
    }
}
