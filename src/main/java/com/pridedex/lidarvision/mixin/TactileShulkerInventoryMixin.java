/*
 * Shift-right-clicking a shulker box in the player's own inventory screen asks the server to open
 * it in place. The mouse hook checks client state first and then finds the slot under the cursor.
 * If that slot holds a shulker box item, the hook sends an OpenShulker packet with the slot's
 * inventory index and consumes the click.
 */
package com.pridedex.lidarvision.mixin;

import com.pridedex.lidarvision.TactileChestNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class TactileShulkerInventoryMixin {
    /**
     * Shadow of the screen's private slot lookup; Mixin binds calls to the real method, so this
     * body never runs.
     */
    @Shadow
    private Slot findSlot(final double x, final double y) {
        throw new AssertionError();
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void sonaris$open(final double x, final double y, final int button, final CallbackInfoReturnable<Boolean> callback) {
        final Minecraft mc = Minecraft.getInstance();
        // Proceeds only for right button 1 with Shift held, while the plain player inventory is
        // the open menu, with nothing carried on the cursor, and only if the server has registered
        // the OpenShulker channel. Otherwise the click goes on to vanilla handling.
        if (
                button != 1
                        || !Screen.hasShiftDown()
                        || mc.player == null
                        || mc.player.containerMenu != mc.player.inventoryMenu
                        || !mc.player.containerMenu.getCarried().isEmpty()
                        || mc.getConnection() == null
                        || !mc.getConnection().hasChannel(TactileChestNetwork.OpenShulker.TYPE)
        ) {
            return;
        }
        final Slot slot = this.findSlot(x, y);
        // The slot must belong to the player's own inventory, which excludes the crafting grid.
        // Its item must be a block item whose block is a shulker box.
        if (
                slot == null
                        || slot.container != mc.player.getInventory()
                        || !(slot.getItem().getItem() instanceof BlockItem block)
                        || !(block.getBlock() instanceof ShulkerBoxBlock)
        ) {
            return;
        }
        // getContainerSlot gives the index inside the player inventory rather than the menu slot
        // number. Returning true stops vanilla from also handling the right-click on that stack.
        PacketDistributor.sendToServer(new TactileChestNetwork.OpenShulker(slot.getContainerSlot()));
        callback.setReturnValue(true);
    }
}
