/*
 * Tests the lidar map screens through simulated input and the draw calls recorded by
 * `GuiGraphics`: the 2D map's zoom, pan, layers and tracking; the 3D orbit view and the freeing of
 * its buffers; the context menu, waypoint editor and paged waypoint list; and the death marker.
 * Other tests check per-dimension map files written on logout, the world id payload sent at each
 * login, and the settings screen. Each test begins from `lidarAndCleanMap`, which equips a lidar
 * and empties the current overworld map's waypoints. Several tests compare footer and label texts
 * to prove where the view is centred.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** The 2D and 3D map, waypoints, the death marker, map storage and the settings screen. */
class MapTest extends GuiTest {
    /**
     * The current overworld map for this test, taken after the lidar is equipped, so that later
     * asserts can tell it apart from other map objects.
     */
    LidarMapData data;

    /** Each test starts with a lidar on and an overworld map without waypoints. */
    @BeforeEach
    void lidarAndCleanMap() {
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        tick(2);
        data = LidarVisionClient.MAP_STORAGE.currentData();
        // Clears waypoints left by earlier tests, so that counts and `getFirst()` refer only to
        // this test's waypoints.
        data.waypoints().forEach(data::removeWaypoint);
    }

    private void openMap() {
        press(LidarVisionClient.MAP_KEY);
        assertInstanceOf(LidarMapScreen.class, host.mc.screen);
    }

    private static void settle() {
        // Twenty frames let animated changes, such as zoom, reach their final value before texts
        // are read.
        for (int i = 0; i < 20; i++)
            host.frame();
    }

    private String footer(int x, int z) {
        // The 2D footer, with the dimension name and the block x and z at the map centre.
        return "OVERWORLD  ·  X " + x + "  Z " + z;
    }

    @Test
    void map2DPanZoomLayersAndLegend() {
        // Scanning first gives the map points, so the placeholder text is absent and the legend is
        // shown.
        scan();
        openMap();
        int x = origin.getX(), z = origin.getZ();
        assertTrue(texts().containsAll(List.of("Tracking", "6.0×", footer(x, z), "Terrain", "Water", "Ore", "Creature")));
        assertNull(text("Nothing mapped yet"));
        // The player arrow's white centre dot lies over its pale blue core (red 0xD2).
        int mapBottom = (int) field(host.mc.screen, "mapBottom");
        // Samples the map's centre: halfway across the screen, and halfway between y 46 and the
        // map's bottom edge.
        assertTrue(red(host.mc.screen.width / 2.0, (46 + mapBottom) / 2.0) > 240);
        // Scrolling up one notch zooms from 6.0× to 7.5×.
        scroll(213, 120, 1);
        settle();
        assertNotNull(text("7.5×"));
        // Dragging 30 px left at 7.5 px a block moves the view 4 blocks east.
        drag(213, 120, -30, 0, 0);
        assertTrue(texts().containsAll(List.of("Free view", footer(x + 4, z))));
        click("−");
        settle();
        assertNotNull(text("6.0×"));
        click("Caves");
        // The chosen layer button is drawn white, and the others are not.
        assertEquals(0xFFFFFFFF, text("Caves").color());
        assertNotEquals(0xFFFFFFFF, text("All").color());
        click("Center");
        // `Center` goes back to tracking the player, with the footer on the player's own block.
        assertTrue(texts().containsAll(List.of("Tracking", footer(x, z))));
    }

