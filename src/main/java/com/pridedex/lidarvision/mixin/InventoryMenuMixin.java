/*
 * Adds a one-item LIDAR equipment slot to the player inventory menu and lets shift-click move a
 * LIDAR item into it. The slot is appended after the menu's constructor finishes. Quick-move then
 * looks that slot up at LidarEquipmentSlot.MENU_INDEX.
 */
package com.pridedex.lidarvision.mixin;

import com.pridedex.lidarvision.LidarEquipmentSlot;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(InventoryMenu.class)
public abstract class InventoryMenuMixin extends AbstractContainerMenu {
    /**
     * Needed only so the class can extend AbstractContainerMenu; Mixin does not copy this
     * constructor into InventoryMenu.
     */
    protected InventoryMenuMixin() {
        super(null, 0);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void sonaris$equipment(final Inventory inventory, final boolean server, final Player owner, final CallbackInfo callback) {
        // The slot is drawn at screen position (77, 8), is backed by index 0 of the
        // LidarEquipmentSlot container, accepts only LIDAR items and holds at most one.
        this.addSlot(new Slot(new LidarEquipmentSlot(owner), 0, 77, 8) {
            @Override
            public boolean mayPlace(final ItemStack stack) {
                return LidarEquipmentSlot.isLidar(stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
    }

    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void sonaris$shiftEquip(final Player player, final int index, final CallbackInfoReturnable<ItemStack> callback) {
        // Only indices from INV_SLOT_START up to, but not including, MENU_INDEX are handled here.
        // Anything else, including the crafting and armor slots below INV_SLOT_START, goes to the
        // original quick-move.
        if (index < InventoryMenu.INV_SLOT_START || index >= LidarEquipmentSlot.MENU_INDEX) {
            return;
        }
        final Slot source = this.slots.get(index);
        final Slot equipment = this.slots.get(LidarEquipmentSlot.MENU_INDEX);
        if (source.hasItem() && LidarEquipmentSlot.isLidar(source.getItem()) && !equipment.hasItem()) {
            // The copy is taken before remove(1), so the returned stack records what the source
            // held. If the check above fails, no value is set and vanilla quick-move runs instead.
            final ItemStack result = source.getItem().copy();
            equipment.setByPlayer(source.remove(1));
            source.setChanged();
            source.onTake(player, result);
            callback.setReturnValue(result);
        }
    }
}
