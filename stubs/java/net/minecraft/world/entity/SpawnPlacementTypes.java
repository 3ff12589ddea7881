// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementTypes; see README.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public interface SpawnPlacementTypes {
    // A type without a registered placement may spawn anywhere.
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;

    // A valid spawn block below, and room (no collision, no fluid) at the spot and above it.
    SpawnPlacementType ON_GROUND = (level, pos, type) -> {
        BlockPos below = pos.below();
        return level.getBlockState(below).isValidSpawn(level, below, type) && empty(level, pos) && empty(level, pos.above());
    };

    private static boolean empty(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() && level.getFluidState(pos).isEmpty();
    }
}