    /** The red of a GUI pixel (its first window pixel) in the frame drawn last. */
    private static int red(double x, double y) {
        RenderTarget target = host.mc.getMainRenderTarget();
        // Reads from the main render target, which holds the last frame drawn.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.frameBufferId);
        ByteBuffer rgba = BufferUtils.createByteBuffer(4);
        // GUI coordinates are doubled to window pixels, and y is flipped because GL counts rows
        // from the bottom. For example, GUI y 100 in a window 480 high reads row 279.
        GL11.glReadPixels((int) (x * 2), target.height - 1 - (int) (y * 2), 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
        // The mask turns the signed byte into 0 to 255.
        return rgba.get(0) & 0xFF;
    }

    @Test
    void mapNeedsALidarAndClosesWithoutOne() {
        equip(ItemStack.EMPTY);
        press(LidarVisionClient.MAP_KEY);
        // Without a lidar the map key opens nothing.
        assertNull(host.mc.screen);
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        openMap();
        player().setGameMode(GameType.SPECTATOR);
        tick(1);
        // Becoming a spectator closes the open map within one tick.
        assertNull(host.mc.screen);
    }

    @Test
    void map3DOrbitPanAndZoom() {
        scan();
        // Waypoint x and z are four times block coordinates, as the floor-times-4 check in the
        // placement test shows. This one sits 8 blocks south of the origin.
        data.addWaypoint(new LidarMapData.Waypoint(origin.getX() * 4, (origin.getZ() + 8) * 4, "Beacon",
                LidarMapData.WaypointType.NOTE.color, 64, LidarMapData.WaypointType.NOTE));
        openMap();
        click("3D");
        // Points in view of the camera / all the map's points.
        String[] points = text("Points: ").text().substring(8).split(" / ");
        // `substring(8)` drops the `Points: ` prefix, leaving the "in view / total" pair.
        assertTrue(Integer.parseInt(points[0]) > 1000);
        assertEquals(data.pointCount(), Integer.parseInt(points[1]));
        // The 3D view starts in orbit mode at 60 m, and its footer adds the Y coordinate.
        assertTrue(texts().containsAll(List.of("Orbit", "60 m", "OVERWORLD  ·  X " + origin.getX() + "  Y 64  Z " + origin.getZ())));
        GuiGraphics.Draw label = text("Beacon");
        drag(213, 120, 40, 0, 0);
        // A left drag orbits the camera, so the waypoint label moves on screen.
        assertNotEquals(label.x1(), text("Beacon").x1());
        drag(213, 120, 30, 30, 1);
        // A drag with button 1 shifts the view centre, so the footer at the origin disappears.
        assertNull(text("OVERWORLD  ·  X " + origin.getX() + "  Y 64  Z " + origin.getZ()));
        scroll(213, 120, 1);
        // Scrolling in one notch moves the camera from 60 m to 50 m.
        assertNotNull(text("50 m"));
        // Leaving the map frees the 3D view's buffers.
        Object renderer = field(host.mc.screen, "renderer3D");
        assertNotNull(field(renderer, "target"));
        click("Done");
        assertNull(host.mc.screen);
        // Closing with Done releases the renderer's target.
        assertNull(field(renderer, "target"));
    }

    @Test
    void map3DOfAnUnscannedDimensionIsEmpty() {
        // The End has never been scanned, so its 3D map has no points.
        player().teleportTo(host.server.getLevel(Level.END), origin.getX(), 64, origin.getZ(), 0, 0);
        tick(2);
        try {
            openMap();
            click("3D");
            assertNotNull(text("Points: 0 / 0"));
            assertNotNull(text("No points yet."));
        } finally {
            // Returns to the overworld even on failure, so later tests start there.
            host.mc.setScreen(null);
            player().teleportTo(host.server.overworld(), origin.getX(), 64, origin.getZ(), 0, 0);
            tick(2);
        }
    }

    @Test
    void placeAndRemoveAWaypointFromTheContextMenu() {
        openMap();
        // The map's centre is at x 213.5 and follows the player; a right click 49.5 px east.
        click(263, 120, 1);
        click("Place waypoint");
        assertInstanceOf(LidarWaypointScreen.class, host.mc.screen);
        for (int i = 0; i < 4; i++)
            key(GLFW.GLFW_KEY_BACKSPACE);
        type("Camp");
        // The type button shows Note, and clicking it moves the type on to HOME, as the assert
        // checks.
        click("+  Note");
        key(GLFW.GLFW_KEY_ENTER);
        assertInstanceOf(LidarMapScreen.class, host.mc.screen);
        LidarMapData.Waypoint camp = data.waypoints().getFirst();
        assertEquals(List.of("Camp", LidarMapData.WaypointType.HOME), List.of(camp.name(), camp.type()));
        // 49.5 px at 6 px a block is 8.25 blocks east of the player's block centre, stored times
        // four and floored. For example, origin x 0 gives floor(8.75 × 4) = 35.
        assertEquals(Math.floor((origin.getX() + 0.5 + 49.5 / 6) * 4), camp.x());
        // A right click on the same spot, now over the waypoint, offers removal.
        click(263, 120, 1);
        click("Remove waypoint");
        assertTrue(data.waypoints().isEmpty());
    }

    @Test
    void contextMenuWithoutWaypointsOrNameAndNotIn3D() {
        openMap();
        click(263, 120, 1);
        // With no waypoint under the cursor, the menu has no remove entry.
        assertNull(text("Remove waypoint"));
        click("Place waypoint");
        for (int i = 0; i < 4; i++)
            key(GLFW.GLFW_KEY_BACKSPACE);
        key(GLFW.GLFW_KEY_ENTER);
        // An empty name is saved as "Waypoint".
        assertEquals("Waypoint", data.waypoints().getFirst().name());
        click("3D");
        click(263, 120, 1);
        // In 3D a right click opens no context menu.
        assertNull(text("Place waypoint"));
    }

    private void addWaypoints(int count) {
        // Adds W1 to W`count`, placed 10 blocks apart going east from the origin.
        for (int i = 1; i <= count; i++)
            data.addWaypoint(new LidarMapData.Waypoint((origin.getX() + 10 * i) * 4, origin.getZ() * 4, "W" + i,
                    LidarMapData.WaypointType.NOTE.color, 64, LidarMapData.WaypointType.NOTE));
    }

    @Test
    void waypointListPagesEditsDeletesAndFocuses() {
        addWaypoints(6);
        openMap();
        click("Waypoint");
        assertInstanceOf(LidarWaypointListScreen.class, host.mc.screen);
        // A page shows five entries, so W6 appears only after scrolling down.
        assertNotNull(text("+  W5"));
        assertNull(text("+  W6"));
        scroll(213, 100, -1);
        assertNotNull(text("+  W6"));
        click("×");
        // Deleting one entry leaves five, and the list scrolls back so that W1 shows.
        assertEquals(5, data.waypoints().size());
        assertNotNull(text("+  W1"));
        click("Edit");
        type("x");
        key(GLFW.GLFW_KEY_ENTER);
        // The edited entry is the fifth, and typing appends to its old name.
        assertEquals("W5x", data.waypoints().get(4).name());
        click("Add here");
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals(6, data.waypoints().size());
        // Choosing W3 returns to the map in free view, centred on it 30 blocks east.
        click("+  W3");
        assertInstanceOf(LidarMapScreen.class, host.mc.screen);
        assertTrue(texts().containsAll(List.of("Free view", footer(origin.getX() + 30, origin.getZ()))));
    }

    @Test
    void waypointListStopsAtItsLastPage() {
        addWaypoints(2);
        openMap();
        click("Waypoint");
        click(">");
        scroll(213, 100, -1);
        assertNotNull(text("+  W1"));
        // On the last page, scrolling keeps W1 in view and the ">" button stays inactive.
        assertFalse(((AbstractWidget) host.mc.screen.children().stream().filter(c -> c instanceof AbstractWidget w
                && w.getMessage().getString().equals(">")).findFirst().orElseThrow()).active);
    }

    private void dieAt(int dx) {
        player().moveTo(origin.getX() + dx + 0.5, origin.getY(), origin.getZ() + 0.5);
        tick(2);
        // A generic hit of 1000 kills the player at the chosen spot.
        player().hurt(level().damageSources().generic(), 1000.0F);
        tick(2);
        host.respawn();
        tick(2);
        // The lidar is equipped again after respawning, so the map storage is active for the
        // asserts.
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        tick(2);
    }

    @Test
    void deathMarkerAfterDyingAndRespawning() {
        dieAt(20);
        LidarMapData.Waypoint death = data.deathWaypoint();
        // The death marker records the block centre of the death spot.
        assertEquals(List.of(origin.getX() + 20.5, origin.getZ() + 0.5, LidarMapData.WaypointType.DEATH),
                List.of(death.worldX(), death.worldZ(), death.type()));
        openMap();
        click("Death");
        // The Death button centres the free view on the marker and shows its label.
        assertTrue(texts().containsAll(List.of("Free view", footer(origin.getX() + 20, origin.getZ()), "Last death")));
    }

    @Test
    void oneDeathMarkerAfterTwoDeaths() {
        dieAt(20);
        dieAt(40);
        List<LidarMapData.Waypoint> deaths = data.waypoints().stream()
                .filter(w -> w.type() == LidarMapData.WaypointType.DEATH).toList();
        // A second death replaces the marker rather than adding one, so only the latest, at +40.5,
        // remains.
        assertEquals(List.of(data.deathWaypoint()), deaths);
        assertEquals(origin.getX() + 40.5, deaths.getFirst().worldX());
    }

    private static List<String> worldIds(int from) {
        List<String> ids = new ArrayList<>();
        // Looks only at payloads delivered since index `from` and keeps those whose text starts
        // with `WorldIdPayload`.
        for (Object payload : NetworkRegistry.delivered.subList(from, NetworkRegistry.delivered.size()))
            if (payload.toString().startsWith("WorldIdPayload"))
                ids.add(payload.toString());
        return ids;
    }

    @Test
    void mapsPerDimensionKeptInTheSaveAndTheWorldIdSentOnLogin() {
        scan();
        int points = data.pointCount();
        player().teleportTo(host.server.getLevel(Level.NETHER), origin.getX(), 64, origin.getZ(), 0, 0);
        tick(2);
        assertNotEquals(data, LidarVisionClient.MAP_STORAGE.currentData());
        // The Nether gets its own empty map object. Returning to the overworld gives back the same
        // `data` object.
        assertEquals(0, LidarVisionClient.MAP_STORAGE.currentData().pointCount());
        player().teleportTo(host.server.overworld(), origin.getX(), 64, origin.getZ(), 0, 0);
        tick(2);
        assertEquals(data, LidarVisionClient.MAP_STORAGE.currentData());
        int sent = NetworkRegistry.delivered.size();
        // Two relogs means two logins, and each must send the world id. The asserts below require
        // both ids to be the same.
        host.relog();
        tick(1);
        host.relog();
        tick(1);
        // Read back from the file the logout wrote into the save, per player and dimension.
        LidarMapData loaded = LidarVisionClient.MAP_STORAGE.currentData();
        // After the logins the map is a new object read from the save, holding the same number of
        // points.
        assertNotEquals(data, loaded);
        assertEquals(points, loaded.pointCount());
        assertTrue(Files.exists(host.server.getWorldPath(LevelResource.ROOT).resolve("lidarvision/maps")
                .resolve(player().getUUID().toString()).resolve(LidarMapStorage.fileKey("minecraft:overworld") + ".dat")));
        List<String> ids = worldIds(sent);
        assertEquals(2, ids.size());
        assertEquals(ids.get(0), ids.get(1));
    }

    @Test
    void worldIdLeavesASinglePlayerMapInTheSave() {
        scan();
        int points = data.pointCount();
        int sent = NetworkRegistry.delivered.size();
        host.relog();
        tick(2);
        assertEquals(1, worldIds(sent).size());
        // In single player the map is stored in the world save, not in memory, and no servers
        // folder under the game directory is used.
        assertFalse(LidarVisionClient.MAP_STORAGE.isMemoryOnly());
        assertEquals(points, LidarVisionClient.MAP_STORAGE.currentData().pointCount());
        assertFalse(Files.exists(host.mc.gameDirectory.toPath().resolve("lidarvision/maps/servers")));
    }

    /** What the map screen and then the HUD draw (texts, gradients and grid lines), with the map left open. */
    private List<String> look() {
        // Moving the mouse to the corner keeps hover effects out of the recorded draws.
        mouse(1, 1);
        List<String> seen = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            // Keeps only fills of this one colour and drops scissor calls, so a list entry changes
            // only when a drawn text, position, gradient or that fill changes.
            frame().stream().filter(d -> d.kind() != GuiGraphics.Kind.FILL || d.color() == 0x2458A9B1)
                    .filter(d -> d.kind() != GuiGraphics.Kind.SCISSOR && d.kind() != GuiGraphics.Kind.NO_SCISSOR)
                    .forEach(d -> seen.add(d.kind() + " " + d.text() + " " + d.x1() + " " + d.y1() + " " + d.color()));
            // The first pass records the map screen. Escape closes it so that the second pass
            // records the HUD alone, and the map key then reopens it.
            if (pass == 0)
                key(GLFW.GLFW_KEY_ESCAPE);
        }
        press(LidarVisionClient.MAP_KEY);
        return seen;
    }

