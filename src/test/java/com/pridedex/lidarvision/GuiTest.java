package com.pridedex.lidarvision;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/** Mouse, keyboard and draw helpers for the HUD and map tests; positions are GUI pixels (the window has twice as many). */
abstract class GuiTest extends WorldTest {
    static long window() {
        return host.mc.getWindow().getWindow();
    }

    /** Renders a frame and returns what it drew. */
    static List<Draw> frame() {
        host.frame();
        return GuiGraphics.drawn();
    }

    static List<String> texts() {
        return frame().stream().filter(d -> d.kind() == GuiGraphics.Kind.TEXT).map(Draw::text).toList();
    }

    /** The last text of the frame that starts with the given words, or null. */
    static Draw text(String start) {
        return frame().stream().filter(d -> d.kind() == GuiGraphics.Kind.TEXT && d.text().startsWith(start))
                .reduce((a, b) -> b).orElse(null);
    }

    static void mouse(double x, double y) {
        host.mc.mouseHandler.onMove(window(), x * 2, y * 2);
    }

    static void button(int button, boolean down) {
        host.mc.mouseHandler.onPress(window(), button, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
    }

    static void click(double x, double y, int button) {
        mouse(x, y);
        button(button, true);
        button(button, false);
    }

    /** Clicks the middle of the label that starts with the given words. */
    static void click(String label) {
        Draw d = text(label);
        click((d.x1() + d.x2()) / 2, (d.y1() + d.y2()) / 2, 0);
    }

    static void drag(double x, double y, double dx, double dy, int button) {
        mouse(x, y);
        button(button, true);
        for (int i = 1; i <= 4; i++)
            mouse(x + dx * i / 4, y + dy * i / 4);
        button(button, false);
    }

    static void scroll(double x, double y, double amount) {
        mouse(x, y);
        host.mc.mouseHandler.onScroll(window(), 0, amount);
    }

    static void key(int key) {
        host.mc.keyboardHandler.keyPress(window(), key, 0, GLFW.GLFW_PRESS, 0);
        host.mc.keyboardHandler.keyPress(window(), key, 0, GLFW.GLFW_RELEASE, 0);
    }

    static void type(String text) {
        text.chars().forEach(c -> host.mc.keyboardHandler.charTyped(window(), c, 0));
    }

    /** The boot sounds played since the given count (other tests' places may still make sounds of their own). */
    static List<ResourceLocation> bootSoundsSince(int from) {
        List<SoundManager.Played> played = host.mc.getSoundManager().getPlayed();
        return played.subList(from, played.size()).stream().map(SoundManager.Played::location)
                .filter(sound -> sound.getPath().startsWith("boot_")).toList();
    }

    /** Scans with the equipped lidar (E) and runs the ticks and frames of the sweep. */
    void scan() {
        press(LidarVisionClient.SCAN_KEY);
        for (int i = 0; i < 70; i++) {
            tick(1);
            host.frame();
        }
    }
}
