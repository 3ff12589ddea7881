package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BodilessTest extends MobTest {
    private final long dayTime = level().getDayTime();
    private BlockPos bed;

    /** The weather, the world's clock, the Bodiless' saved cadence and the player's home go back as they were. */
    @AfterEach
    void forget() {
        stopStorm();
        level().setWeatherParameters(12000, 0, false, false);
        level().setDayTime(dayTime);
        spawned(BodilessEntity.class, origin, 40).forEach(BodilessEntity::discard);
        BodilessState state = BodilessState.get(level());
        state.active = null;
        state.firstAppearance = state.cycleAppearance = -1L;
        state.respawnAfter = 0L;
        WorldAnomalyState anomalies = WorldAnomalyState.get(level());
        anomalies.homes.remove(player().getUUID());
        anomalies.bedEventPlayers.remove(player().getUUID());
        if (bed != null)
            anomalies.colonies.remove(bed.asLong());
        player().setRespawnPosition(Level.OVERWORLD, null, 0.0F, false, false);
    }

    /**
     * Clear skies: a storm (an echo storm comes every few nights) lets the player sleep by day. The
     * sky brightens over 100 ticks.
     */
    private void clearSkies() {
        stopStorm();
        level().setWeatherParameters(12000, 0, false, false);
        tick(100);
    }

    private void stopStorm() {
        host.server.getCommands().performPrefixedCommand(player().createCommandSourceStack(), "/echostorm stop");
    }

    /** A bed three blocks east of the player under a roof that ends two blocks short of the east edge. */
    private void house() {
        clearSkies();
        bed = origin.offset(3, 0, 0);
        BlockState red = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.EAST);
        set(bed.west(), red.setValue(BedBlock.PART, BedPart.FOOT));
        set(bed, red.setValue(BedBlock.PART, BedPart.HEAD));
        BlockPos.betweenClosed(bed.offset(-9, 4, -9), bed.offset(7, 4, 9)).forEach(pos -> set(pos, Blocks.STONE.defaultBlockState()));
    }

    /** The player right-clicks the bed head with an empty hand: sets the respawn point, and sleeps at night. */
    private void useBed() {
        host.mc.gameMode.useItemOn(local(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(bed), Direction.UP, bed, false));
        tick(1);
    }

    /** Sets the clock to the given day and time of day, then runs to the next spawn check (every 100 ticks). */
    private void at(long day, long time) {
        level().setDayTime(day * 24000 + time);
        tick((int) (100 - level().getGameTime() % 100) + 1);
    }

    /** A sleep attempt near the Bodiless opens a 40-tick window for its watch to begin. */
    private void watch(BodilessEntity bodiless) {
        for (int i = 0; i < 40 && !bodiless.isWatching(); i++)
            tick(1);
        assertTrue(bodiless.isWatching());
    }

    @Test
    void bodilessAppearsByTheBedWatchesItsOwnerSleepAndFakesChestsAndDoors() {
        house();
        set(bed.offset(0, 0, -2), Blocks.CHEST.defaultBlockState());
        set(bed.offset(0, 0, 2), Blocks.CHEST.defaultBlockState());
        BlockPos door = origin.offset(-4, 0, 0);
        set(door, Blocks.OAK_DOOR.defaultBlockState());
        set(door.above(), Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        level().setDayTime(3 * 24000 + 1000);
        useBed();
        assertEquals(bed, player().getRespawnPosition());
        at(3, 1000);
        List<BodilessEntity> found = spawned(BodilessEntity.class, bed, 8);
        assertEquals(1, found.size());
        BodilessEntity bodiless = found.getFirst();
        assertEquals(bodiless.getUUID(), BodilessState.get(level()).active);

        // The next night it waits by the bed, and opens and shuts the chest beside it.
        int from = level().sounds.size();
        at(4, 14000);
        tick(600);
        assertTrue(bodiless.distanceToSqr(Vec3.atCenterOf(bed)) <= 9.0);
        assertTrue(heard(from, "block.chest.open") && heard(from, "block.chest.close"));
        useBed();
        assertTrue(player().isSleeping());
        watch(bodiless);
        assertTrue(heard(from, "scan"));

        // A second watch, two or three nights later, makes it bold enough to work the doors while
        // its owner is awake and out of sight.
        at(5, 1000);
        clearSkies();
        assertFalse(player().isSleeping());
        at(7, 14000);
        tick(200);
        useBed();
        watch(bodiless);
        at(8, 1000);
        clearSkies();
        player().moveTo(origin.getX() - 9.5, origin.getY(), origin.getZ() + 0.5);
        BlockPos closet = BlockPos.containing(player().position());
        for (Direction side : Direction.Plane.HORIZONTAL) {
            set(closet.relative(side), Blocks.STONE.defaultBlockState());
            set(closet.relative(side).above(), Blocks.STONE.defaultBlockState());
        }
        for (int i = 0; i < 600 && !level().getBlockState(door).getValue(DoorBlock.OPEN); i++)
            tick(1);
        assertTrue(level().getBlockState(door).getValue(DoorBlock.OPEN));
    }

    @Test
    void bodilessNeedsARespawnBedAndComesOneAtATime() {
        house();
        at(3, 1000);
        assertTrue(spawned(BodilessEntity.class, bed, 8).isEmpty());
        useBed();
        at(3, 2000);
        tick(300);
        assertEquals(1, spawned(BodilessEntity.class, bed, 12).size());
    }

    @Test
    void homeSoundsOutsideThenItsBodilessStaresInThroughAWindow() {
        house();
        level().setDayTime(7 * 24000 + 1000);
        useBed();
        at(7, 14000);
        BodilessEntity bodiless = spawned(BodilessEntity.class, bed, 8).getFirst();
        int from = level().sounds.size();
        tick(100);
        // A cave sound from a spot outside, under the open sky.
        assertTrue(level().sounds.subList(from, level().sounds.size()).stream().anyMatch(s -> level().canSeeSky(BlockPos.containing(s.x(), s.y(), s.z()))
                && s.sound().getLocation().getPath().equals("ambient.cave")));

        // After the bedside colony of day nine, the home waits two more days; with no window
        // near the bed the Bodiless tries again 1200 ticks later.
        at(9, 14000);
        tick(100);
        at(11, 15000);
        assertFalse(bodiless.isWindowWatching());
        BlockPos glass = bed.offset(8, 1, 0);
        set(glass, Blocks.GLASS.defaultBlockState());
        tick(100);
        assertFalse(bodiless.isWindowWatching());
        at(11, 16300);
        assertTrue(bodiless.isWindowWatching());
        assertTrue(bodiless.distanceToSqr(Vec3.atCenterOf(glass)) < 4.0 && level().canSeeSky(bodiless.blockPosition()));
    }
}
