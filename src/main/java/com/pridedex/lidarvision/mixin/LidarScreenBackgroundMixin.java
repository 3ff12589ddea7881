/*
 * Replaces every screen's background with the LIDAR menu theme. Both the normal and the
 * transparent background methods draw LidarMenuTheme.background and then cancel, so the vanilla
 * background code for those paths is skipped.
 */
package com.pridedex.lidarvision.mixin;

import com.pridedex.lidarvision.LidarMenuTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class LidarScreenBackgroundMixin {
    @Inject(method = "renderBackground", at = @At("HEAD"), cancellable = true)
    private void sonaris$background(final GuiGraphics graphics, final int mouseX, final int mouseY, final float delta, final CallbackInfo callback) {
        LidarMenuTheme.background(graphics);
        callback.cancel();
    }

    /**
     * Covers screens that render over the world through this separate method, which would
     * otherwise keep the vanilla look.
     */
    @Inject(method = "renderTransparentBackground", at = @At("HEAD"), cancellable = true)
    private void sonaris$transparentBackground(final GuiGraphics graphics, final CallbackInfo callback) {
        LidarMenuTheme.background(graphics);
        callback.cancel();
    }
}
