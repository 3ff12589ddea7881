// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerSynchronizer; see README.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Where a server menu sends its changes (the game sends container packets). The host installs one
 * with AbstractContainerMenu.setSynchronizer; it passes them to the client menu's
 * initializeContents / setItem(slot, stateId, stack) / setCarried.
 */
public interface ContainerSynchronizer {
    void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried);

    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
}
