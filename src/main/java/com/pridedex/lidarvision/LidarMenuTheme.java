/*
 * Draws the mod's menu styling: a full-screen background and thin frames with accented corners.
 * background defers drawing through drawManaged. Inside a world it only dims the scene with a
 * gradient. Otherwise it animates, from the clock, a perspective floor grid, wireframe boxes,
 * flickering dots and a downward sweep line, then darkens a central panel. Lines are drawn as
 * dotted single-pixel fills, clipped to the GUI size.
 */
package com.pridedex.lidarvision;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class LidarMenuTheme {
    public static final int EDGE = 0xB87DDEEF;
    public static final int TEXT = 0xFFD0F3FA;

    private LidarMenuTheme() {}

    public static void background(GuiGraphics g) {
        g.drawManaged(() -> drawBackground(g));
    }

    private static void drawBackground(GuiGraphics g) {
        int w = g.guiWidth(), h = g.guiHeight();
        if (Minecraft.getInstance().level != null) {
            g.fillGradient(0, 0, w, h, 0x58030C1A, 0xB007182C);
            return;
        }
        g.fillGradient(0, 0, w, h, 0xFF020811, 0xFF0A2035);
        // Seconds within a 120-second cycle, so the animation jumps back at each wrap.
        double time = Util.getMillis() % 120_000L / 1000.0;
        int horizon = (int) (h * 0.48);
        // 33 rays run from points 7 px apart at the horizon to points 65 px apart at the bottom,
        // making converging floor lines.
        for (int i = -16; i <= 16; i++) line(g, w / 2 + i * 7, horizon, w / 2 + i * 65, h, 0x183B95C7);
        for (int i = 0; i < 15; i++) {
            // z scrolls through [0,1); squaring it packs lines near the horizon, e.g. z=0.5 lands
            // a quarter of the way down.
            double z = (i + time * 0.22) % 15.0 / 15.0;
            int y = horizon + (int) (z * z * (h - horizon));
            g.fill(0, y, w, y + 1, 0x183B95C7);
        }
        int unit = Math.max(14, w / 32);
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 8; i++) {
            // Heights cycle with i, e.g. i=0 gives 2 units and i=1 gives 2+7%4=5 units; y offsets
            // cycle through 0, 13 and 26 px.
            int x = w / 2 + side * (w / 4 + i * unit) - unit / 2, y = horizon + 15 + i % 3 * 13, tall = unit * (2 + i * 7 % 4);
            voxel(g, x, y - tall, unit, tall, 0x243B9ABF);
        }
        for (int i = 0; i < 95; i++) {
            // Fixed positions from modular arithmetic; Math.max(1, …) avoids floorMod by zero on a
            // zero-size GUI.
            int x = Math.floorMod(i * 179 + 43, Math.max(1, w)), y = Math.floorMod(i * 97 + 17, Math.max(1, h));
            // Alpha oscillates between 18 and 42, out of phase per dot.
            int a = 18 + (int) (12.0 * (1.0 + Math.sin(time * 0.6 + i)));
            g.fill(x, y, x + 1, y + 1, a << 24 | 0x9CE7F5);
        }
        // The sweep moves down 9 px per second and wraps at the screen height.
        int sweep = (int) (time * 9.0 % Math.max(1, h));
        g.fillGradient(0, Math.max(0, sweep - 24), w, sweep, 0x003BE4FF, 0x093BE4FF);
        g.fill(0, sweep, w, sweep + 1, 0x125AD9F1);
        int panel = Math.min(240, w - 32);
        g.fillGradient((w - panel) / 2, 18, (w + panel) / 2, h - 18, 0x26030D1A, 0x82030D1A);
    }

    /**
     * Wireframe box: a front rectangle plus a back face offset half the size up and right, joined
     * at the corners.
     */
    private static void voxel(GuiGraphics g, int x, int y, int s, int height, int color) {
        g.fill(x, y, x + s, y + height, 0x100E4766);
        line(g, x, y, x + s, y, color);
        line(g, x, y, x, y + height, color);
        line(g, x + s, y, x + s, y + height, color);
        line(g, x, y + height, x + s, y + height, color);
        int d = s / 2;
        line(g, x, y, x + d, y - d, color);
        line(g, x + s, y, x + s + d, y - d, color);
        line(g, x + d, y - d, x + s + d, y - d, color);
        line(g, x + s + d, y - d, x + s + d, y + height - d, color);
        line(g, x + s, y + height, x + s + d, y + height - d, color);
    }

    private static void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // steps is the longer axis distance; stepping i by 2 lights every other pixel, giving a
        // dotted line, and a zero-length line draws one point.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i += 2) {
            float t = steps == 0 ? 0 : i / (float) steps;
            int x = Mth.floor(Mth.lerp(t, x0, x1)), y = Mth.floor(Mth.lerp(t, y0, y1));
            if (x >= 0 && x < g.guiWidth() && y >= 0 && y < g.guiHeight()) g.fill(x, y, x + 1, y + 1, color);
        }
    }

    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        // Frames smaller than 4 px are skipped.
        if (w < 4 || h < 4) return;
        g.fill(x, y, x + w, y + 1, 0x385CA8CA); g.fill(x, y + h - 1, x + w, y + h, 0x385CA8CA);
        g.fill(x, y, x + 1, y + h, 0x285CA8CA); g.fill(x + w - 1, y, x + w, y + h, 0x285CA8CA);
        // Corner accent length is a third of the shorter side, capped at 12, e.g. 30×24 gives 8.
        int k = Math.min(12, Math.min(w, h) / 3);
        g.fill(x, y, x + k, y + 1, EDGE); g.fill(x, y, x + 1, y + k, EDGE);
        g.fill(x + w - k, y + h - 1, x + w, y + h, EDGE); g.fill(x + w - 1, y + h - k, x + w, y + h, EDGE);
    }
}
