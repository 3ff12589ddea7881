/*
 * Covers saving map data to disk. It checks that the shared `LidarMapSettings` survive a save and
 * load, and that a `LidarMapStorage` opened on a directory reloads points, legacy blocks,
 * waypoints and the death state for the selected dimension. A map file filled with garbage, found
 * at login, must set the storage error, show the message on the HUD and the map screen, and be
 * kept under a `.corrupt` name with its bytes unchanged. Each test that changes shared state puts
 * it back in `finally`.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 9: the map settings file and the per world, player and dimension map files. */
class MapStorageTest extends GuiTest {
    @Test
    void settingsSurviveASaveAndLoad() {
        // `INSTANCE` is shared by the whole client, so `finally` writes the defaults back to the
        // file for later tests.
        LidarMapSettings settings = LidarMapSettings.INSTANCE;
        try {
            settings.hudSize = 200;
            settings.hudScale = 4.5;
            settings.position = LidarMapSettings.Position.BOTTOM_LEFT;
            settings.theme = LidarMapSettings.Theme.AMBER;
            settings.grid = true;
            settings.showFluids = false;
            settings.save();
            // Resetting the fields in memory before `load` means the values checked afterwards can
            // only have come from the file.
            putDefaults(settings);
            settings.load();
            assertEquals(List.of(200, 4.5, LidarMapSettings.Position.BOTTOM_LEFT, LidarMapSettings.Theme.AMBER, true, false),
                    List.of(settings.hudSize, settings.hudScale, settings.position, settings.theme, settings.grid, settings.showFluids));
        } finally {
            putDefaults(settings);
            settings.save();
        }
    }

    /**
     * The default values that `finally` restores and saves.
     */
    private static void putDefaults(LidarMapSettings settings) {
        settings.hudSize = 112;
        settings.hudScale = 2;
        settings.position = LidarMapSettings.Position.TOP_RIGHT;
        settings.theme = LidarMapSettings.Theme.SONAR;
        settings.grid = false;
        settings.showFluids = true;
    }

    @Test
    void mapWithPointsWaypointsAndDeathSurvivesReopening(@TempDir Path directory) {
        LidarMapStorage storage = new LidarMapStorage();
        // Opens on a temporary directory, so the saved files never touch the test world.
        storage.open(directory);
        storage.selectDimension("minecraft:the_nether");
        LidarMapData data = storage.currentData();
        // One of each record kind, plus a waypoint and a death, so every part of the file format
        // is written and read back.
        data.recordSample(10.3, -4.6, ScanPointType.LAVA, 0xFFFF6A00);
        data.recordLegacyBlock(-3, 7, ScanPointType.BLOCK, 0xFFAFB5BF);
        data.recordPoint(10.3, 31.25, -4.6, ScanPointType.LAVA, 0xFFFF6A00);
        data.recordPoint(-2.5, 70, 7.75, ScanPointType.DIAMOND_ORE, ScanPointType.DIAMOND_ORE.color());
        data.addWaypoint(new LidarMapData.Waypoint(8, -20, "Fortress", 0xFFFFD36F, 70.5, LidarMapData.WaypointType.DANGER));
        data.observeDeath("123", 4.5, 40.5, -9.5, "Last death", true);
        // Closing saves and drops the current data, which is why `currentData()` turns null.
        storage.close();
        assertNull(storage.currentData());

        storage.open(directory);
        storage.selectDimension("minecraft:the_nether");
        LidarMapData loaded = storage.currentData();
        assertFalse(storage.hasStorageError());
        // Compared as sets, so the order in which points come back does not matter.
        assertEquals(new HashSet<>(data.snapshot()), new HashSet<>(loaded.snapshot()));
        assertEquals(new HashSet<>(data.pointSnapshot()), new HashSet<>(loaded.pointSnapshot()));
        assertEquals(data.waypoints(), loaded.waypoints());
        assertEquals(data.deathState(), loaded.deathState());
        assertEquals(data.deathWaypoint(), loaded.deathWaypoint());
        storage.close();
    }

    @Test
    void corruptMapFileShowsTheStorageErrorAndIsKept() throws Exception {
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        tick(2);
        // Map files live in the world save under `lidarvision/maps`, one folder per player UUID,
        // with one file per dimension key.
        Path folder = host.server.getWorldPath(LevelResource.ROOT).resolve("lidarvision/maps").resolve(player().getUUID().toString());
        Path file = folder.resolve(LidarMapStorage.fileKey("minecraft:overworld") + ".dat");
        byte[] garbage = "not a map".getBytes();
        host.relog();
        Files.createDirectories(folder);
        Files.write(file, garbage);
        // The next login reads the overwritten file.
        host.relog();
        tick(2);
        try {
            assertTrue(LidarVisionClient.MAP_STORAGE.hasStorageError());
            GuiGraphics.Draw status = text("Map storage error");
            assertNotNull(status);
            // The error text is drawn in this amber colour.
            assertEquals(0xFFF1BC66, status.color());
            // The map screen still opens and shows the same error.
            press(LidarVisionClient.MAP_KEY);
            assertNotNull(text("Map storage error"));
            host.mc.setScreen(null);
            Path kept;
            try (Stream<Path> files = Files.list(folder)) {
                kept = files.filter(f -> f.getFileName().toString().contains(".corrupt")).findFirst().orElseThrow();
            }
            // The corrupt file is kept with its exact original bytes under a name containing
            // `.corrupt`.
            assertArrayEquals(garbage, Files.readAllBytes(kept));
        } finally {
            // A fresh login in `finally` lets the following tests start with working storage.
            host.relog();
            tick(2);
        }
    }
}
