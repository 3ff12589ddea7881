/*
 * Strips the title screen down to the LIDAR theme by removing its splash text and replacing the
 * panorama with the shared menu background.
 */
package com.pridedex.lidarvision.mixin;

import com.pridedex.lidarvision.LidarMenuTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class LidarTitleScreenMixin {
    @Shadow
    private SplashRenderer splash;

    @Inject(method = "init", at = @At("TAIL"))
    private void sonaris$quietTitle(final CallbackInfo callback) {
        // Clearing the splash after every init, including the re-init on resize, leaves the title
        // screen with no splash renderer to draw.
        this.splash = null;
    }

    /**
     * Panorama drawing is cancelled and replaced with the same background used for the other
     * screens.
     */
    @Inject(method = "renderPanorama", at = @At("HEAD"), cancellable = true)
    private void sonaris$surveyScene(final GuiGraphics graphics, final float delta, final CallbackInfo callback) {
        LidarMenuTheme.background(graphics);
        callback.cancel();
    }
}
