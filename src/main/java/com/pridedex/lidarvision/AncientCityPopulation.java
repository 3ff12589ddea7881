/*
 * Every 100 game ticks in the overworld, off Peaceful and with mob spawning on, spawns persistent
 * Snidders in each Ancient City that holds a living, non-spectator player. cityAt resolves the
 * Ancient City structure start at a position and is also used by the heart planting. tick removes
 * duplicate cities by their start chunk, and populate keeps each city's goal and count in
 * WorldAnomalyState.cities. That map is separate from the heart map, so the two goals are tracked
 * independently.
 */
package com.pridedex.lidarvision;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Populates Ancient Cities with Sculk Snidders.
 * <p>
 * While a player is inside a city, Snidders are spawned at valid spots in it,
 * limited by a persisted per-city budget.
 */
final class AncientCityPopulation {
    private AncientCityPopulation() {
    }

    /**
     * The Ancient City structure start containing the position, or
     * {@link StructureStart#INVALID_START} if there is none.
     */
    static StructureStart cityAt(ServerLevel level, BlockPos position) {
        // If the structure registry has no Ancient City entry, INVALID_START is returned, and
        // callers reject it through isValid.
        Structure ancientCity = level.registryAccess()
                .registryOrThrow(Registries.STRUCTURE).get(BuiltinStructures.ANCIENT_CITY);
        return ancientCity == null
                ? StructureStart.INVALID_START
                : level.structureManager().getStructureAt(position, ancientCity);
    }

    static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD || level.getGameTime() % 100L != 0L
                || level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return;
        }
        Set<Long> handled = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }
            StructureStart city = cityAt(level, player.blockPosition());
            if (city.isValid() && handled.add(city.getChunkPos().toLong())) {
                populate(level, city.getChunkPos().toLong(), city.getBoundingBox());
            }
        }
    }

    static void populate(ServerLevel level, long city, BoundingBox area) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        WorldAnomalyState.City record = state.cities.get(city);
        if (record == null) {
            // A first visit fixes the goal at 3 or 4 Snidders and marks the state dirty, so the
            // goal persists even if no spawn succeeds yet.
            record = new WorldAnomalyState.City(3 + level.random.nextInt(2), 0);
            state.cities.put(city, record);
            state.setDirty();
        }
        if (record.spawned >= record.desired) {
            return;
        }

        EntityType<SnidderEntity> snidder = SnidderContent.SNIDDER.get();
        // At most 48 random columns per call; the remaining goal is retried on later passes.
        int budget = 48;
        while (budget-- > 0 && record.spawned < record.desired) {
            int x = area.minX() + level.random.nextInt(area.getXSpan());
            int z = area.minZ() + level.random.nextInt(area.getZSpan());
            BlockPos column = new BlockPos(x, area.minY(), z);
            if (!level.hasChunkAt(column)) {
                // Never make the world load or generate terrain for a spawn attempt.
                continue;
            }
            // Scans down from two below the box top and stops at the first spot that passes every
            // check.
            for (int y = area.maxY() - 2; y >= area.minY(); y--) {
                BlockPos pos = new BlockPos(x, y, z);
                AABB box = snidder.getDimensions().makeBoundingBox(Vec3.atBottomCenterOf(pos));
                // The four neighbouring chunks must be loaded, because the mob's box, centred on
                // the block, may reach into them. The block below must allow this entity type to
                // spawn, and the box must be free of collisions and liquid.
                if (!level.hasChunkAt(pos.east()) || !level.hasChunkAt(pos.south())
                        || !level.hasChunkAt(pos.west()) || !level.hasChunkAt(pos.north())
                        || !level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), snidder)
                        || !level.noCollision(box) || level.containsAnyLiquid(box)) {
                    continue;
                }
                // If the entity cannot be created, the whole call ends rather than trying more
                // columns.
                SnidderEntity mob = snidder.create(level);
                if (mob == null) {
                    return;
                }
                mob.moveTo(Vec3.atBottomCenterOf(pos));
                // Finalized as a structure spawn with no group data, then made persistent so the
                // mob does not despawn when players leave.
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
                mob.setPersistenceRequired();
                // Only a successful add counts toward the goal. Either way the column ends with
                // break, so a rejected add still uses one of the 48 attempts.
                if (level.addFreshEntity(mob)) {
                    record.spawned++;
                    state.setDirty();
                }
                break;
            }
        }
    }
}
