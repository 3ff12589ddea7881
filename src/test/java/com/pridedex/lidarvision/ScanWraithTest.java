/*
 * Tests the scan wraith spawned from its egg. A survival player's scan makes it groan and walk the
 * scan trail from 40 blocks away, and its reach makes the lidar break within 400 more ticks. A
 * creative player's scan draws no groan and no target. Natural spawn rules never pass in the open
 * and pass at least once under a stone block.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ScanWraithTest extends MobTest {
    @Test
    void scanWraithFollowsTheScanTrailAndBreaksTheLidar() {
        // The egg is used on the block below origin height, 40 blocks east, beyond the range at
        // which the wraith targets the player.
        ScanWraithEntity wraith = egg(ScanWraithContent.EGG.get(), origin.offset(40, -1, 0), ScanWraithEntity.class);
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        int from = level().sounds.size();
        scan();
        assertTrue(heard(from, "wraith_groan"));
        tick(40);
        // Too far to see the player, it walks the trail toward where the scan came from.
        assertNull(wraith.getTarget());
        // Moving at least 2 blocks west shows it walks toward the scan's source.
        assertTrue(wraith.getX() < origin.getX() + 38, "moved to " + wraith.position());
        // Ticks up to 400 times and stops as soon as the lidar is broken.
        for (int i = 0; i < 400 && !LidarOverload.broken(player()); i++)
            tick(1);
        assertTrue(LidarOverload.broken(player()));
        assertTrue(heard(from, "entity.item.break"));
    }

    @Test
    void scanWraithIgnoresCreativeScannersAndSpawnsOnlyUnderCover() {
        ScanWraithEntity wraith = egg(ScanWraithContent.EGG.get(), origin.offset(20, -1, 0), ScanWraithEntity.class);
        // Creative mode is set after the spawn, so only the scan's reaction is tested in creative.
        player().setGameMode(GameType.CREATIVE);
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        int from = level().sounds.size();
        scan();
        tick(40);
        assertFalse(heard(from, "wraith_groan"));
        assertNull(wraith.getTarget());

        BlockPos open = origin.offset(-10, 0, 0), covered = origin.offset(-20, 0, 0);
        set(covered.above(4), Blocks.STONE.defaultBlockState());
        // A fixed seed makes the 100 spawn checks repeat the same way on each run.
        RandomSource random = RandomSource.create(1);
        boolean underCover = false;
        // The open spot must fail every try, while the covered spot only needs to pass once across
        // the hundred tries.
        for (int i = 0; i < 100; i++) {
            assertFalse(SpawnPlacements.checkSpawnRules(wraith.getType(), level(), MobSpawnType.NATURAL, open, random));
            underCover |= SpawnPlacements.checkSpawnRules(wraith.getType(), level(), MobSpawnType.NATURAL, covered, random);
        }
        assertTrue(underCover);
    }
}
