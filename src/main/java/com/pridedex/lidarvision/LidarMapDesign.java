package com.pridedex.lidarvision;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/** Drawing primitives for map panels and markers. */
public final class LidarMapDesign {
    // Fixed text and ink colors.
    public static final int TEXT = 0xFFD2EDF5;
    public static final int MUTED = 0xFF7FABC0;
    /**
     * INK and PAPER are RGB only, with no alpha byte; fills add one through alpha().
     */
    public static final int INK = 0x060D18;
    public static final int PAPER = 0xE8F2F8;

    private LidarMapDesign() {
    }

    /** Current UI accent: the selected theme's color. */
    public static int accent() {
        return LidarMapSettings.INSTANCE.theme.accent;
    }

    /** Applies an alpha byte to an RGB color. */
    public static int alpha(int rgb, int alpha) {
        // Any alpha already in rgb is discarded, and alpha is clamped to 0..255. For example,
        // alpha(TEXT, 128) gives 0x80D2EDF5, and an alpha of 300 behaves as 255.
        return (Mth.clamp(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    /** Linear RGB blend between two colors at {@code amount} in 0..1. */
    public static int mix(int from, int to, double amount) {
        double t = Mth.clamp(amount, 0.0, 1.0);
        int red = (int) Math.round(((from >> 16) & 255) + (((to >> 16) & 255) - ((from >> 16) & 255)) * t);
        int green = (int) Math.round(((from >> 8) & 255) + (((to >> 8) & 255) - ((from >> 8) & 255)) * t);
        int blue = (int) Math.round((from & 255) + ((to & 255) - (from & 255)) * t);
        // The result carries no alpha byte, so pass it through alpha() before drawing. Each
        // channel is rounded: mixing black and white at 0.5 gives 0x808080.
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Brightens (positive amount) or darkens (negative amount) a color; the magnitude
     * is a 0..1 blend toward white or black.
     */
    public static int brightness(int rgb, double amount) {
        // mix clamps the blend, so amounts beyond -1 or 1 give pure black or pure white.
        return amount >= 0.0 ? mix(rgb, 0xFFFFFF, amount) : mix(rgb, 0x000000, -amount);
    }

    /**
     * Draws a glass card: drop shadow, theme gradient surface, accent-tinted edges and
     * full-accent corner brackets at the top-left and bottom-right.
     */
    public static void glass(GuiGraphics graphics, int x, int y, int width, int height, int opacity) {
        // This converts a 0..100 percentage to an alpha byte, truncating: 100 gives 255 and 50
        // gives 127.
        int alpha = Mth.clamp(opacity, 0, 100) * 255 / 100;
        graphics.fill(x + 2, y + 3, x + width + 2, y + height + 3, alpha(0x000409, alpha / 3));
        graphics.fillGradient(x, y, x + width, y + height,
                alpha(LidarMapSettings.INSTANCE.theme.panel, alpha * 4 / 5),
                alpha(LidarMapSettings.INSTANCE.theme.background, alpha * 9 / 10));
        // Accent-tinted edges, slightly brighter at the top.
        graphics.fill(x, y, x + width, y + 1, alpha(accent(), alpha / 3));
        graphics.fill(x, y + height - 1, x + width, y + height, alpha(accent(), alpha / 4));
        graphics.fill(x, y, x + 1, y + height, alpha(accent(), alpha / 4));
        graphics.fill(x + width - 1, y, x + width, y + height, alpha(accent(), alpha / 4));
        // Bracket arms are at most 10 px and at most a third of the shorter side, so the two
        // brackets never meet. A 24x12 card gets 4 px arms.
        int corner = Math.min(10, Math.min(width, height) / 3);
        // Pass 0 draws the top-left bracket and pass 1 the bottom-right, each as a horizontal arm
        // followed by a vertical arm.
        for (int end = 0; end < 2; end++) {
            int cx = end == 0 ? x : x + width - corner;
            int cy = end == 0 ? y : y + height - 1;
            graphics.fill(cx, cy, cx + corner, cy + 1, alpha(accent(), alpha));
            cx = end == 0 ? x : x + width - 1;
            cy = end == 0 ? y : y + height - corner;
            graphics.fill(cx, cy, cx + 1, cy + corner, alpha(accent(), alpha));
        }
    }

    /**
     * Card with a soft drop shadow: translucent theme surface, faint inner top highlight,
     * accent edges and corner brackets at the top-left and bottom-right.
     */
	public static void panel(GuiGraphics graphics, int x, int y, int width, int height, int opacity) {
        int alpha = Mth.clamp(opacity, 0, 100) * 255 / 100;
        graphics.fill(x + 2, y + 3, x + width + 2, y + height + 3, alpha(0x000000, alpha * 24 / 100));
        graphics.fillGradient(x, y, x + width, y + height,
                alpha(LidarMapSettings.INSTANCE.theme.panel, alpha * 86 / 100),
                alpha(LidarMapSettings.INSTANCE.theme.background, alpha * 92 / 100));
        graphics.fill(x + 1, y, x + width - 1, y + 1, alpha(0xFFFFFF, alpha * 6 / 100));
        int edge = alpha(accent(), alpha / 5);
        graphics.fill(x, y, x + width, y + 1, edge);
        graphics.fill(x, y + height - 1, x + width, y + height, edge);
        graphics.fill(x, y, x + 1, y + height, edge);
        graphics.fill(x + width - 1, y, x + width, y + height, edge);
        // This follows the same rule as glass, but arms are capped at 7 px.
        int bracket = Math.min(7, Math.min(width, height) / 3);
        int brackets = alpha(accent(), alpha * 3 / 4);
        graphics.fill(x, y, x + bracket, y + 1, brackets);
        graphics.fill(x, y, x + 1, y + bracket, brackets);
        graphics.fill(x + width - bracket, y + height - 1, x + width, y + height, brackets);
        graphics.fill(x + width - 1, y + height - bracket, x + width, y + height, brackets);
    }

    /** Draws text scaled about its top-left corner; {@code maxWidth} clips in screen pixels. */
    public static void text(GuiGraphics graphics, String text, int x, int y, float scale, int color,
            int maxWidth) {
        var font = Minecraft.getInstance().font;
        graphics.pose().pushPose();
        // The z offset of 5 lifts the text in front of fills drawn at depth 0.
        graphics.pose().translate(x, y, 5.0f);
        graphics.pose().scale(scale, scale, 1.0f);
        // The clip width is divided by scale to turn screen pixels into unscaled font pixels, so
        // 30 px at scale 0.6 allows 50. The floor of 1 keeps the width positive when maxWidth is 0
        // or negative.
        graphics.drawString(font, font.plainSubstrByWidth(text, Math.max(1, (int) (maxWidth / scale))),
                0, 0, color, false);
        graphics.pose().popPose();
    }

    /** One-pixel ring outline. */
    public static void ring(GuiGraphics graphics, float centerX, float centerY, float radius, int color) {
        // The ring uses at least 24 dots, otherwise five per pixel of radius, so large rings stay
        // closed. A radius of 10 gives 50 dots.
        int steps = Math.max(24, (int) (radius * 5.0f));
        for (int index = 0; index < steps; index++) {
            double angle = Math.PI * 2.0 * index / steps;
            int px = Mth.floor(centerX + Math.cos(angle) * radius);
            int py = Mth.floor(centerY + Math.sin(angle) * radius);
            graphics.fill(px, py, px + 1, py + 1, color);
        }
    }

    /** Filled disc. */
    public static void disc(GuiGraphics graphics, float centerX, float centerY, float radius, int color) {
        int top = Mth.floor(centerY - radius);
        int bottom = Mth.ceil(centerY + radius);
        for (int py = top; py < bottom; py++) {
            // Each row is sampled at its pixel center, and rows whose center falls outside the
            // circle are skipped.
            float dy = py + 0.5f - centerY;
            float span = radius * radius - dy * dy;
            if (span <= 0.0f) {
                continue;
            }
            float dx = (float) Math.sqrt(span);
            int left = Mth.floor(centerX - dx);
            int right = Mth.ceil(centerX + dx);
            if (right > left) {
                graphics.fill(left, py, right, py + 1, color);
            }
        }
    }

    /** Filled diamond. */
    public static void diamond(GuiGraphics graphics, float centerX, float centerY, float radius, int color) {
        int top = Mth.floor(centerY - radius);
        int bottom = Mth.ceil(centerY + radius);
        for (int py = top; py < bottom; py++) {
            float dy = Math.abs(py + 0.5f - centerY);
            float dx = radius - dy;
            if (dx <= 0.0f) {
                continue;
            }
            int left = Mth.floor(centerX - dx);
            int right = Mth.ceil(centerX + dx);
            if (right > left) {
                graphics.fill(left, py, right, py + 1, color);
            }
        }
    }

    /** Filled upward-pointing triangle centered on ({@code centerX}, {@code centerY}). */
    public static void triangleUp(GuiGraphics graphics, float centerX, float centerY, float radius, int color) {
        int top = Mth.floor(centerY - radius);
        int bottom = Mth.ceil(centerY + radius);
        for (int py = top; py < bottom; py++) {
            // inset runs from 0 at the top edge to 1 at the bottom, so the half-width grows
            // linearly and the apex points up. Row centers outside that range are skipped.
            float inset = (py + 0.5f - (centerY - radius)) / (2.0f * radius);
            if (inset < 0.0f || inset > 1.0f) {
                continue;
            }
            float dx = radius * inset;
            if (dx <= 0.0f) {
                continue;
            }
            int left = Mth.floor(centerX - dx);
            int right = Mth.ceil(centerX + dx);
            if (right > left) {
                graphics.fill(left, py, right, py + 1, color);
            }
        }
    }

    /** Filled downward-pointing triangle centered on ({@code centerX}, {@code centerY}). */
    public static void triangleDown(GuiGraphics graphics, float centerX, float centerY, float radius, int color) {
        int top = Mth.floor(centerY - radius);
        int bottom = Mth.ceil(centerY + radius);
        for (int py = top; py < bottom; py++) {
            // This mirrors triangleUp: widest at the top, with the apex at the bottom.
            float inset = 1.0f - (py + 0.5f - (centerY - radius)) / (2.0f * radius);
            if (inset < 0.0f || inset > 1.0f) {
                continue;
            }
            float dx = radius * inset;
            if (dx <= 0.0f) {
                continue;
            }
            int left = Mth.floor(centerX - dx);
            int right = Mth.ceil(centerX + dx);
            if (right > left) {
                graphics.fill(left, py, right, py + 1, color);
            }
        }
    }

    /** Status LED in the given color: pulses with a red core when active, steady otherwise. */
    public static void statusLed(GuiGraphics graphics, int x, int y, int color, boolean active, long nowMs) {
        // While active, glow swings between 20 and 160 around 90, one cycle about every 817 ms.
        // The modulo keeps the sine argument small. The dim half of the cycle is floored at 30
        // below.
        int glow = active ? 90 + (int) (Math.sin(nowMs % 10_000L / 130.0) * 70.0) : 235;
        graphics.fill(x - 1, y - 1, x + 4, y + 4, alpha(INK, 200));
        graphics.fill(x, y, x + 3, y + 3, alpha(color & 0xFFFFFF, Math.max(30, glow)));
        graphics.fill(x, y, x + 2, y + 2, alpha(active ? 0xFF5050 : 0xFFFFFF, active ? Math.max(30, glow) : 190));
    }

    /** Keyboard cap badge ending at {@code rightX}; returns its width. */
    public static int keyCap(GuiGraphics graphics, String key, int rightX, int y) {
        var font = Minecraft.getInstance().font;
        float scale = 0.6f;
        // The scale matches the text call below. The cap adds 4 px of padding on each side of the
        // label.
        int textWidth = (int) Math.ceil(font.width(key) * scale);
        int width = textWidth + 8;
        int x = rightX - width;
        graphics.fill(x + 2, y + 3, x + width + 2, y + 16, 0x44000000); // Shadow.
        graphics.fill(x, y + 1, x + width, y + 13, alpha(INK, 225));
        graphics.fill(x, y + 1, x + width, y + 2, alpha(accent(), 170));
        graphics.fill(x, y + 12, x + width, y + 13, alpha(accent(), 90));
        graphics.fill(x, y + 1, x + 1, y + 13, alpha(accent(), 120));
        graphics.fill(x + width - 1, y + 1, x + width, y + 13, alpha(accent(), 120));
        // The clip gets 2 px of slack over the measured, rounded-up text width.
        text(graphics, key, x + 4, y + 4, scale, PAPER, textWidth + 2);
        return width;
    }

    /** Map chart surface: flat dark fill with faint accent scanlines and optional crosshair marks. */
    public static void surface(GuiGraphics graphics, int x, int y, int width, int height, int vignette, boolean crosshair) {
        graphics.fill(x, y, x + width, y + height, alpha(0x05080F, 240));
        int line = alpha(accent(), 12);
        // Scanlines are drawn every 9 px, starting 6 px below the top and stopping 4 px above the
        // bottom.
        for (int py = y + 6; py < y + height - 4; py += 9) {
            graphics.fill(x + 3, py, x + width - 3, py + 1, line);
        }
        if (crosshair) {
            int mark = alpha(accent(), 120);
            // Crosshair ticks are 6 px long, sit at the middle of each edge, and start 2 px in
            // from it.
            graphics.fill(x + width / 2, y + 2, x + width / 2 + 1, y + 8, mark);
            graphics.fill(x + width / 2, y + height - 8, x + width / 2 + 1, y + height - 2, mark);
            graphics.fill(x + 2, y + height / 2, x + 8, y + height / 2 + 1, mark);
            graphics.fill(x + width - 8, y + height / 2, x + width - 2, y + height / 2 + 1, mark);
        }
    }

    /** Inward gradient along every edge in {@code color}, fading out over {@code depth} pixels. */
    public static void vignette(GuiGraphics graphics, int x, int y, int width, int height, int depth,
            int color, int maxAlpha) {
        if (depth <= 0) {
            return;
        }
        int steps = 6;
        for (int step = 0; step < steps; step++) {
            // Alpha falls linearly by band from maxAlpha at the edge. With maxAlpha 120, the six
            // bands get 120, 100, 80, 60, 40 and 20. Bands below 4 are skipped.
            int edgeAlpha = (int) (maxAlpha * (1.0f - step / (float) steps));
            if (edgeAlpha < 4) {
                continue;
            }
            int fill = alpha(color, edgeAlpha);
            // Each band covers only its own slice of the depth; a depth of 12 gives 2 px slices.
            // Where the top and side bands meet at a corner, their alphas stack.
            int inner = depth * step / steps;
            int outer = depth * (step + 1) / steps;
            // The min and max clamps keep each band inside the box when depth exceeds its size.
            graphics.fill(x, y + inner, x + width, y + Math.min(outer, height), fill);
            graphics.fill(x, Math.max(y, y + height - outer), x + width, y + height - inner, fill);
            graphics.fill(x + inner, y, x + Math.min(outer, width), y + height, fill);
            graphics.fill(Math.max(x, x + width - outer), y, x + width - inner, y + height, fill);
        }
    }

    /** Inset bezel: dark inner recess lines and accent-tinted outer edges. */
    public static void bezel(GuiGraphics graphics, int x, int y, int width, int height, int tint) {
        graphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0x78000000);
        graphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x5A000000);
        graphics.fill(x + 1, y + 1, x + 2, y + height - 1, 0x46000000);
        graphics.fill(x + width - 2, y + 1, x + width - 1, y + height - 1, 0x46000000);
        graphics.fill(x, y, x + width, y + 1, alpha(accent(), 60));
        graphics.fill(x, y + height - 1, x + width, y + height, alpha(accent(), 40));
        graphics.fill(x, y, x + 1, y + height, alpha(accent(), 40));
        graphics.fill(x + width - 1, y, x + width, y + height, alpha(accent(), 40));
    }

    /** Four short corner brackets framing a rectangle. */
    public static void corners(GuiGraphics graphics, int x, int y, int width, int height, int length, int color) {
        graphics.fill(x, y, x + length, y + 1, color);
        graphics.fill(x, y, x + 1, y + length, color);
        graphics.fill(x + width - length, y, x + width, y + 1, color);
        graphics.fill(x + width - 1, y, x + width, y + length, color);
        graphics.fill(x, y + height - 1, x + length, y + height, color);
        graphics.fill(x, y + height - length, x + 1, y + height, color);
        graphics.fill(x + width - length, y + height - 1, x + width, y + height, color);
        graphics.fill(x + width - 1, y + height - length, x + width, y + height, color);
    }

    /** Small downward-pointing notch hanging from {@code y}, centered on {@code centerX}. */
    public static void northNotch(GuiGraphics graphics, int centerX, int y, int color) {
        int fill = alpha(color, 220);
        graphics.fill(centerX - 1, y + 4, centerX + 2, y + 5, fill);
        graphics.fill(centerX - 2, y + 2, centerX + 3, y + 4, fill);
        graphics.fill(centerX - 3, y, centerX + 4, y + 2, fill);
    }

    /**
     * Compass rose: a ring whose brightness follows {@code azimuth}, with a north marker
     * inside the ring and a dim south dot opposite it.
     */
    public static void compass(GuiGraphics graphics, int centerX, int centerY, float azimuth, int radius) {
        // The ring uses at least 28 dots, otherwise six per pixel of radius.
        int steps = Math.max(28, radius * 6);
        // Direction of north on screen for the given azimuth.
        double north = Math.toRadians(180.0f + azimuth);
        int ring = accent();
        for (int step = 0; step < steps; step++) {
            double angle = Math.PI * 2.0 * step / steps;
            // Brightest toward north.
            int brightness = (int) (90 + 145 * ((Math.cos(angle - north) + 1.0) * 0.5));
            int px = Mth.floor(centerX + Math.sin(angle) * radius);
            int py = Mth.floor(centerY - Math.cos(angle) * radius);
            graphics.fill(px, py, px + 1, py + 1, alpha(ring, brightness));
        }
        // North marker just inside the ring.
        float notchX = (float) (centerX + Math.sin(north) * (radius - 2));
        float notchY = (float) (centerY - Math.cos(north) * (radius - 2));
        int needle = alpha(0xFFFFFF, 230);
        graphics.fill((int) notchX - 1, (int) notchY + 2, (int) notchX + 2, (int) notchY + 3, needle);
        graphics.fill((int) notchX - 1, (int) notchY, (int) notchX + 2, (int) notchY + 2, needle);
        graphics.fill(centerX, centerY, centerX + 1, centerY + 1, alpha(ring, 200));
        // S opposite N.
        double south = north + Math.PI;
        int sx = Mth.floor(centerX + Math.sin(south) * radius);
        int sy = Mth.floor(centerY - Math.cos(south) * radius);
        graphics.fill(sx, sy, sx + 1, sy + 1, alpha(0x8A97A6, 140));
    }

    /** Rotating sonar sweep with a fading trail. */
    public static void sweep(GuiGraphics graphics, float centerX, float centerY, int radius, int color,
            int maxAlpha, long nowMs, float periodMs) {
        // periodMs must be at least 1, because a smaller value casts to 0 and the modulo throws
        // ArithmeticException. The head makes one full turn per period.
        double head = (nowMs % (long) periodMs) / periodMs * Math.PI * 2.0;
        int branches = 22;
        for (int branch = 0; branch < branches; branch++) {
            // Each spoke lags the head by a further 0.045 rad, about 0.95 rad over all 22 spokes,
            // and each is dimmer than the one before.
            double angle = head - branch * 0.045;
            int fade = (int) (maxAlpha * (1.0f - branch / (float) branches));
            if (fade < 4) {
                continue;
            }
            int rgba = alpha(color, fade);
            for (int r = 3; r <= radius; r += 2) {
                int px = Mth.floor(centerX + Math.sin(angle) * r);
                int py = Mth.floor(centerY - Math.cos(angle) * r);
                graphics.fill(px, py, px + 1, py + 1, rgba);
            }
        }
    }

    /** Expanding ping ring. */
    public static void ping(GuiGraphics graphics, float centerX, float centerY, float startRadius,
            float endRadius, int color, int maxAlpha, long nowMs, long durationMs) {
        // durationMs must be non-zero, or the modulo throws. Progress is a 0..1 sawtooth that
        // restarts every durationMs.
        float progress = (float) ((double) (nowMs % durationMs) / durationMs);
        float radius = startRadius + (endRadius - startRadius) * progress;
        // The ring fades to a tenth of maxAlpha as it grows, but its alpha never drops below 6.
        ring(graphics, centerX, centerY, radius, alpha(color, Math.max(6, (int) (maxAlpha * (1.0f - progress * 0.9f)))));
    }

    /**
     * View cone: three faint arcs plus dotted edge rays, spanning {@code fovDegrees} to either
     * side of the heading given by {@code azimuth}.
     */
    public static void viewCone(GuiGraphics graphics, float centerX, float centerY, float azimuth, float range,
            int fovDegrees, int color, int maxAlpha) {
        // This uses the same angle rule as compass: clockwise from screen up, offset by 180
        // degrees.
        double heading = Math.toRadians(180.0f + azimuth);
        // fovDegrees is used as the half-angle, so the cone spans twice that angle in total. A
        // value of 30 gives a 60-degree cone.
        double halfFov = Math.toRadians(fovDegrees);
        int base = alpha(color, maxAlpha);
        for (int arc = 1; arc <= 3; arc++) {
            float radius = range * arc / 3.0f;
            int steps = Math.max(8, (int) Math.max(4.0f, radius));
            for (int step = 0; step <= steps; step++) {
                // The loop includes steps itself so that both ends of each arc get a dot.
                double angle = heading - halfFov + (double) step / steps * 2.0 * halfFov;
                int px = Mth.floor(centerX + Math.sin(angle) * radius);
                int py = Mth.floor(centerY - Math.cos(angle) * radius);
                graphics.fill(px, py, px + 1, py + 1, base);
            }
        }
        // Edge rays.
        for (int side = -1; side <= 1; side += 2) {
            double angle = heading + side * halfFov;
            for (int r = 2; r <= (int) range; r += 2) {
                int px = Mth.floor(centerX + Math.sin(angle) * r);
                int py = Mth.floor(centerY - Math.cos(angle) * r);
                graphics.fill(px, py, px + 1, py + 1, base);
            }
        }
    }

    /** Pill fill with clipped corners, a drop shadow, top sheen and bottom shade. */
    public static void pill(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x + 2, y + 2, x + width + 2, y + height + 2, 0x44000000); // Soft shadow.
        // The two overlapping rectangles leave the four corner pixels unpainted, which clips the
        // corners. With a translucent color, the overlapped interior is blended twice and looks
        // denser than the 1 px edge strips.
        graphics.fill(x + 1, y, x + width - 1, y + height, color);
        graphics.fill(x, y + 1, x + width, y + height - 1, color);
        graphics.fill(x + 2, y + 1, x + width - 2, y + 2, alpha(0xFFFFFF, 28)); // Top sheen.
        graphics.fill(x + 2, y + height - 2, x + width - 2, y + height - 1, alpha(0x000000, 55));
    }

    /** Marker glyph around ({@code centerX}, {@code centerY}) with {@code radius} px. */
    public static void markerShape(GuiGraphics graphics, float centerX, float centerY, float radius,
            LidarMapData.WaypointType type, int color) {
        switch (type) {
            case NOTE -> diamond(graphics, centerX, centerY, radius, color);
            case HOME -> graphics.fill(Mth.floor(centerX - radius), Mth.floor(centerY - radius),
                    Mth.ceil(centerX + radius), Mth.ceil(centerY + radius), color);
            case DANGER -> triangleUp(graphics, centerX, centerY, radius, color);
            case RESOURCE -> disc(graphics, centerX, centerY, radius, color);
            case CAVE -> triangleDown(graphics, centerX, centerY, radius, color);
            case LOOT -> {
                // The ring radius is kept at 1.5 px or more so tiny markers stay visible.
                ring(graphics, centerX, centerY, Math.max(1.5f, radius), color);
            }
            // Every other type draws an X whose arms reach at least 1 px from the center.
            default -> {
                int arm = Math.max(1, Mth.floor(radius));
                for (int index = -arm; index <= arm; index++) {
                    graphics.fill((int) centerX + index, (int) centerY + index,
                            (int) centerX + index + 1, (int) centerY + index + 1, color);
                    graphics.fill((int) centerX + index, (int) centerY - index,
                            (int) centerX + index + 1, (int) centerY - index + 1, color);
                }
            }
        }
    }

    /** Rounds a distance up to the nearest 1/2/5 x 10^n "nice" value. */
    private static double niceDistance(double meters) {
        // Distances under 1 use magnitude 1 and so round up to 1. For example, 230 has magnitude
        // 100 and becomes 500.
        double magnitude = Math.pow(10.0, Math.floor(Math.log10(Math.max(meters, 1.0))));
        for (double nice : new double[] {1.0, 2.0, 5.0, 10.0}) {
            if (nice * magnitude >= meters) {
                return nice * magnitude;
            }
        }
        return 10.0 * magnitude;
    }

    private static String distanceLabel(double meters) {
        // %.0f rounds half up, so 1500 m shows as "2 km". Below 1000, the metres are truncated.
        return meters >= 1000.0 ? String.format(Locale.ROOT, "%.0f km", meters / 1000.0)
                : (int) meters + " m";
    }

    /**
     * Scale bar starting at ({@code chartX}, {@code chartY}). {@code pixelsPerBlock} is the
     * screen span of one block; the bar rounds down to a 1/2/5x10^n distance that fits in
     * {@code targetWidth} pixels.
     */
    public static void scaleBar(GuiGraphics graphics, int chartX, int chartY, double pixelsPerBlock, int targetWidth) {
        // pixelsPerBlock must be positive. For example, targetWidth 80 at 2 px per block is 40 m
        // raw; 40 / 10 is 4, so the bar shows 20 m and is 40 px wide.
        double raw = Math.max(1, targetWidth) / pixelsPerBlock;
        double magnitude = Math.pow(10.0, Math.floor(Math.log10(raw)));
        double niceMeters = raw / magnitude >= 5.0 ? 5.0 * magnitude : raw / magnitude >= 2.0 ? 2.0 * magnitude : magnitude;
        int width = Math.max(1, (int) (niceMeters * pixelsPerBlock));
        // Bars under one metre keep one decimal, so a raw 0.3 m becomes "0.2 m".
        String label = String.format(Locale.ROOT, niceMeters < 1.0 ? "%.1f m" : "%.0f m", niceMeters);
        text(graphics, label, chartX, chartY - 9, 0.65f, TEXT, targetWidth + 12);
        graphics.fill(chartX, chartY, chartX + width, chartY + 1, accent());
        graphics.fill(chartX, chartY - 2, chartX + 1, chartY + 3, accent());
        graphics.fill(chartX + width - 1, chartY - 2, chartX + width, chartY + 3, accent());
        graphics.fill(chartX + width / 2, chartY, chartX + width / 2 + 1, chartY + 2, MUTED);
    }

    /**
     * Compact scale ruler with its distance label: a nice-number bar of roughly
     * {@code pixelLength} pixels (at least 40) under the chart's {@code ppb}, capped at
     * {@code maxWidth}; a no-op when the bar would be too small to read.
     */
    public static void scaleBarInline(GuiGraphics graphics, int x, int laneY, double ppb, int pixelLength, int maxWidth) {
        // The wanted length is at least 40 px, padded by 15%, at least 8 m, and then rounded up to
        // a nice value. For example, 60 px at 0.5 px per block asks for 138 m, which becomes 200 m
        // and a 100 px bar.
        double nice = niceDistance(Math.max(8.0, Math.max(pixelLength, 40.0) / ppb * 1.15));
        // Because rounding goes up, the bar may be longer than pixelLength, but it is capped at
        // maxWidth - 2.
        int width = (int) Math.min(maxWidth - 2, Math.round(nice * ppb));
        if (width < 8) {
            return;
        }
        int color = alpha(accent(), 200);
        graphics.fill(x, laneY + 4, x + width, laneY + 5, color);
        graphics.fill(x, laneY + 2, x + 1, laneY + 7, color);
        graphics.fill(x + width - 1, laneY + 2, x + width, laneY + 7, color);
        text(graphics, distanceLabel(nice), x, laneY - 2, 0.55f, MUTED, Math.max(40, width + 10));
    }

    /**
     * Segmented control ending at {@code rightX}. Selection moves a filled pill.
     * Returns the control width.
     */
    public static int segmented(GuiGraphics graphics, int rightX, int y, int selected, String... labels) {
        var font = Minecraft.getInstance().font;
        int cell = 0;
        for (String label : labels) {
            // Every cell takes the widest label's scaled width plus 10 px, so all segments are
            // equal. With no labels the width is 0, and a selected index outside the labels
            // highlights nothing.
            cell = Math.max(cell, (int) Math.ceil(font.width(label) * 0.6f) + 10);
        }
        int width = cell * labels.length;
        int x = rightX - width;
        int height = 13;
        pill(graphics, x, y, width, height, alpha(LidarMapSettings.INSTANCE.theme.background, 220));
        for (int index = 0; index < labels.length; index++) {
            if (index == selected) {
                pill(graphics, x + index * cell + 1, y + 1, cell - 2, height - 2, alpha(accent(), 90));
            }
            int labelWidth = (int) Math.ceil(font.width(labels[index]) * 0.6f);
            text(graphics, labels[index], x + index * cell + (cell - labelWidth) / 2, y + 3, 0.6f,
                    index == selected ? 0xFFFFFFFF : MUTED, cell);
        }
        return width;
    }

    /**
     * Filled triangle arrowhead with its tip at ({@code tipX}, {@code tipY}), pointing along
     * the direction ({@code dx}, {@code dy}) (any non-zero length — the unit vector is derived
     * internally). {@code length} is the tip-to-base distance and {@code halfWidth} half the
     * base width. A degenerate (zero-length) direction, zero extent, or a null graphics
     * draws nothing.
     */
    public static void arrowhead(GuiGraphics graphics, float tipX, float tipY, float dx, float dy, float length,
            float halfWidth, int color) {
        if (graphics == null) {
            return;
        }
        float magnitude = (float) Math.sqrt(dx * dx + dy * dy);
        // Degenerate direction or zero-size request: nothing to draw.
        if (magnitude < 1.0E-6f || length <= 0.0f || halfWidth <= 0.0f) {
            return;
        }
        float unitX = dx / magnitude;
        float unitY = dy / magnitude;
        // (perpX, perpY) is the direction turned a quarter turn. The two base corners sit
        // halfWidth to either side of the base center along it.
        float perpX = -unitY;
        float perpY = unitX;
        float baseX = tipX - unitX * length;
        float baseY = tipY - unitY * length;
        float sideX1 = baseX + perpX * halfWidth;
        float sideY1 = baseY + perpY * halfWidth;
        float sideX2 = baseX - perpX * halfWidth;
        float sideY2 = baseY - perpY * halfWidth;
        int top = Mth.floor(Math.min(tipY, Math.min(sideY1, sideY2)));
        int bottom = Mth.ceil(Math.max(tipY, Math.max(sideY1, sideY2)));
        for (int py = top; py < bottom; py++) {
            float scanY = py + 0.5f;
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            int hits = 0;
            // Intersect the scanline (y = scanY) with each of the three triangle edges.
            float startOffset = scanY - tipY;
            float endOffset = scanY - sideY1;
            // Relational operators bind tighter than !=, so this reads
            // (startOffset >= 0) != (endOffset >= 0). An edge counts only when its two ends lie on
            // opposite sides of the scanline. A flat edge never counts, so startOffset - endOffset
            // is never zero here.
            if (startOffset >= 0.0f != endOffset >= 0.0f) {
                // startOffset / (startOffset - endOffset) is how far along the edge, from the tip
                // toward the side corner, the crossing lies. For example, startOffset 2 and
                // endOffset -6 give 0.25.
                float x = tipX + (sideX1 - tipX) * (startOffset / (startOffset - endOffset));
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }
                hits++;
            }
            startOffset = scanY - tipY;
            endOffset = scanY - sideY2;
            if (startOffset >= 0.0f != endOffset >= 0.0f) {
                float x = tipX + (sideX2 - tipX) * (startOffset / (startOffset - endOffset));
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }
                hits++;
            }
            startOffset = scanY - sideY1;
            endOffset = scanY - sideY2;
            if (startOffset >= 0.0f != endOffset >= 0.0f) {
                float x = sideX1 + (sideX2 - sideX1) * (startOffset / (startOffset - endOffset));
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }
                hits++;
            }
            // Only a span with at least two crossings and a positive width is filled.
            if (hits >= 2 && maxX > minX) {
                int left = Mth.floor(minX);
                int right = Mth.ceil(maxX);
                if (right > left) {
                    graphics.fill(left, py, right, py + 1, color);
                }
            }
        }
    }
}
