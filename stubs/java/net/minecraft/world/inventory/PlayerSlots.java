// The stand-in's helper for Minecraft's container menus (player inventory rows, shift-click); see README.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class PlayerSlots {
    private PlayerSlots() {}

    /** Adds main inventory rows at top and the hotbar 58 px below them. */
    static void add(AbstractContainerMenu menu, Inventory inventory, int top) {
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) menu.addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, top + row * 18));
        for (int col = 0; col < 9; col++) menu.addSlot(new Slot(inventory, col, 8 + col * 18, top + 58));
    }

    /** Container slots [0, size) go to the player's slots (last first), player slots into the container. */
    static ItemStack quickMove(AbstractContainerMenu menu, Player player, int index, int size) {
        Slot slot = menu.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < size ? menu.moveItemStackTo(stack, size, menu.slots.size(), true) : menu.moveItemStackTo(stack, 0, size, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY, original);
        else slot.setChanged();
        return original;
    }
}
