/*
 * Checks the snidder on the server: hearing a survival player's steps, searching with its pack and
 * attacking; ignoring creative steps; its natural spawn rule by depth and outside Ancient Cities;
 * and the group that appears in a city hall. A city is faked by adding a StructureStart around a
 * dug hall to the level's structure list. The field city keeps that start so the after hook can
 * remove it and turn mob spawning back on.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SnidderTest extends MobTest {
    /**
     * Holds the start that enterCity added; it is null in tests that never enter a city.
     */
    private StructureStart city;

    @AfterEach
    void leaveCity() {
        // The level is shared, so the fake city and the spawning switch must not reach later
        // tests.
        level().structureStarts.remove(city);
        level().getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(true, host.server);
    }

    /** Walks the player toward -x for the given ticks (a step sound and STEP vibration per block). */
    @Test
    void snidderHearsStepsInvestigatesCallsItsPackAndAttacks() {
        // The first snidder is 15 blocks along +x, at y 63.
        SnidderEntity snidder = egg(SnidderContent.EGG.get(), origin.offset(15, -1, 0), SnidderEntity.class);
        // Beyond hearing range, but within the pack's 20 blocks of the first.
        SnidderEntity pack = egg(SnidderContent.EGG.get(), origin.offset(33, -1, 0), SnidderEntity.class);
        // The search sweeps to random spots; fixed seeds make the hunt the same in every run.
        snidder.getRandom().setSeed(1);
        // The pack member stands 18 blocks beyond the first.
        pack.getRandom().setSeed(2);
        // Only sounds played from here on are searched.
        int from = level().sounds.size();
        walk(10);
        tick(30);
        assertTrue(heard(from, "entity.sniffer.scenting"));
        assertTrue(snidder.isSearching());
        assertTrue(pack.isSearching());
        // Up to 400 ticks, stopping at the first damage.
        for (int i = 0; i < 400 && player().getHealth() == player().getMaxHealth(); i++)
            tick(1);
        assertEquals(player(), snidder.getTarget());
        assertTrue(player().getHealth() < player().getMaxHealth());
    }

    @Test
    void snidderIgnoresCreativeStepsAndSpawnsOnlyDeepUnderCover() {
        player().setGameMode(GameType.CREATIVE);
        SnidderEntity snidder = egg(SnidderContent.EGG.get(), origin.offset(12, -1, 0), SnidderEntity.class);
        walk(10);
        tick(30);
        // In creative, ten blocks of walking 12 blocks from a snidder start no search.
        assertFalse(snidder.isSearching());

        // Two 3 by 2 by 3 air pockets, 40 and 5 blocks below origin (y 24 and 59). With seed 1,
        // the natural spawn rule passes the deep one and fails the shallow one.
        BlockPos deep = origin.offset(0, -40, 0), shallow = origin.offset(0, -5, 0);
        for (BlockPos cave : List.of(deep, shallow))
            BlockPos.betweenClosed(cave.offset(-1, 0, -1), cave.offset(1, 1, 1)).forEach(pos -> set(pos, Blocks.AIR.defaultBlockState()));
        RandomSource random = RandomSource.create(1);
        assertTrue(SpawnPlacements.checkSpawnRules(snidder.getType(), level(), MobSpawnType.NATURAL, deep, random));
        assertFalse(SpawnPlacements.checkSpawnRules(snidder.getType(), level(), MobSpawnType.NATURAL, shallow, random));
        enterCity(deep);
        // Inside the city the deep pocket fails too.
        assertFalse(SpawnPlacements.checkSpawnRules(snidder.getType(), level(), MobSpawnType.NATURAL, deep, random));
    }

    /** An Ancient City around a hall dug at the given floor, 16 x 4 x 16. */
    private void enterCity(BlockPos floor) {
        // The box runs from -8 to +7 (16 blocks) on each side and from the floor up 3 (4 blocks).
        BoundingBox box = new BoundingBox(floor.getX() - 8, floor.getY(), floor.getZ() - 8, floor.getX() + 7, floor.getY() + 3, floor.getZ() + 7);
        BlockPos.betweenClosed(floor.offset(-8, 0, -8), floor.offset(7, 3, 7)).forEach(pos -> set(pos, Blocks.AIR.defaultBlockState()));
        // The start takes the built-in Ancient City structure and the chunk of the floor.
        city = new StructureStart(level().registryAccess().registryOrThrow(Registries.STRUCTURE).get(BuiltinStructures.ANCIENT_CITY),
                new ChunkPos(floor), box);
        level().structureStarts.add(city);
    }

    @Test
    void ancientCityGetsThreeOrFourSnidders() {
        BlockPos hall = origin.offset(0, -40, 0);
        enterCity(hall);
        // The player stands in the hall, 40 blocks down.
        player().moveTo(origin.getX() + 0.5, origin.getY() - 40, origin.getZ() + 0.5);
        tick(100);
        List<SnidderEntity> snidders = spawned(SnidderEntity.class, hall, 9);
        // 100 ticks later, three or four snidders are counted around the hall, all kept from
        // despawning.
        assertTrue(snidders.size() == 3 || snidders.size() == 4, snidders.toString());
        assertTrue(snidders.stream().allMatch(SnidderEntity::isPersistenceRequired));
        tick(200);
        // 200 more ticks leave the count unchanged: none added and none gone.
        assertEquals(snidders.size(), spawned(SnidderEntity.class, hall, 9).size());
        snidders.forEach(SnidderEntity::discard);
    }

    @Test
    void ancientCityStaysEmptyWithoutMobSpawning() {
        // Mob spawning is off for this test only.
        level().getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, host.server);
        BlockPos hall = origin.offset(0, -40, 0);
        enterCity(hall);
        player().moveTo(origin.getX() + 0.5, origin.getY() - 40, origin.getZ() + 0.5);
        tick(100);
        assertTrue(spawned(SnidderEntity.class, hall, 9).isEmpty());
    }
}
