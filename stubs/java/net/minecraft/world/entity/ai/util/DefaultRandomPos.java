// Stand-in for Minecraft's net.minecraft.world.entity.ai.util.DefaultRandomPos; see README.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Picks a random standable spot near the mob (ten tries, the best walk-target value wins): solid
// ground below, room for two blocks, no fluid, inside the mob's restriction if it has one.
public class DefaultRandomPos {
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return generate(mob, horizontal, vertical, null, Math.PI);
    }

    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 target, double maxAngle) {
        return generate(mob, horizontal, vertical, target.subtract(mob.position()), maxAngle);
    }

    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 avoid) {
        return generate(mob, horizontal, vertical, mob.position().subtract(avoid), Math.PI / 2.0);
    }

    private static Vec3 generate(PathfinderMob mob, int horizontal, int vertical, Vec3 direction, double maxAngle) {
        RandomSource random = mob.getRandom();
        BlockPos best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 10; i++) {
            double x, z;
            if (direction == null || direction.x * direction.x + direction.z * direction.z < 1.0E-6) {
                x = random.nextInt(2 * horizontal + 1) - horizontal;
                z = random.nextInt(2 * horizontal + 1) - horizontal;
            } else {
                double angle = Math.atan2(direction.z, direction.x) + (random.nextDouble() * 2.0 - 1.0) * maxAngle;
                double distance = Math.sqrt(random.nextDouble()) * horizontal;
                x = Math.cos(angle) * distance;
                z = Math.sin(angle) * distance;
            }
            int y = random.nextInt(2 * vertical + 1) - vertical;
            BlockPos pos = ground(mob.level(), BlockPos.containing(mob.getX() + x, mob.getY() + y, mob.getZ() + z), vertical);
            if (pos == null || mob.hasRestriction() && !mob.isWithinRestriction(pos)) continue;
            float value = mob.getWalkTargetValue(pos);
            if (value > bestValue) {
                bestValue = value;
                best = pos;
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }

    // Moves the spot up out of solid blocks or down onto the ground, at most `vertical` blocks.
    private static BlockPos ground(Level level, BlockPos pos, int vertical) {
        for (int i = 0; i <= vertical && solid(level, pos); i++) pos = pos.above();
        for (int i = 0; i <= vertical && !solid(level, pos.below()); i++) pos = pos.below();
        // The game judges a spot with the mob's pathfinding, needing a stable position and no
        // path-type malus. This stub tests collision shapes and fluid directly instead.
        boolean standable = !solid(level, pos) && !solid(level, pos.above()) && solid(level, pos.below())
                && level.getFluidState(pos).isEmpty();
        return standable ? pos : null;
    }

    private static boolean solid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
