// Stand-in for Minecraft's net.minecraft.client.gui.screens.ChatScreen; see README.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

// The chat line: Enter sends the text (a leading '/' runs a command) and closes the screen.
public class ChatScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = addRenderableWidget(new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox")));
        input.setMaxLength(256);
        input.setValue(initial);
        setInitialFocus(input);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_KP_ENTER)
            return super.keyPressed(keyCode, scanCode, modifiers);
        String text = input.getValue().trim();
        if (!text.isEmpty() && minecraft.player != null) {
            // Plain text comes back as the player's own chat line, as single player shows it.
            if (text.startsWith("/")) minecraft.player.connection.sendCommand(text.substring(1));
            else minecraft.gui.getChatMessages().add(Component.literal("<" + minecraft.player.getName().getString() + "> " + text));
        }
        minecraft.setScreen(null);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
