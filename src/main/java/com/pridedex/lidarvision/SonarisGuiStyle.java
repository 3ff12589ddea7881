/*
 * Draws extra decoration on top of screens that have already rendered, and recolours the standard
 * tooltip; two client events call tooltipColors and render. render picks one of two paths by
 * screen type. Container screens get an outline, corner brackets, a prefixed title and a highlight
 * on the hovered slot, while any other screen gets a frame from LidarMenuTheme. The mod's map, map
 * settings and waypoint screens and the chat screen are left untouched. Every position is read
 * from the screen's layout each frame, so nothing is cached between calls.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/** Theme hooks for menus and the common world tooltip. */
public final class SonarisGuiStyle {
    /**
     * EDGE_BLUE colours the top edge and the corner brackets, ACTIVE_BLUE the hovered-slot
     * outline, and TEXT_BLUE the title text.
     */
    private static final int EDGE_BLUE = 0xB8A9E7F5;
    private static final int ACTIVE_BLUE = 0xD0C4F3FF;
    private static final int TEXT_BLUE = 0xFFD0E7F2;

    private SonarisGuiStyle() {}

    public static void tooltipColors(RenderTooltipEvent.Color event) {
        // Background and border are each drawn as a gradient from the start value to the end
        // value.
        event.setBackgroundStart(0xED081A2D);
        event.setBackgroundEnd(0xF005101F);
        event.setBorderStart(0xB899E6F5);
        event.setBorderEnd(0x704386B2);
    }

    public static void render(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (excluded(screen) || screen instanceof ChatScreen) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        // Container screens expose their panel bounds, so their frame fits the panel; any other
        // screen is framed from its full size.
        if (screen instanceof AbstractContainerScreen<?> container) {
            drawContainer(graphics, container, event.getMouseX(), event.getMouseY());
        } else {
            drawScreenFrame(graphics, screen);
        }
    }

    private static void drawContainer(GuiGraphics graphics, AbstractContainerScreen<?> screen, int mouseX, int mouseY) {
        int x = screen.getGuiLeft();
        int y = screen.getGuiTop();
        int width = screen.getXSize();
        int height = screen.getYSize();
        int accent = EDGE_BLUE;
        int pale = TEXT_BLUE;

        // The outline sits one pixel outside a one-pixel gap around the panel: with x = 100 and
        // width = 176, the top bar spans 98 to 278 on row y - 2.
        graphics.fill(x - 2, y - 2, x + width + 2, y - 1, accent);
        graphics.fill(x - 2, y + height + 1, x + width + 2, y + height + 2, 0xCC516B83);
        graphics.fill(x - 2, y - 1, x - 1, y + height + 1, 0xCC516B83);
        graphics.fill(x + width + 1, y - 1, x + width + 2, y + height + 1, 0xCC516B83);
        // Two-pixel-thick brackets, 12 pixels long, reinforce the top-left and bottom-right
        // corners over the thinner outline.
        graphics.fill(x - 2, y - 2, x + 10, y, accent);
        graphics.fill(x - 2, y - 2, x, y + 10, accent);
        graphics.fill(x + width - 10, y + height, x + width + 2, y + height + 2, accent);
        graphics.fill(x + width, y + height - 10, x + width + 2, y + height + 2, accent);
        // The title sits 13 pixels above the panel but is clamped to y = 2, so a panel near the
        // top edge still shows it.
        graphics.drawString(Minecraft.getInstance().font, Component.literal("SONARIS // " + screen.getTitle().getString()),
                x + 4, Math.max(2, y - 13), pale, false);

        Slot hovered = null;
        // Slot coordinates are relative to the panel, so they are offset by its origin; the first
        // slot whose 16-pixel square contains the mouse wins.
        for (Slot slot : screen.getMenu().slots) {
            int slotX = x + slot.x;
            int slotY = y + slot.y;
            if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) {
                hovered = slot;
                break;
            }
        }
        if (hovered != null) {
            int slotX = x + hovered.x;
            int slotY = y + hovered.y;
            // Four one-pixel strips outline an 18-by-18 box around the 16-pixel slot.
            graphics.fill(slotX - 1, slotY - 1, slotX + 17, slotY, ACTIVE_BLUE);
            graphics.fill(slotX - 1, slotY + 16, slotX + 17, slotY + 17, ACTIVE_BLUE);
            graphics.fill(slotX - 1, slotY, slotX, slotY + 16, ACTIVE_BLUE);
            graphics.fill(slotX + 16, slotY, slotX + 17, slotY + 16, ACTIVE_BLUE);
        }
    }

    private static void drawScreenFrame(GuiGraphics graphics, Screen screen) {
        int width = screen.width;
        int height = screen.height;
        // The title screen gets a 12-pixel margin and all others 3, and the height loses another
        // 24 pixels: a 240-high screen with margin 3 gets a frame 210 high starting at y = 3.
        int margin = screen instanceof TitleScreen ? 12 : 3;
        LidarMenuTheme.frame(graphics, margin, margin, width - margin * 2, height - margin * 2 - 24);
    }

    private static boolean excluded(Screen screen) {
        return screen instanceof LidarMapScreen
                || screen instanceof LidarMapSettingsScreen
                || screen instanceof LidarWaypointScreen;
    }

}
