/*
 * Feeds scarlet lichen colonies when mobs die nearby, and splits new colonies off once one has
 * grown enough. On a mob's drop event, death finds the closest heart or lichen block within
 * FEED_RADIUS, resolves or creates the owning colony through colonyFor, and asks BedLichenEvent to
 * grow it. Colonies live in the level's WorldAnomalyState map keyed by position. reproduce spends
 * accumulated growth, BLOCKS_PER_HEART at a time, to plant child hearts beside or below the
 * parent's blocks.
 */
package com.pridedex.lidarvision;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

final class ScarletColonyFeeding {
    static final int FEED_RADIUS = 8;
    static final int BLOCKS_PER_HEART = 10;

    private ScarletColonyFeeding() {
    }

    static void death(LivingDropsEvent event) {
        // Only server-side mobs feed a colony; players and client-side entities return early.
        if (!(event.getEntity() instanceof Mob mob)
                || !(mob.level() instanceof ServerLevel level)) return;
        BlockPos source = nearestSource(level, mob.position());
        if (source == null) return;
        WorldAnomalyState.Colony colony = colonyFor(level, source);
        if (colony == null) return;
        // nextInt(4) yields 0 to 3, so growFed is asked for 2 to 5 blocks. The maturity update and
        // the sound run only if at least one block was placed.
        int placed = BedLichenEvent.growFed(level, colony,
                2 + level.random.nextInt(4));
        if (placed > 0) {
            BedLichenEvent.updateMaturity(level, colony);
            level.playSound(null, source, SoundEvents.SCULK_BLOCK_CHARGE,
                    SoundSource.BLOCKS, 0.5F, 0.65F);
        }
    }

    static BlockPos nearestSource(ServerLevel level, Vec3 death) {
        BlockPos center = BlockPos.containing(death);
        BlockPos nearest = null;
        // Starting just above 8 squared lets a block exactly 8 away count. The strict comparison
        // below keeps the first block found among equal distances.
        double best = FEED_RADIUS * FEED_RADIUS + 0.0001D;
        int minY = Math.max(level.getMinBuildHeight(), center.getY() - FEED_RADIUS);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, center.getY() + FEED_RADIUS);
        // Shifting right by 4 floors toward negative infinity, so negative coordinates map to the
        // right chunk; for example, x from -3 to 13 spans chunks -1 and 0. Only loaded chunks are
        // read, because getChunkNow returns null otherwise.
        for (int cx = (center.getX() - FEED_RADIUS) >> 4;
                cx <= (center.getX() + FEED_RADIUS) >> 4; cx++) {
            for (int cz = (center.getZ() - FEED_RADIUS) >> 4;
                    cz <= (center.getZ() + FEED_RADIUS) >> 4; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (int sy = minY >> 4; sy <= maxY >> 4; sy++) {
                    LevelChunkSection section = chunk.getSection(
                            chunk.getSectionIndex(sy << 4));
                    // The palette test skips whole sections that cannot hold a heart or lichen,
                    // which avoids a per-block scan there.
                    if (!section.maybeHas(state -> state.is(BedLichenEvent.HEART.get())
                            || state.is(BedLichenEvent.LICHEN.get()))) continue;
                    // The box is the search cube clipped to this chunk column and section, so each
                    // block is visited at most once.
                    for (BlockPos pos : BlockPos.betweenClosed(
                            new BlockPos(Math.max(cx << 4,
                                    center.getX() - FEED_RADIUS), Math.max(sy << 4, minY),
                                    Math.max(cz << 4, center.getZ() - FEED_RADIUS)),
                            new BlockPos(Math.min((cx << 4) + 15,
                                    center.getX() + FEED_RADIUS), Math.min((sy << 4) + 15,
                                    maxY), Math.min((cz << 4) + 15,
                                    center.getZ() + FEED_RADIUS)))) {
                        // Distance runs from the death point to each block's centre, and the
                        // threshold trims the cube to a sphere.
                        double distance = pos.distToCenterSqr(death);
                        if (distance >= best) continue;
                        // Masking with 15 gives section-local coordinates, so no level lookup is
                        // needed for each block.
                        BlockState block = section.getBlockState(
                                pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
                        if (!block.is(BedLichenEvent.HEART.get())
                                && !block.is(BedLichenEvent.LICHEN.get())) continue;
                        best = distance;
                        // betweenClosed reuses one mutable position, so a match must be copied
                        // before the loop advances.
                        nearest = pos.immutable();
                    }
                }
            }
        }
        return nearest;
    }

