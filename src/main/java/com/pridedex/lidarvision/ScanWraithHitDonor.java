package com.pridedex.lidarvision;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Forwards a focus-scan hit to the scan wraith when the hit entity is the
 * wraith with the given id.
 */
public final class ScanWraithHitDonor {
    private ScanWraithHitDonor() {
    }

    /**
     * Hits on anything other than a wraith with this id are ignored. onFocusScan then searches for
     * the wraith by id within 96 blocks of the surveyor.
     */
    public static void check(LivingEntity entity, ServerPlayer surveyor, int targetId) {
        if (entity instanceof ScanWraithEntity && entity.getId() == targetId) {
            ScanWraithEntity.onFocusScan(surveyor, targetId);
        }
    }
}
