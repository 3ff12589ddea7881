/*
 * Runs a staged sequence of events around each player's overworld bed and keeps each player's
 * progress as a Home record in WorldAnomalyState. Each call to update can move a player forward by
 * at most one stage. Stage 0 plays a cave sound at an open spot outside. Stage 1 waits until the
 * player is in bedEventPlayers. Stage 2 retries until the active Bodiless bound to that player and
 * bed can be sent to look through a window, which sets stage 3. When outside or windowSite finds
 * no position, the stage stays as it is and a later call tries again.
 */
package com.pridedex.lidarvision;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class HomeAtmosphere {
    private HomeAtmosphere() {
    }

    /**
     * Any change to a stage or deadline calls setDirty. Each continue ends that player's turn, so
     * the stage checks below never chain within one call.
     */
    static void update(ServerLevel level) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        long now = level.getDayTime();
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator()
                    || player.getRespawnDimension() != Level.OVERWORLD) {
                continue;
            }
            BlockPos bed = BodilessSpawns.bedHead(level, player.getRespawnPosition());
            // 1024 is 32 squared, so only players within 32 blocks of the bed's centre take part.
            if (bed == null || player.distanceToSqr(Vec3.atCenterOf(bed)) > 1024) {
                continue;
            }
            WorldAnomalyState.Home home = state.homes.get(player.getUUID());
            // A missing record, or one for a different bed position, starts again at stage 0. A
            // player already in bedEventPlayers instead starts at stage 2, with the first attempt
            // one 24_000-tick step later.
            if (home == null || home.bed != bed.asLong()) {
                home = new WorldAnomalyState.Home(bed.asLong());
                if (state.bedEventPlayers.contains(player.getUUID())) {
                    home.stage = 2;
                    home.nextStage = now + 24_000;
                }
                state.homes.put(player.getUUID(), home);
                state.setDirty();
            }
            // 168_000 is seven 24_000-tick steps of day time. The sound also waits for night and
            // for a non-negative firstAppearance.
            if (home.stage == 0 && now >= 168_000 && level.isNight()
                    && BodilessState.get(level).firstAppearance >= 0) {
                BlockPos stand = outside(level, bed);
                // If there is no open spot, the stage stays 0 and the next call searches again.
                if (stand == null) {
                    continue;
                }
                level.playSound(null, stand, SoundEvents.AMBIENT_CAVE.value(),
                        SoundSource.AMBIENT, 0.35F, 0.75F);
                home.stage = 1;
                home.nextStage = now + 24_000;
                state.setDirty();
                continue;
            }
            // Reaching stage 2 this way puts the first window attempt 48_000 ticks away.
            if (home.stage == 1 && state.bedEventPlayers.contains(player.getUUID())) {
                home.stage = 2;
                home.nextStage = now + 48_000;
                state.setDirty();
                continue;
            }
            if (home.stage != 2 || now < home.nextStage || !level.isNight()) {
                continue;
            }
            // The deadline moves 1_200 ticks on before the checks below, so failed attempts repeat
            // at that interval instead of on every call.
            home.nextStage = now + 1_200;
            state.setDirty();
            UUID active = BodilessState.get(level).active;
            if (!(active != null && level.getEntity(active)
                    instanceof BodilessEntity mob) || !mob.belongsTo(player, bed)
                    || mob.isWatching()) {
                continue;
            }
            Vec3 site = windowSite(level, bed);
            if (site == null) {
                continue;
            }
            mob.observeWindow(player, site);
            home.stage = 3;
            state.setDirty();
        }
    }

    /**
     * Searches outward from distance 5 to 10, trying the four horizontal directions and heights -2
     * to 2 at each distance. It returns the first loaded air block under open sky that has a
     * sturdy floor, so nearer and lower spots win.
     */
    static BlockPos outside(ServerLevel level, BlockPos bed) {
        for (int distance = 5; distance <= 10; distance++) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos stem = bed.relative(direction, distance);
                for (int height = -2; height <= 2; height++) {
                    BlockPos site = stem.above(height);
                    if (level.hasChunkAt(site) && level.canSeeSky(site)
                            && level.getBlockState(site).isAir()
                            && level.getBlockState(site.below())
                            .isFaceSturdy(level, site.below(), Direction.UP)) {
                        return site;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans 17 by 17 columns, one to four blocks above the bed, for glass or panes, then tries the
     * four spots beside each one, with the feet one block below the glass. For example, glass at
     * the bed plus (2, 2, 0) on the east side puts the feet at (3, 1, 0), squared distance 10,
     * which passes the 9 minimum. The Bodiless box there must be inside the border and free of
     * blocks and liquid.
     */
    static Vec3 windowSite(ServerLevel level, BlockPos bed) {
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                for (int height = 1; height <= 4; height++) {
                    BlockPos glass = bed.offset(dx, height, dz);
                    if (!level.hasChunkAt(glass)) {
                        continue;
                    }
                    Block block = level.getBlockState(glass).getBlock();
                    if (block != Blocks.GLASS && !(block instanceof StainedGlassBlock)
                            && !(block instanceof StainedGlassPaneBlock)
                            && block != Blocks.GLASS_PANE) {
                        continue;
                    }
                    for (Direction direction : Direction.Plane.HORIZONTAL) {
                        BlockPos feet = glass.relative(direction).below();
                        Vec3 site = Vec3.atBottomCenterOf(feet);
                        AABB box = BodilessContent.BODILESS.get().getDimensions()
                                .makeBoundingBox(site);
                        if (level.hasChunkAt(feet.above(2))
                                && level.canSeeSky(feet)
                                && feet.distSqr(bed) >= 9
                                && level.getWorldBorder().isWithinBounds(box)
                                && level.getBlockState(feet.below())
                                .isFaceSturdy(level, feet.below(), Direction.UP)
                                && level.noCollision(box)
                                && !level.containsAnyLiquid(box)) {
                            return site;
                        }
                    }
                }
            }
        }
        return null;
    }
}
