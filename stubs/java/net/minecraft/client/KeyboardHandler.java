// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler; see README.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.PauseScreen;
import org.lwjgl.glfw.GLFW;

// GLFW key input: with a screen open keys go to the screen, otherwise Escape opens the pause menu,
// F1 hides the HUD and the rest goes to the key mappings.
// The host and tests call keyPress/charTyped directly to type as a player would.
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
        long window = minecraft.getWindow().getWindow();
        GLFW.glfwSetKeyCallback(window, (w, key, scanCode, action, modifiers) -> keyPress(w, key, scanCode, action, modifiers));
        GLFW.glfwSetCharModsCallback(window, (w, codePoint, modifiers) -> charTyped(w, codePoint, modifiers));
    }

    // action: GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE.
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.Key input = InputConstants.getKey(key, scanCode);
        boolean down = action != GLFW.GLFW_RELEASE;
        InputConstants.setDown(input, down);
        if (minecraft.screen != null) {
            if (down) minecraft.screen.keyPressed(key, scanCode, modifiers);
            return;
        }
        if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_ESCAPE && minecraft.level != null) {
            minecraft.setScreen(new PauseScreen());
            return;
        }
        if (down && key == GLFW.GLFW_KEY_F1) minecraft.options.hideGui = !minecraft.options.hideGui;
        KeyMapping.set(input, down);
        if (action == GLFW.GLFW_PRESS) KeyMapping.click(input);
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen != null && Character.isBmpCodePoint(codePoint))
            minecraft.screen.charTyped((char) codePoint, modifiers);
    }
}
