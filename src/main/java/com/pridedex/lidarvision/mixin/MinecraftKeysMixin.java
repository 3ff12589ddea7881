/*
 * Ties LIDAR client code to two points in the game client's lifecycle: releasing render resources
 * when the client closes, and handling equipment keys on each keybind pass.
 */
package com.pridedex.lidarvision.mixin;

import com.pridedex.lidarvision.LidarPointRenderer;
import com.pridedex.lidarvision.LidarScreenBackdrop;
import com.pridedex.lidarvision.LidarVisionClient;
import com.pridedex.lidarvision.LidarWorldOutline;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftKeysMixin {
    /**
     * Runs before the rest of client shutdown and releases the point renderer, world outline and
     * screen backdrop resources.
     */
    @Inject(method = "close", at = @At("HEAD"))
    private void sonaris$releasePointBuffers(final CallbackInfo callback) {
        LidarPointRenderer.INSTANCE.close();
        LidarWorldOutline.release();
        LidarScreenBackdrop.release();
    }

    /**
     * Hooked at the head of keybind handling so that equipment keys are processed before vanilla
     * keys, such as the inventory key, are read.
     */
    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void sonaris$scanBeforeInventory(final CallbackInfo callback) {
        LidarVisionClient.handleEquipmentKeys();
    }
}