    static WorldAnomalyState.Colony colonyFor(ServerLevel level, BlockPos source) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        // A position already claimed, as a colony's heart or as one of its blocks, reuses that
        // colony.
        for (WorldAnomalyState.Colony colony : state.colonies.values()) {
            if (colony.heart == source.asLong() || colony.blocks.contains(source.asLong()))
                return colony;
        }
        if (level.getBlockState(source).is(BedLichenEvent.HEART.get())) {
            // If a colony is keyed here without claiming this position, null is returned so that
            // entry is not overwritten.
            if (state.colonies.containsKey(source.asLong())) return null;
            // A free heart starts its own colony keyed at the heart's position. The same long is
            // passed as both the first and third argument.
            WorldAnomalyState.Colony colony = new WorldAnomalyState.Colony(source.asLong(),
                    level.getDayTime() + BedLichenEvent.GROWTH_INTERVAL, source.asLong());
            state.colonies.put(colony.bed, colony);
            state.setDirty();
            return colony;
        }
        if (state.colonies.containsKey(source.asLong())) return null;
        // Lichen without a heart: collect the connected patch into a rootless colony
        WorldAnomalyState.Colony colony = new WorldAnomalyState.Colony(source.asLong(),
                level.getDayTime() + BedLichenEvent.GROWTH_INTERVAL);
        colony.rootless = true;
        // Blocks claimed by any colony are gathered once, so the flood fill stops at them.
        HashSet<Long> owned = new HashSet<>();
        for (WorldAnomalyState.Colony existing : state.colonies.values())
            owned.addAll(existing.blocks);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        HashSet<BlockPos> visited = new HashSet<>();
        queue.add(source);
        visited.add(source);
        // Breadth-first fill across the six faces, capped at MAX_COLONY_BLOCKS and at a
        // HABITAT_RADIUS cube around the source. Unloaded, already owned or non-lichen positions
        // are skipped and not expanded.
        while (!queue.isEmpty() && colony.blocks.size() < BedLichenEvent.MAX_COLONY_BLOCKS) {
            BlockPos pos = queue.removeFirst();
            if (!level.hasChunkAt(pos) || owned.contains(pos.asLong())
                    || !level.getBlockState(pos).is(BedLichenEvent.LICHEN.get()))
                continue;
            colony.blocks.add(pos.asLong());
            for (Direction face : Direction.values()) {
                BlockPos next = pos.relative(face);
                // visited.add returns false for a position already seen, so each neighbour is
                // queued at most once.
                if (Math.abs(next.getX() - source.getX()) <= BedLichenEvent.HABITAT_RADIUS
                        && Math.abs(next.getY() - source.getY()) <= BedLichenEvent.HABITAT_RADIUS
                        && Math.abs(next.getZ() - source.getZ()) <= BedLichenEvent.HABITAT_RADIUS
                        && visited.add(next)) queue.addLast(next);
            }
        }
        state.colonies.put(colony.bed, colony);
        state.setDirty();
        return colony;
    }

    static void reproduce(ServerLevel level, WorldAnomalyState.Colony parent) {
        // Nothing happens until at least BLOCKS_PER_HEART growth has built up since the last
        // heart.
        if (parent.growthSinceHeart < BLOCKS_PER_HEART) return;
        WorldAnomalyState state = WorldAnomalyState.get(level);
        // Iterating a copy keeps the indices valid while origin entries are removed from the
        // parent below.
        ArrayList<Long> frontier = new ArrayList<>(parent.blocks);
        // Only the last 32 entries are tried, from the end of the list backward. The loop stops
        // once remaining growth drops below BLOCKS_PER_HEART. Example: growthSinceHeart 25 allows
        // at most two children and leaves 5.
        for (int i = frontier.size() - 1; i >= Math.max(0, frontier.size() - 32)
                && parent.growthSinceHeart >= BLOCKS_PER_HEART; i--) {
            BlockPos origin = BlockPos.of(frontier.get(i));
            if (!level.hasChunkAt(origin)
                    || !level.getBlockState(origin).is(BedLichenEvent.LICHEN.get()))
                continue;
            ArrayList<BlockPos> candidates = new ArrayList<>();
            for (Direction face : Direction.values())
                candidates.add(origin.relative(face));
            // After the six neighbours, spots 2 to 8 blocks straight down are tried in order.
            for (int down = 2; down <= 8; down++)
                candidates.add(origin.below(down));
            for (BlockPos pos : candidates) {
                if (state.colonies.containsKey(pos.asLong())) continue;
                WorldAnomalyState.Colony child = new WorldAnomalyState.Colony(
                        pos.asLong(), level.getDayTime() + BedLichenEvent.GROWTH_INTERVAL);
                // placeHeart decides whether the spot can take a heart; on false the next
                // candidate is tried.
                if (!BedLichenEvent.placeHeart(level, pos, child)) continue;
                parent.growthSinceHeart -= BLOCKS_PER_HEART;
                // The origin lichen block moves from the parent to the child, and the break limits
                // each origin to one child.
                parent.blocks.remove(Long.valueOf(origin.asLong()));
                child.blocks.add(origin.asLong());
                state.colonies.put(child.bed, child);
                BedLichenEvent.updateMaturity(level, child);
                state.setDirty();
                break;
            }
        }
    }
}
