/*
 * Spawns the Bodiless near a player's overworld respawn bed and hands that player's sleep attempts
 * to it. The level tick hook calls trySpawn every 100 game ticks; trySpawn first asks
 * BodilessState whether a spawn is allowed. It then walks the players near their respawn bed,
 * samples up to 32 random cells around each bed head, and spawns at the first cell that passes
 * every check. The new mob is homed on that player and bed and recorded in the saved state.
 * sleepAttempt finds the bed head through the same bedHead helper before notifying nearby Bodiless
 * mobs.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Spawns the Bodiless near a player's overworld respawn bed and forwards sleep attempts to it. */
public final class BodilessSpawns {
    private BodilessSpawns() {}

    /** Tries a spawn every 100 game ticks in the overworld. */
    static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD || level.getGameTime() % 100 != 0) {
            return;
        }
        trySpawn(level);
    }

    /** Returns the head cell of the bed at the given position, or null when the chunk is not loaded
     *  or the block is not a bed. */
    static BlockPos bedHead(ServerLevel level, BlockPos pos) {
        if (pos == null || !level.hasChunkAt(pos)) return null;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BedBlock)) return null;
        // For the foot half, FACING points from the foot toward the head, so one step in that
        // direction lands on the head cell.
        return state.getValue(BedBlock.PART) == BedPart.HEAD
                ? pos.immutable()
                : pos.relative(state.getValue(BedBlock.FACING));
    }

    static BodilessEntity trySpawn(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return null;
        }
        BodilessState state = BodilessState.get(level);
        if (!state.canSpawn(level.getDayTime(), level.getGameTime())) return null;

        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator()
                    || player.getRespawnDimension() != Level.OVERWORLD) continue;
            BlockPos bed = bedHead(level, player.getRespawnPosition());
            // Players whose bed centre is more than 64 blocks away (squared distance above 4096)
            // are skipped.
            if (bed == null || player.distanceToSqr(Vec3.atCenterOf(bed)) > 64.0 * 64.0) continue;
            for (int attempt = 0; attempt < 32; attempt++) {
                // Offsets run from -6 to 6 horizontally and from -1 to 1 vertically, a 13×3×13 box
                // centred on the head cell.
                BlockPos feet = bed.offset(level.random.nextInt(13) - 6,
                        level.random.nextInt(3) - 1, level.random.nextInt(13) - 6);
                // A squared distance below 6 rejects cells hugging the bed: offset (2,0,1) gives 5
                // and is rejected, while (2,1,1) gives 6 and passes. Sky-visible cells are also
                // rejected, so spawns stay under cover.
                if (feet.distSqr(bed) < 6.0
                        || !level.hasChunkAt(feet) || !level.hasChunkAt(feet.above())
                        || level.canSeeSky(feet) || !level.getWorldBorder().isWithinBounds(feet)) continue;
                Vec3 position = Vec3.atBottomCenterOf(feet);
                AABB box = BodilessContent.BODILESS.get().getDimensions().makeBoundingBox(position);
                // The block below must have a sturdy top face, and the mob's full bounding box
                // must be free of collisions and liquid.
                if (!level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)
                        || !level.noCollision(box) || level.containsAnyLiquid(box)) continue;

                BodilessEntity mob = BodilessContent.BODILESS.get().create(level);
                // A failed create or addFreshEntity ends the whole attempt for this tick instead
                // of moving on to other cells or players.
                if (mob == null) return null;
                mob.moveTo(position.x, position.y, position.z, level.random.nextFloat() * 360f, 0f);
                mob.home(player.getUUID(), bed, level.getDayTime(), true);
                if (!level.addFreshEntity(mob)) return null;
                // Recording the UUID makes canSpawn false until died clears it, so only one
                // Bodiless is active at a time.
                state.appeared(mob.getUUID(), level.getDayTime());
                return mob;
            }
        }
        return null;
    }

    /** Only acts when no other sleep problem was reported; notifies every Bodiless near the bed. */
    static void sleepAttempt(CanPlayerSleepEvent event) {
        // Any problem already set by another handler means the sleep is refused anyway, so the
        // Bodiless is not told.
        if (event.getProblem() != null) return;
        ServerPlayer player = event.getEntity();
        ServerLevel level = player.serverLevel();
        BlockPos bed = bedHead(level, event.getPos());
        if (bed == null) return;

        for (BodilessEntity mob : level.getEntitiesOfClass(BodilessEntity.class,
                new AABB(bed).inflate(4.0))) {
            mob.sleepAttempt(player, bed);
        }
    }
}
