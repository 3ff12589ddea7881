/*
 * Opens a shulker box held in the player's inventory as a live 27-slot container without placing
 * it. use turns a right-click into open, which checks the player and the slot, builds a
 * TactileShulkerItem from the stack's container component and opens a ShulkerBoxMenu over it. The
 * box's own inventory slot is locked in that menu. Changes reported through setChanged are written
 * back into that same ItemStack object, and the container stays valid only while that exact object
 * remains in its slot. TactileChestSearch.prepare recognises this container and keys its progress
 * by identity.
 */
package com.pridedex.lidarvision;

import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Live, item-component-backed shulker container; saves straight to the carried stack. */
final class TactileShulkerItem extends SimpleContainer {
    /**
     * Written into the stack's custom data, so the same box keeps the same identity, and its
     * progress, across openings.
     */
    final UUID identity;
    private final ServerPlayer owner;
    private final int inventorySlot;
    private final ItemStack source;
    /**
     * False while the constructor fills the slots, so setItem's setChanged calls do not write a
     * half-filled container back to the stack.
     */
    private boolean ready;

    private TactileShulkerItem(ServerPlayer owner, int inventorySlot) {
        super(27);
        this.owner = owner;
        this.inventorySlot = inventorySlot;
        source = owner.getInventory().getItem(inventorySlot);
        // Edits a copy of the custom data and writes it back, adding an identity UUID only when
        // the box has none.
        CompoundTag tag = source.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.hasUUID("SonarisTactileShulkerId")) tag.putUUID("SonarisTactileShulkerId", UUID.randomUUID());
        identity = tag.getUUID("SonarisTactileShulkerId");
        source.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        NonNullList<ItemStack> stored = NonNullList.withSize(27, ItemStack.EMPTY);
        source.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(stored);
        for (int slot = 0; slot < 27; slot++) setItem(slot, stored.get(slot));
        ready = true;
    }

    @Override
    public boolean stillValid(Player player) {
        // The stack is compared by reference: moving or replacing the box's stack invalidates the
        // container even if an equal item is there.
        return player == owner && player.isAlive() && owner.getInventory().getItem(inventorySlot) == source;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        if (!ready) return;
        NonNullList<ItemStack> stored = NonNullList.withSize(27, ItemStack.EMPTY);
        for (int slot = 0; slot < 27; slot++) stored.set(slot, getItem(slot));
        source.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stored));
        // Marks the owner's inventory changed after the stack's contents are rewritten.
        owner.getInventory().setChanged();
    }

    static void use(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isShulker(event.getItemStack())) return;
        // The main hand maps to the selected hotbar slot, the off hand to Inventory.SLOT_OFFHAND.
        int slot = event.getHand() == InteractionHand.MAIN_HAND ? player.getInventory().selected : Inventory.SLOT_OFFHAND;
        if (open(player, slot)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    static boolean isShulker(ItemStack stack) {
        return stack.getItem() instanceof BlockItem item && item.getBlock() instanceof ShulkerBoxBlock;
    }

    static boolean open(ServerPlayer player, int slot) {
        // Allowed slots are 0-35 or the off hand; the player must be alive, not spectating, have
        // no other menu open and hold nothing on the cursor.
        if (slot < 0 || slot > Inventory.SLOT_OFFHAND || slot >= 36 && slot != Inventory.SLOT_OFFHAND
                || player.isSpectator() || !player.isAlive() || player.containerMenu != player.inventoryMenu
                || !player.containerMenu.getCarried().isEmpty()) return false;
        ItemStack stack = player.getInventory().getItem(slot);
        // Only a single box opens, never a stack of several.
        if (!isShulker(stack) || stack.getCount() != 1) return false;
        TactileShulkerItem storage = new TactileShulkerItem(player, slot);
        return player.openMenu(new SimpleMenuProvider((id, playerInventory, ignored) -> {
            ShulkerBoxMenu menu = new ShulkerBoxMenu(id, playerInventory, storage) {
                @Override
                public void clicked(int clickedSlot, int button, ClickType type, Player clicker) {
                    // Swap clicks and clicks on the box's own slot are refused so the opened box
                    // cannot be moved while it is open.
                    if (!storage.stillValid(clicker) || type == ClickType.SWAP) return;
                    if (clickedSlot >= 0 && clickedSlot < slots.size()) {
                        Slot target = slots.get(clickedSlot);
                        if (target.container == playerInventory && target.getContainerSlot() == slot) return;
                    }
                    super.clicked(clickedSlot, button, type, clicker);
                    // Every accepted click writes the current contents back into the box.
                    storage.setChanged();
                }
            };
            // Lock the player-inventory slot that holds the opened shulker box.
            for (int i = 27; i < menu.slots.size(); i++) {
                // The first 27 menu slots are the box's storage; the player-inventory slots
                // follow, and the one holding the box is replaced.
                Slot playerSlot = menu.slots.get(i);
                if (playerSlot.getContainerSlot() == slot) {
                    Slot locked = new Slot(playerInventory, slot, playerSlot.x, playerSlot.y) {
                        @Override public boolean mayPickup(Player who) { return false; }
                        @Override public boolean mayPlace(ItemStack stack) { return false; }
                    };
                    // The locked slot keeps the menu index of the slot it replaces.
                    locked.index = playerSlot.index;
                    menu.slots.set(i, locked);
                }
            }
            return menu;
        }, stack.getHoverName())).isPresent();
    }
}
