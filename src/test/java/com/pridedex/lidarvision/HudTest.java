package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The boot panel, the charge bar with heat gauge and mode pill, the touch text and the minimap HUD. */
class HudTest extends GuiTest {
    @Test
    void bootSequenceAfterEquipping() {
        int sounds = host.mc.getSoundManager().getPlayed().size();
        equip(new ItemStack(LidarVision.LIDAR_SCANNER_IMPROVED.get()));
        tick(6);
        List<String> panel = texts();
        assertTrue(panel.containsAll(List.of("SONARIS MK II", "LIDAR SYSTEM // STALKER")), panel.toString());
        tick(30);
        assertNotNull(text("WAITING FOR ECHO..."));
        assertTrue(texts().contains("WATER PENETRATION ON"));
        tick(10);
        assertNull(text("LIDAR SYSTEM"));
        assertEquals(List.of(LidarSounds.BOOT_CLICK.getLocation(), LidarSounds.BOOT_DIAGNOSTIC.getLocation(),
                LidarSounds.BOOT_DIAGNOSTIC.getLocation(), LidarSounds.BOOT_READY.getLocation()), bootSoundsSince(sounds));
    }

    @Test
    void bootStopsWhenTheLidarIsTakenOff() {
        int sounds = host.mc.getSoundManager().getPlayed().size();
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        tick(6);
        assertNotNull(text("LIDAR SYSTEM // STANDARD"));
        equip(ItemStack.EMPTY);
        tick(40);
        assertNull(text("LIDAR SYSTEM"));
        assertEquals(List.of(LidarSounds.BOOT_CLICK.getLocation()), bootSoundsSince(sounds));
    }

    /** The charge bar's top row (its highlight) at y 188 from x 235: width and colour. */
    private static Draw chargeRow() {
        return frame().stream().filter(d -> d.kind() == GuiGraphics.Kind.FILL && d.x1() == 235 && d.y1() == 188
                && d.y2() == 189).findFirst().orElse(null);
    }

    /** The mean x of the mode switch's sliding ring (one-pixel dots in the accent colour around y 191). */
    private static double ringX() {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end)
            host.frame();
        return frame().stream().filter(d -> d.kind() == GuiGraphics.Kind.FILL && d.x2() - d.x1() == 1
                && d.y2() - d.y1() == 1 && Math.abs(d.y1() - 191) < 9 && (d.color() & 0xFFFFFF) == 0x5AD9F1)
                .mapToDouble(Draw::x1).average().orElse(0);
    }

    @Test
    void chargeBarHeatGaugeAndModePill() {
        equip(new ItemStack(LidarVision.LIDAR_SCANNER_ADVANCED.get()));
        tick(50);
        assertEquals(0xFFBFF4FF, chargeRow().color()); // READY
        assertEquals(67, chargeRow().x2() - 235);
        press(LidarVisionClient.SCAN_KEY);
        for (int i = 0; i < 6; i++) {
            tick(1);
            host.frame();
        }
        Draw charging = chargeRow();
        assertEquals(0xFF8EEAF5, charging.color());
        assertTrue(charging.x2() - 235 < 67);
        // R switches the reading mode; the ring slides to the other orb (distance = right, monochrome = left).
        boolean distance = LidarStatusHud.distanceColor();
        assertEquals(distance ? 222 : 204, ringX(), 1.5);
        press(LidarStatusHud.MODE_KEY);
        assertEquals(distance ? 204 : 222, ringX(), 1.5);
        press(LidarStatusHud.MODE_KEY);
        // Holding G boosts the scanner after a while: the heat gauge shows above the bar. Focus waits for the
        // scan's sweep, which ends on the wall clock at a frame.
        while (LidarScanSweep.active())
            host.frame();
        tick(40);
        hold(LidarVisionClient.FOCUS_KEY, true);
        tick(100);
        assertTrue(LidarOverloadClient.boosted());
        assertTrue(frame().stream().anyMatch(d -> d.kind() == GuiGraphics.Kind.FILL && d.x1() == 234 && d.y1() == 177
                && (d.color() == 0xFF7A2A33 || d.color() == 0xFFFF9AA3)));
        hold(LidarVisionClient.FOCUS_KEY, false);
        tick(20);
    }

    @Test
    void chargeBarHiddenForSpectators() {
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        tick(50);
        assertNotNull(chargeRow());
        player().setGameMode(GameType.SPECTATOR);
        tick(2);
        assertNull(chargeRow());
    }

    /** Right-clicks with the use key, as the mouse's right button does in game. */
    private void touch() {
        press(host.mc.options.keyUse);
    }

    @Test
    void touchTextOnEmptyHandRightClick() {
        set(origin.offset(0, 0, 2), Blocks.STONE.defaultBlockState());
        set(origin.offset(0, 0, 2).above(), Blocks.STONE.defaultBlockState());
        tick(1);
        touch();
        assertTrue(texts().stream().anyMatch(t -> t.endsWith("Cold and still.")), texts().toString());
        tick(60);
        assertTrue(texts().stream().noneMatch(t -> t.endsWith("Cold and still.")));
    }

    @Test
    void noTouchTextWithAnItemInHand() {
        set(origin.offset(0, 0, 2).above(), Blocks.SCULK.defaultBlockState());
        player().getInventory().add(new ItemStack(Items.ECHO_SHARD));
        tick(2);
        touch();
        assertTrue(texts().stream().noneMatch(t -> t.endsWith("trembles under your hand.")));
    }

    @Test
    void minimapShowsWaypointsAndFollowsThePlayer() {
        LidarMapSettings settings = LidarMapSettings.INSTANCE;
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        tick(50);
        scan();
        LidarMapData data = LidarVisionClient.MAP_STORAGE.currentData();
        assertTrue(data.size() > 0);
        // A waypoint 10 blocks east of the player, as the waypoint screen records it.
        data.addWaypoint(new LidarMapData.Waypoint((origin.getX() + 10) * 4 + 2, origin.getZ() * 4 + 2, "Camp",
                LidarMapData.WaypointType.HOME.color, 64, LidarMapData.WaypointType.HOME));
        Draw coordinates = text("X " + origin.getX() + "  Z " + origin.getZ());
        // The HUD sits at the top right: its map is hudSize wide, 12 from the edge, 30 from the top.
        int left = 427 - settings.hudSize - 12, centerX = left + settings.hudSize / 2, centerY = 30 + settings.hudSize / 2;
        assertEquals(left + 1, coordinates.x1());
        double pinX = centerX + 10 * settings.hudScale;
        assertTrue(frame().stream().anyMatch(d -> d.kind() == GuiGraphics.Kind.FILL
                && (d.color() & 0xFFFFFF) == (LidarMapData.WaypointType.HOME.color & 0xFFFFFF)
                && Math.abs((d.x1() + d.x2()) / 2 - pinX) < 1.5 && Math.abs((d.y1() + d.y2()) / 2 - centerY) < 2));
        player().moveTo(origin.getX() + 20.5, origin.getY(), origin.getZ() + 0.5);
        tick(2);
        assertNotNull(text("X " + (origin.getX() + 20) + "  Z " + origin.getZ()));
        data.waypoints().forEach(data::removeWaypoint);
    }

    @Test
    void minimapHiddenWithTheHudOff() {
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        tick(2);
        assertNotNull(text("S O N A R I S"));
        key(GLFW.GLFW_KEY_F1);
        try {
            assertNull(text("S O N A R I S"));
        } finally {
            key(GLFW.GLFW_KEY_F1);
        }
    }
}
