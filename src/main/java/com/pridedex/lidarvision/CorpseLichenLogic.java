package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Lets player corpses grow nearby bed-lichen colonies, or plant a wild heart when none is in reach. */
final class CorpseLichenLogic {
    private CorpseLichenLogic() {}

    /**
     * Nearest lichen or heart within ScarletColonyFeeding.FEED_RADIUS is used; a wild heart is
     * planted only if none is found or no colony can be made for it.
     */
    static void onInfection(ServerLevel level, PlayerCorpseEntity corpse) {
        BlockPos near = ScarletColonyFeeding.nearestSource(level, corpse.position());
        WorldAnomalyState.Colony colony = near == null ? null : ScarletColonyFeeding.colonyFor(level, near);
        if (colony == null) colony = plantColonyAt(level, corpse.blockPosition());
        if (colony == null) return;
        corpse.bindColony(colony.bed);
        // Infection grows 3–5 blocks; a later feed grows 2–3.
        if (BedLichenEvent.growFed(level, colony, 3 + level.random.nextInt(3)) > 0) {
            BedLichenEvent.updateMaturity(level, colony);
            WorldAnomalyState.get(level).setDirty();
            level.playSound(null, corpse.blockPosition(),
                    SoundEvents.SCULK_BLOCK_CHARGE,
                    SoundSource.BLOCKS, 0.5f, 0.65f);
        }
    }

    /** Grows the corpse's bound colony, binding it to the nearest lichen colony first if needed. */
    static void feed(ServerLevel level, PlayerCorpseEntity corpse) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        // 0L means no colony is bound. A bound colony missing from the state is treated the same
        // and triggers a rebind.
        WorldAnomalyState.Colony colony = corpse.colonyBed() == 0L ? null
                : state.colonies.get(corpse.colonyBed());
        if (colony == null) {
            BlockPos near = ScarletColonyFeeding.nearestSource(level, corpse.position());
            if (near == null) return;
            colony = ScarletColonyFeeding.colonyFor(level, near);
            if (colony == null) return;
            corpse.bindColony(colony.bed);
        }

        if (BedLichenEvent.growFed(level, colony, 2 + level.random.nextInt(2)) > 0) {
            BedLichenEvent.updateMaturity(level, colony);
            state.setDirty();
            if (level.random.nextInt(3) == 0) level.playSound(null, corpse.blockPosition(),
                    SoundEvents.SCULK_BLOCK_CHARGE,
                    SoundSource.BLOCKS, 0.35f, 0.7f);
        }
    }

    /** Horizontal offsets tried in order when planting a wild heart near a corpse. */
    private static final int[][] PLANT_OFFSETS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {-1, -1}, {1, -1}, {-1, 1},
            {2, 0}, {-2, 0}, {0, 2}, {0, -2}, {0, 0}
    };

    private static WorldAnomalyState.Colony plantColonyAt(ServerLevel level, BlockPos origin) {
        // Adjacent cells are tried first, then diagonals, then cells two away, and the corpse's
        // own cell last; the first success wins.
        for (int[] o : PLANT_OFFSETS) {
            BlockPos pos = origin.offset(o[0], 0, o[1]);
            // The new colony is looked up by the heart's position.
            if (BedLichenEvent.plantWildHeart(level, pos))
                return WorldAnomalyState.get(level).colonies.get(pos.asLong());
        }
        return null;
    }
}
