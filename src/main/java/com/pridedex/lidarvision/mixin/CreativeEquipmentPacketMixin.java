/*
 * Lets a creative-mode client fill or clear the LIDAR equipment slot directly. After the server's
 * normal creative-slot handling has run, a packet aimed at LidarEquipmentSlot.MENU_INDEX is
 * checked against game mode, enabled features and item rules, then written into the player's
 * inventory menu.
 */
package com.pridedex.lidarvision.mixin;

import com.pridedex.lidarvision.LidarEquipmentSlot;

import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class CreativeEquipmentPacketMixin {
    @Shadow
    public ServerPlayer player;

    @Inject(method = "handleSetCreativeModeSlot", at = @At("TAIL"))
    private void updateLidarEquipment(final ServerboundSetCreativeModeSlotPacket packet, final CallbackInfo callback) {
        if (packet.slotNum() != LidarEquipmentSlot.MENU_INDEX || !this.player.gameMode.isCreative()) {
            return;
        }
        final ItemStack stack = packet.itemStack();
        if (!stack.isItemEnabled(this.player.level().enabledFeatures())) {
            return;
        }
        // An empty stack passes, so creative players can clear the slot. Any other stack must be a
        // LIDAR item with a count of exactly one.
        if (!stack.isEmpty() && (!LidarEquipmentSlot.isLidar(stack) || stack.getCount() != 1)) {
            return;
        }
        this.player.inventoryMenu.getSlot(LidarEquipmentSlot.MENU_INDEX).setByPlayer(stack);
        // Broadcasting sends the new slot contents back to the client so that client and server
        // agree.
        this.player.inventoryMenu.broadcastChanges();
    }
}
