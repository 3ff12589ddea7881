package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Client-side decoration for the LiDAR equipment slot in container screens:
 * <ul>
 *     <li>Framed background to make the slot recognizable.</li>
 *     <li>Hint tooltip when the slot is empty.</li>
 * </ul>
 * Only acts on a slot whose container is a {@link LidarEquipmentSlot}.
 */
public final class LidarEquipmentSlotRenderer {

    /** Finds the equipment slot in the screen's menu, or null if there is none. */
    private static Slot equipmentSlot(AbstractContainerScreen<?> screen) {
        // Linear scan of the menu slots on every call; the first matching slot wins.
        return screen.getMenu().slots.stream()
                .filter(s -> s.container instanceof LidarEquipmentSlot)
                .findFirst()
                .orElse(null);
    }

    /**
     * Draws under the slot contents each frame, so the item icon stays visible on top.
     */
    public static void background(ContainerScreenEvent.Render.Background event) {
        AbstractContainerScreen<?> screen = event.getContainerScreen();
        Slot slot = equipmentSlot(screen);
        if (slot == null) {
            return;
        }
        // absolute slot position on the screen
        int sx = screen.getGuiLeft() + slot.x;
        int sy = screen.getGuiTop() + slot.y;
        GuiGraphics g = event.getGuiGraphics();
        // Slot frame: slightly brighter outline
        g.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0xFFA9E7F5);
        g.fill(sx, sy, sx + 16, sy + 16, 0xFF102038);

        // "L" hint when the slot is empty
        if (!slot.hasItem()) {
            g.drawString(Minecraft.getInstance().font, "L", sx + 5, sy + 4, 0xFF597D99, false);
        }
    }

    public static void tooltip(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }
        Slot slot = equipmentSlot(screen);
        if (slot == null) {
            return;
        }
        int sx = screen.getGuiLeft() + slot.x;
        int sy = screen.getGuiTop() + slot.y;
        // Hover test over the 16×16 slot area with exclusive upper bounds. The hint only shows
        // while the slot is empty.
        if (!slot.hasItem()
                && event.getMouseX() >= sx && event.getMouseX() < sx + 16
                && event.getMouseY() >= sy && event.getMouseY() < sy + 16) {
            event.getGuiGraphics().renderTooltip(Minecraft.getInstance().font,
                    Component.translatable("slot.lidarvision.equipment"), event.getMouseX(), event.getMouseY());
        }
    }
}
