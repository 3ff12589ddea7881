package com.pridedex.lidarvision;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;

/** Lets player corpses grow nearby bed-lichen colonies, or plant a wild heart when none is in reach. */
final class CorpseLichenLogic {
    static final int FEED_RADIUS = 8;
    private CorpseLichenLogic() {}

    /**
     * Nearest lichen or heart within FEED_RADIUS is used; a wild heart is planted only if none is
     * found or no colony can be made for it.
     */
    static void onInfection(ServerLevel level, PlayerCorpseEntity corpse) {
        BlockPos near = nearestSource(level, corpse.position());
        WorldAnomalyState.Colony colony = near == null ? null : colonyFor(level, near);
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
            BlockPos near = nearestSource(level, corpse.position());
            if (near == null) return;
            colony = colonyFor(level, near);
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

    private static BlockPos nearestSource(ServerLevel level, Vec3 at) {
        BlockPos origin = BlockPos.containing(at);
        BlockPos nearest = null;
        // The small margin lets a block at exactly radius 8 (distance squared 64) still be picked.
        double best = (double) FEED_RADIUS * FEED_RADIUS + 1.0e-4;
        // Y is clamped to the build limits so every section index below is valid.
        int minY = Math.max(level.getMinBuildHeight(), origin.getY() - FEED_RADIUS);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, origin.getY() + FEED_RADIUS);
        // Shifting by 4 gives chunk coordinates and floors negatives, e.g. -1 >> 4 = -1.
        for (int cx = (origin.getX() - FEED_RADIUS) >> 4;
             cx <= (origin.getX() + FEED_RADIUS) >> 4; cx++) {
            for (int cz = (origin.getZ() - FEED_RADIUS) >> 4;
                 cz <= (origin.getZ() + FEED_RADIUS) >> 4; cz++) {
                // getChunkNow never loads chunks; unloaded ones are skipped.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (int section = minY >> 4; section <= maxY >> 4; section++) {
                    LevelChunkSection sectionData = chunk.getSection(chunk.getSectionIndex(section << 4));
                    // The palette check skips sections that cannot hold lichen or a heart before
                    // any per-block scan.
                    if (!sectionData.maybeHas(s -> s.is(BedLichenEvent.LICHEN.get())
                            || s.is(BedLichenEvent.HEART.get()))) continue;
                    // The box is this section clipped to the cube of FEED_RADIUS around the
                    // origin.
                    for (BlockPos pos : BlockPos.betweenClosed(
                            new BlockPos(Math.max(cx << 4, origin.getX() - FEED_RADIUS),
                                    Math.max(section << 4, minY),
                                    Math.max(cz << 4, origin.getZ() - FEED_RADIUS)),
                            new BlockPos(Math.min((cx << 4) + 15, origin.getX() + FEED_RADIUS),
                                    Math.min((section << 4) + 15, maxY),
                                    Math.min((cz << 4) + 15, origin.getZ() + FEED_RADIUS)))) {
                        double distance = pos.distToCenterSqr(at);
                        // A strict comparison keeps the first block found when distances tie.
                        if (distance >= best) continue;
                        BlockState state = sectionData.getBlockState(
                                pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
                        if (state.is(BedLichenEvent.LICHEN.get()) || state.is(BedLichenEvent.HEART.get())) {
                            best = distance;
                            nearest = pos.immutable();
                        }
                    }
                }
            }
        }
        return nearest;
    }

    private static WorldAnomalyState.Colony colonyFor(ServerLevel level, BlockPos source) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        for (WorldAnomalyState.Colony colony : state.colonies.values())
            if (colony.heart == source.asLong() || colony.blocks.contains(source.asLong())) return colony;
        if (level.getBlockState(source).is(BedLichenEvent.HEART.get())) {
            // A colony already keyed at this position that did not match above blocks a new one;
            // the caller then gets null.
            if (state.colonies.containsKey(source.asLong())) return null;
            WorldAnomalyState.Colony colony =
                    new WorldAnomalyState.Colony(source.asLong(), level.getDayTime() + BedLichenEvent.GROWTH_INTERVAL, source.asLong());
            state.colonies.put(colony.bed, colony);
            state.setDirty();
            return colony;
        }
        if (state.colonies.containsKey(source.asLong())) return null;
        WorldAnomalyState.Colony colony =
                new WorldAnomalyState.Colony(source.asLong(), level.getDayTime() + BedLichenEvent.GROWTH_INTERVAL);
        colony.rootless = true;
        // Flood-fill unclaimed lichen connected to the source, within 16 blocks and up to 256 blocks.
        Set<Long> claimed = new HashSet<>();
        // Blocks owned by any colony are excluded so colonies never share blocks.
        for (WorldAnomalyState.Colony existing : state.colonies.values()) claimed.addAll(existing.blocks);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(source);
        seen.add(source);
        // Growth stops at 256 blocks; the 16-block limit per axis bounds the search to a 33-block
        // cube.
        while (!queue.isEmpty() && colony.blocks.size() < BedLichenEvent.MAX_COLONY_BLOCKS) {
            BlockPos pos = queue.removeFirst();
            // Unloaded, claimed or non-lichen cells are neither added nor spread from.
            if (!level.hasChunkAt(pos) || claimed.contains(pos.asLong())
                    || !level.getBlockState(pos).is(BedLichenEvent.LICHEN.get())) continue;
            colony.blocks.add(pos.asLong());
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                // seen.add both deduplicates and marks, so each cell is queued at most once.
                if (Math.abs(next.getX() - source.getX()) <= BedLichenEvent.HABITAT_RADIUS
                        && Math.abs(next.getY() - source.getY()) <= BedLichenEvent.HABITAT_RADIUS
                        && Math.abs(next.getZ() - source.getZ()) <= BedLichenEvent.HABITAT_RADIUS && seen.add(next))
                    queue.addLast(next);
            }
        }
        state.colonies.put(colony.bed, colony);
        state.setDirty();
        return colony;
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
