/*
 * Makes glow lichen use the sculk vein sound type. The hook runs at the start of the block sound
 * lookup and, for glow lichen states only, returns that sound type in place of the original
 * result. Every other block falls through to the normal lookup.
 */
package com.pridedex.lidarvision.mixin;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.class)
abstract class GlowLichenSoundMixin {
    @Inject(method = "getSoundType", at = @At("HEAD"), cancellable = true)
    private void sonaris$lichenSound(final BlockState state, final CallbackInfoReturnable<SoundType> callback) {
        if (state.is(Blocks.GLOW_LICHEN)) {
            callback.setReturnValue(SoundType.SCULK_VEIN);
        }
    }
}