    private static Properties stored(Path file) throws IOException {
        Properties values = new Properties();
        // A missing file gives empty properties, so a first save still counts as a change.
        if (Files.exists(file))
            try (Reader reader = Files.newBufferedReader(file)) {
                values.load(reader);
            }
        return values;
    }

    @Test
    void settingsScreenChangesWhatHudAndMapDraw() throws Exception {
        LidarMapSettings settings = LidarMapSettings.INSTANCE;
        // Snapshots every public instance field of the settings, so each option and the final
        // cleanup can restore the defaults reflectively.
        List<Field> fields = Arrays.stream(LidarMapSettings.class.getFields()).filter(f -> !Modifier.isStatic(f.getModifiers())).toList();
        List<Object> defaults = new ArrayList<>();
        for (Field field : fields)
            defaults.add(field.get(settings));
        Path file = FMLPaths.CONFIGDIR.get().resolve("lidarvision-map.properties");
        try {
            scan();
            openMap();
            // Two looks with nothing changed must match, otherwise the per-option comparisons
            // below would prove nothing.
            assertEquals(look(), look());
            click("Settings");
            assertInstanceOf(LidarMapSettingsScreen.class, host.mc.screen);
            List<String> options = host.mc.screen.children().stream().map(c -> ((AbstractWidget) c).getMessage().getString())
                    .map(label -> label.substring(0, label.indexOf(':') + 1)).filter(label -> !label.isEmpty()).toList();
            // The screen has 14 options. The first 13 are checked for a visible change, and the
            // last, boot sounds, is checked by sound.
            assertEquals(14, options.size());
            key(GLFW.GLFW_KEY_ESCAPE);
            // Each control, one at a time from the defaults: the HUD or the map draws something else, and the file keeps it.
            for (String option : options.subList(0, 13)) {
                List<String> before = look();
                Properties stored = stored(file);
                click("Settings");
                click(option);
                key(GLFW.GLFW_KEY_ESCAPE);
                assertInstanceOf(LidarMapScreen.class, host.mc.screen);
                assertNotEquals(before, look(), option);
                assertNotEquals(stored, stored(file), option);
                // Restoring the defaults after each option means every option is tried on its own,
                // starting from the defaults.
                for (int i = 0; i < fields.size(); i++)
                    fields.get(i).set(settings, defaults.get(i));
                settings.save();
            }
            // Boot sounds off: the next boot is silent.
            assertEquals("Boot sounds:", options.get(13));
            click("Settings");
            click("Boot sounds:");
            host.mc.setScreen(null);
            equip(ItemStack.EMPTY);
            int sounds = host.mc.getSoundManager().getPlayed().size();
            equip(new ItemStack(LidarVision.LIDAR_SCANNER_IMPROVED.get()));
            tick(40);
            // With boot sounds off, equipping the improved scanner and waiting 40 ticks plays none
            // of them.
            assertEquals(List.of(), bootSoundsSince(sounds));
        } finally {
            for (int i = 0; i < fields.size(); i++)
                fields.get(i).set(settings, defaults.get(i));
            settings.save();
        }
    }
}
