// Stand-in for Minecraft's net.minecraft.client.gui.Gui; see README.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

// The in-game HUD: posts RenderGuiEvent.Pre/Post around its own layers (the action-bar message
// and the last chat lines).
public class Gui {
    private final Minecraft minecraft;
    private final List<Component> chat = new ArrayList<>();
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, deltaTracker)).isCanceled()) return;
        if (!minecraft.options.hideGui) {
            Font font = minecraft.font;
            if (overlayMessageTime > 0)
                graphics.drawCenteredString(font, overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
            int y = graphics.guiHeight() - 48;
            for (int i = chat.size() - 1; i >= Math.max(0, chat.size() - 5); i--, y -= font.lineHeight)
                graphics.drawString(font, chat.get(i), 2, y, 0xFFFFFFFF);
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, deltaTracker));
    }

    public void tick(boolean paused) {
        if (overlayMessageTime > 0) overlayMessageTime--;
    }

    // The action-bar line above the hotbar, shown for 60 ticks.
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    // The action-bar message while it is shown, else null.
    public Component getOverlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    // Chat lines the player received (system and command replies).
    public List<Component> getChatMessages() {
        return chat;
    }
}
