/*
 * Every 100 game ticks in the overworld, while the mob-spawning rule is on, plants Sculk Hearts in
 * each Ancient City that holds a living, non-spectator player. tick finds each player's city
 * through AncientCityPopulation.cityAt and calls populate once per city. populate keeps a
 * persisted goal for each city in WorldAnomalyState.heartCities and leaves the choice of whether a
 * spot takes a heart to BedLichenEvent.plantWildHeart.
 */
package com.pridedex.lidarvision;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Gives Ancient Cities wild Sculk Hearts.
 * <p>
 * While a player is inside a city, a small number of hearts is planted at
 * random covered spots in it, limited by a persisted per-city budget.
 */
final class AncientCityHearts {
    private AncientCityHearts() {
    }

    static void tick(LevelTickEvent.Post event) {
        // Unlike Snidder population, this is not skipped on Peaceful difficulty.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD || level.getGameTime() % 100L != 0L
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return;
        }
        // Cities are keyed by their start chunk packed into a long, so two players in one city
        // cause only one populate call per pass.
        Set<Long> handled = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }
            StructureStart city = AncientCityPopulation.cityAt(level, player.blockPosition());
            if (city.isValid() && handled.add(city.getChunkPos().toLong())) {
                populate(level, city.getChunkPos().toLong(), city.getBoundingBox());
            }
        }
    }

    static void populate(ServerLevel level, long city, BoundingBox area) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        WorldAnomalyState.City record = state.heartCities.get(city);
        if (record == null) {
            // A first visit fixes the goal at 3 or 4 hearts (3 + nextInt(2)) and marks the state
            // dirty, so the goal is saved even before a heart is planted.
            record = new WorldAnomalyState.City(3 + level.random.nextInt(2), 0);
            state.heartCities.put(city, record);
            state.setDirty();
        }
        if (record.spawned >= record.desired) {
            return;
        }

        // Tries at most 48 random columns per call; a goal left unfilled carries over to the next
        // pass 100 ticks later.
        int budget = 48;
        while (budget-- > 0 && record.spawned < record.desired) {
            int x = area.minX() + level.random.nextInt(area.getXSpan());
            int z = area.minZ() + level.random.nextInt(area.getZSpan());
            // Columns in unloaded chunks are skipped rather than loaded.
            if (!level.hasChunkAt(new BlockPos(x, area.minY(), z))) {
                continue;
            }
            // Scans down from two below the box top; the first spot without sky access that
            // plantWildHeart accepts counts and ends the column.
            for (int y = area.maxY() - 2; y >= area.minY(); y--) {
                BlockPos pos = new BlockPos(x, y, z);
                if (level.canSeeSky(pos) || !BedLichenEvent.plantWildHeart(level, pos)) {
                    continue;
                }
                record.spawned++;
                state.setDirty();
                break;
            }
        }
    }
}
