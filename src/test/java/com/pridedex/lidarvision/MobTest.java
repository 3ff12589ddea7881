package com.pridedex.lidarvision;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;

/** The mob tests' common moves: a spawn egg used on the ground, and what the level heard. */
abstract class MobTest extends WorldTest {
    /** Presses the scan key; the server answers the request on the next tick. */
    void scan() {
        press(LidarVisionClient.SCAN_KEY);
        tick(1);
    }

    /** Renders frames until the scan sweep (timed in real time) is over, so the next scan is not refused. */
    @AfterEach
    void finishScan() {
        while (LidarScanSweep.active())
            host.frame();
        host.frame();
    }

    /** Walks west (yaw 90, away from the mobs placed east) for the given ticks; steps are heard. */
    void walk(int ticks) {
        local().setYRot(90.0F);
        hold(host.mc.options.keyUp, true);
        tick(ticks);
        hold(host.mc.options.keyUp, false);
    }

    /** Uses a spawn egg from the hand on the top of a block. */
    void useEgg(Item egg, BlockPos ground) {
        player().getInventory().setItem(player().getInventory().selected, new ItemStack(egg));
        tick(1);
        host.mc.gameMode.useItemOn(local(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground).add(0, 0.5, 0), Direction.UP, ground, false));
    }

    /** Uses a spawn egg on the top of a block and returns the mob it made there. */
    <T extends Entity> T egg(Item egg, BlockPos ground, Class<T> kind) {
        useEgg(egg, ground);
        return spawned(kind, ground.above(), 1.0).getFirst();
    }

    <T extends Entity> List<T> spawned(Class<T> kind, BlockPos at, double radius) {
        return level().getEntitiesOfClass(kind, new AABB(at).inflate(radius), Entity::isAlive);
    }

    /** Whether a sound with this path played in the level since the given count of sounds. */
    boolean heard(int from, String path) {
        return level().sounds.subList(from, level().sounds.size()).stream()
                .anyMatch(s -> s.sound().getLocation().getPath().equals(path));
    }
}
