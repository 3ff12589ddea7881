// Stand-in for Minecraft's net.minecraft.client.MouseHandler; see README.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

// GLFW mouse input: with a screen open, clicks/drags/scrolls go to it in GUI coordinates;
// otherwise buttons drive the key mappings (attack/use) and movement turns the player.
// The host and tests call onMove/onPress/onScroll directly (window pixel coordinates).
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
        long window = minecraft.getWindow().getWindow();
        GLFW.glfwSetMouseButtonCallback(window, (w, button, action, modifiers) -> onPress(w, button, action, modifiers));
        GLFW.glfwSetCursorPosCallback(window, (w, x, y) -> onMove(w, x, y));
        GLFW.glfwSetScrollCallback(window, (w, dx, dy) -> onScroll(w, dx, dy));
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    private double guiX() {
        return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getWidth();
    }

    private double guiY() {
        return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getHeight();
    }

    public void onPress(long window, int button, int action, int modifiers) {
        boolean down = action == GLFW.GLFW_PRESS;
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        InputConstants.setDown(key, down);
        Screen screen = minecraft.screen;
        if (screen != null) {
            activeButton = down ? button : -1;
            if (down) screen.mouseClicked(guiX(), guiY(), button);
            else screen.mouseReleased(guiX(), guiY(), button);
            return;
        }
        KeyMapping.set(key, down);
        if (down) KeyMapping.click(key);
    }

    public void onMove(long window, double x, double y) {
        double dx = x - xpos;
        double dy = y - ypos;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen != null) {
            double scale = minecraft.getWindow().getGuiScale();
            if (activeButton != -1) screen.mouseDragged(guiX(), guiY(), activeButton, dx / scale, dy / scale);
            screen.mouseMoved(guiX(), guiY());
        } else if (minecraft.player != null) {
            // Raw pixel deltas go to the player here; the game scales them by mouse sensitivity
            // and turns the player only while the cursor is grabbed.
            minecraft.player.turn(dx, dy);
        }
    }

    public void onScroll(long window, double scrollX, double scrollY) {
        // With no screen open the game scrolls the hotbar selection; this stub ignores the scroll.
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(guiX(), guiY(), scrollX, scrollY);
    }
}
