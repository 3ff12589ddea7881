/*
 * Declares the mod's sound events, each a variable-range event in the lidarvision namespace: the
 * basic scan sound used by the sweep, plus click, diagnostic and ready boot sounds.
 */
package com.pridedex.lidarvision;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

final class LidarSounds {

    static final SoundEvent SCAN = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "scan"));
    static final SoundEvent BOOT_CLICK = bootSound("boot_click");
    static final SoundEvent BOOT_DIAGNOSTIC = bootSound("boot_diagnostic");
    static final SoundEvent BOOT_READY = bootSound("boot_ready");

    private static SoundEvent bootSound(String name) {
        return SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("lidarvision", name));
    }

    /**
     * Holds only static fields and is never instantiated.
     */
    private LidarSounds() {
    }
}
