package com.pridedex.lidarvision;

import host.Host;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;

/**
 * Tests drive the one host of the JVM as a player would. Each test starts with a survival player in an empty
 * stretch of the flat world (grass at y 63) of its own, with an empty inventory and no screen open.
 */
abstract class WorldTest {
    static final Host host = Host.get();
    private static int areas;

    /** A spot on the ground, far from every other test's. */
    BlockPos origin;

    @BeforeEach
    void newPlayer() {
        KeyMapping.releaseAll();
        host.mc.setScreen(null);
        // A sweep runs on the wall clock and refuses new scans until it is over.
        while (LidarScanSweep.active())
            host.frame();
        // A night set by an earlier test may have started an echo storm, which would run on into this one.
        host.server.overworld().getDataStorage().set("lidarvision_echo_storm", new EchoStorm());
        host.server.overworld().setWeatherParameters(0, 0, false, false);
        if (!host.player().isAlive())
            host.respawn();
        ServerPlayer player = host.player();
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.setData(LidarEquipmentSlot.EQUIPPED, ItemStack.EMPTY);
        List.copyOf(player.getActiveEffects()).forEach(effect -> player.removeEffect(effect.getEffect()));
        player.setHealth(player.getMaxHealth());
        origin = new BlockPos(4096 * ++areas, 64, 4096);
        // Scans are jammed inside interference zones, so each test starts outside them.
        while (InterferenceZones.contains(level(), Vec3.atBottomCenterOf(origin)))
            origin = origin.offset(0, 0, 16);
        player.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0.0F, 0.0F);
        tick(2);
    }

    ServerPlayer player() {
        return host.player();
    }

    LocalPlayer local() {
        return host.mc.player;
    }

    ServerLevel level() {
        return host.level();
    }

    void tick(int n) {
        host.tick(n);
    }

    void set(BlockPos pos, BlockState state) {
        level().setBlock(pos, state, 3);
    }

    /** Puts a lidar into the equipment slot as the slot itself does, so the client gets it through the menu. */
    void equip(ItemStack lidar) {
        player().inventoryMenu.getSlot(LidarEquipmentSlot.MENU_INDEX).set(lidar);
        tick(1);
    }

    /** A key press as the keyboard handler makes it, consumed by the next client tick. */
    void press(KeyMapping key) {
        KeyMapping.click(key.getKey());
        tick(1);
    }

    void hold(KeyMapping key, boolean down) {
        KeyMapping.set(key.getKey(), down);
    }

    /** Reads a private field of the mod's (of a class for a static one). */
    static Object field(Object owner, String name) {
        try {
            Field field = (owner instanceof Class<?> type ? type : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
