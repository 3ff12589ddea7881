/*
 * Picks a fixed pattern of chunks for each world seed and dimension, and tests whether a position
 * lies inside one of them at least half a block from its edges.
 */
package com.pridedex.lidarvision;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class InterferenceZones {
    static final int ZONE_PERIOD = 12;

    private InterferenceZones() {
    }

    /**
     * For example, if the seed and name terms add 5, chunk (7, 0) sums to 12 and is selected.
     * Along any row of chunks, one in twelve qualifies.
     */
    static boolean selected(long seed, String dimension, int chunkX, int chunkZ) {
        return Math.floorMod(
                chunkX + 2L * chunkZ + Math.floorMod(seed, ZONE_PERIOD)
                        + dimension.hashCode(), ZONE_PERIOD) == 0;
    }

    static boolean contains(ServerLevel level, Vec3 position) {
        int chunkX = Mth.floor(position.x) >> 4;
        int chunkZ = Mth.floor(position.z) >> 4;
        double localX = position.x - chunkX * 16D;
        double localZ = position.z - chunkZ * 16D;
        return selected(level.getSeed(), level.dimension().location().toString(),
                chunkX, chunkZ) && localX >= 0.5D && localX < 15.5D
                && localZ >= 0.5D && localZ < 15.5D;
    }
}
