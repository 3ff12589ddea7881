// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.ContainerScreen; see README.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

// The screen for a menu the server opened (chests, shulker boxes, ...): the panel grows with the
// menu's slots.
public class ContainerScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public ContainerScreen(AbstractContainerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        int bottom = 0;
        for (var slot : menu.slots) bottom = Math.max(bottom, slot.y + 18);
        imageHeight = Math.max(imageHeight, bottom + 7);
    }

    // The panel texture is art and is not drawn.
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
