// Stand-in for Minecraft's net.minecraft.client.gui.screens.PauseScreen; see README.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

// The game menu Escape opens; in single player it pauses the game.
public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), button -> onClose())
                .bounds(width / 2 - 102, height / 4 + 24 - 16, 204, 20).build());
    }
}
