// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder; see README.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

// The default border: a square 59,999,968 blocks wide around 0,0.
public class WorldBorder {
    /**
     * Fixed here; Minecraft's border can be recentred and resized.
     */
    private static final double HALF = 2.9999984E7;

    public boolean isWithinBounds(double x, double z) {
        return x >= -HALF && x < HALF && z >= -HALF && z < HALF;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1, pos.getZ() + 1);
    }

    public boolean isWithinBounds(AABB box) {
        return box.maxX > -HALF && box.minX < HALF && box.maxZ > -HALF && box.minZ < HALF;
    }
}
