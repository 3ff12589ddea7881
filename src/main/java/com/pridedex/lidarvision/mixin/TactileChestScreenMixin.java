/*
 * Hides and locks the container slots that TactileChestClient reports as covered. Rendering and
 * clicking are hooked separately. renderCovered receives the graphics and returns whether vanilla
 * slot drawing should be skipped. covered decides whether a click is dropped.
 */
package com.pridedex.lidarvision.mixin;

import com.pridedex.lidarvision.TactileChestClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class TactileChestScreenMixin {
    @Shadow
    @Final
    protected AbstractContainerMenu menu;

    @Inject(method = "renderSlot", at = @At("HEAD"), cancellable = true)
    private void sonaris$shield(final GuiGraphics graphics, final Slot slot, final CallbackInfo callback) {
        // A false result leaves the slot to the normal vanilla rendering.
        if (TactileChestClient.renderCovered(graphics, this.menu, slot)) {
            callback.cancel();
        }
    }

    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void sonaris$coveredClick(
            final Slot slot,
            final int slotId,
            final int button,
            final ClickType type,
            final CallbackInfo callback
    ) {
        // Cancelling at the head means vanilla never handles a click on a covered slot, so no
        // container action is sent for it.
        if (TactileChestClient.covered(this.menu, slot)) {
            callback.cancel();
        }
    }
}
