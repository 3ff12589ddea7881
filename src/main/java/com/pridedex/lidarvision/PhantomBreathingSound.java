/*
 * Positional breathing sound that follows a phantom 1.5 blocks above its feet, updated every tick,
 * and stops itself once the entity is removed or the client's level is no longer the phantom's.
 * PhantomAnomaly checks whether it is still active to schedule the next breath.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

final class PhantomBreathingSound extends AbstractTickableSoundInstance {
    private static final SoundEvent BREATH = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "phantom_breath"));
    private final PhantomEntity phantom;

    PhantomBreathingSound(PhantomEntity phantom) {
        super(BREATH, SoundSource.HOSTILE, RandomSource.create());
        this.phantom = phantom;
        volume = 1.0F;
        updatePosition();
    }

    private void updatePosition() {
        x = phantom.getX();
        y = phantom.getY() + 1.5;
        z = phantom.getZ();
    }

    @Override
    public void tick() {
        // The level check covers a dimension change or disconnect that leaves the entity object
        // alive but stale.
        if (phantom.isRemoved() || Minecraft.getInstance().level != phantom.level()) {
            stop();
            return;
        }
        updatePosition();
    }
}
