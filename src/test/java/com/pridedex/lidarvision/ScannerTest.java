/*
 * Drives the lidar scanner as a player would and checks the result in three places: the points
 * last handed to the point renderer (read back from its vertex buffer), the GUI fills of the last
 * frame, and the map data that scans write. Scans start from key presses handled over ticks. Their
 * ray work and the wall-clock sweep move only on frame starts, so helpers post
 * RenderFrameEvent.Pre until both are over. The before and after hooks drain any scan still
 * running and wait out lidar cooldowns, because that state is static and would otherwise reach the
 * next test.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The scanner: the player faces +z from origin, over the flat grass at y 63. */
class ScannerTest extends WorldTest {
    /** One point as the last frame handed it to the point renderer: GUI position and ARGB colour. */
    record Drawn(float x, float y, int argb) {
        /**
         * The unsigned shift keeps alpha in 0..255: for 0xFF000000, >> 24 gives -1 but >>> 24
         * gives 255.
         */
        int alpha() { return argb >>> 24; }
        int red() { return argb >> 16 & 255; }
        int blue() { return argb & 255; }
    }

    /**
     * Decodes the renderer's private vertex buffer. Each point takes 24 bytes: x and y are floats
     * at offsets 0 and 4, and the red, green, blue and alpha bytes sit at 12 to 15. They are
     * repacked here as ARGB. Only the first count entries are read, and a renderer with no buffer
     * yet gives an empty list.
     */
    static List<Drawn> drawn() {
        ByteBuffer vertices = (ByteBuffer) field(LidarPointRenderer.INSTANCE, "vertices");
        List<Drawn> points = new ArrayList<>();
        // For the third point, at is 48, so x is read at 48, y at 52 and alpha at byte 63.
        for (int i = 0, at = 0; vertices != null && i < (int) field(LidarPointRenderer.INSTANCE, "count"); i++, at += 24)
            points.add(new Drawn(vertices.getFloat(at), vertices.getFloat(at + 4), (vertices.get(at + 15) & 255) << 24
                    | (vertices.get(at + 12) & 255) << 16 | (vertices.get(at + 13) & 255) << 8 | vertices.get(at + 14) & 255));
        return points;
    }

    /** The full-screen black the lidar view draws first, as often as the last frame drew it. */
    static long blackOuts() {
        // Only opaque black fills covering the whole 427 by 240 GUI are counted, so smaller black
        // fills of screens or widgets never pass for the blackout.
        return GuiGraphics.drawn().stream().filter(d -> d.kind() == GuiGraphics.Kind.FILL && d.color() == 0xFF000000
                && d.x1() == 0 && d.y1() == 0 && d.x2() == 427 && d.y2() == 240).count();
    }

    /** The points scans wrote to the map around this test's area. */
    List<LidarMapData.PointSample> mapped() {
        // WorldTest places each test area 4096 blocks beyond the last, so this 40-block box around
        // origin holds only this test's points, although the map storage is shared.
        return LidarVisionClient.MAP_STORAGE.currentData().pointSnapshot().stream()
                .filter(p -> Math.abs(p.x() - origin.getX()) < 40 && Math.abs(p.z() - origin.getZ()) < 40).toList();
    }

    static boolean working() {
        // A non-null scanWork means rays of a sweep scan or focus cone are still waiting to be
        // cast.
        return field(LidarVisionClient.class, "scanWork") != null;
    }

    /**
     * Runs what every frame starts with (RenderFrameEvent.Pre: the scan's 3 ms slice of rays, the sweep's clock)
     * without the drawing between, until done. The sweep runs on the wall clock, so drawn frames, slow under
     * load, would let it end long before its rays are cast.
     */
    static void frameStartsUntil(BooleanSupplier done) {
        // The loop runs at most 3000 rounds. A round with no ray work sleeps 5 ms so the
        // wall-clock sweep can move on, which gives up after about 15 s. Rounds with work run back
        // to back.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            // Posting the event straight to the bus runs the mod's frame-start handlers without
            // rendering, so drawn() still shows the last real frame.
            NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(host.mc.getTimer()));
            if (!working())
                LockSupport.parkNanos(5_000_000);
        }
    }

    /** Presses the scan key; the server's reply starts the scan, whose rays and sweep then run over frames. */
    void scan() {
        // press already ticks once so the key is handled; the tick after it brings the server's
        // reply that starts the sweep.
        press(LidarVisionClient.SCAN_KEY);
        tick(1);
        assertTrue(LidarScanSweep.active());
        // Waiting on both conditions makes every ray cast and every point revealed before the one
        // real frame that follows.
        frameStartsUntil(() -> !working() && !LidarScanSweep.active());
        host.frame();
    }

    /**
     * Builds stone at z + distance, from x -halfWidth to +halfWidth and from y 64 (the air above
     * the grass) upward. For example, wall(8, 3, 4) places 7 by 4 = 28 blocks.
     */
    void wall(int distance, int halfWidth, int height) {
        for (int x = -halfWidth; x <= halfWidth; x++)
            for (int y = 0; y < height; y++)
                set(origin.offset(x, y, distance), Blocks.STONE.defaultBlockState());
    }

    long entityActions() {
        // Counts ENTITY_ACTION game events caused by this player; the toggle tests read them as
        // the activation being heard.
        return level().gameEvents.stream().filter(e -> e.event() == GameEvent.ENTITY_ACTION && e.context().sourceEntity() == player()).count();
    }

    static String overlay() {
        Component message = host.mc.gui.getOverlayMessage();
        // Returns null when no overlay message is set, so tests can assert that nothing was shown.
        return message == null ? null : message.getString();
    }

    void equip(Item lidar) {
        equip(new ItemStack(lidar));
    }

    /** A scan in the test before may still run, and leaves its lidar cooling down for up to 40 ticks. */
    @BeforeEach
    void coolDown() {
        // First any rays and sweep left by the previous test are drained, then ticks run until
        // none of the four tiers is cooling down.
        frameStartsUntil(() -> !working() && !LidarScanSweep.active());
        List<Item> lidars = List.of(LidarVision.LIDAR_SCANNER.get(), LidarVision.LIDAR_SCANNER_IMPROVED.get(),
                LidarVision.LIDAR_SCANNER_ADVANCED.get(), LidarVision.LIDAR_SCANNER_VISION.get());
        while (lidars.stream().anyMatch(player().getCooldowns()::isOnCooldown))
            tick(1);
    }

    /** Keys up and the scan run out, so no work is left for the next test. */
    @AfterEach
    void finishScan() {
        KeyMapping.releaseAll();
        host.mc.setScreen(null);
        frameStartsUntil(() -> !working() && !LidarScanSweep.active());
    }

    @Test
    void toggleKeyTurnsTheViewOnAndOffInCreativeOnly() {
        equip(LidarVision.LIDAR_SCANNER.get());
        player().setGameMode(GameType.CREATIVE);
        long before = entityActions();
        // The first press turns the view off without an event. The second press, after its tick,
        // turns it back on and adds exactly one activation event.
        press(LidarVisionClient.TOGGLE_KEY);
        assertFalse(LidarVisionClient.scannerEnabled);
        assertEquals("Лидар выключен", overlay());
        press(LidarVisionClient.TOGGLE_KEY);
        tick(1);
        assertTrue(LidarVisionClient.scannerEnabled);
        assertEquals("Лидар включён", overlay());
        assertEquals(before + 1, entityActions());

        // In survival the toggle key leaves the view as it was.
        player().setGameMode(GameType.SURVIVAL);
        press(LidarVisionClient.TOGGLE_KEY);
        assertTrue(LidarVisionClient.scannerEnabled);
    }

    @Test
    void activationIsHeardAtMostOnceIn20Ticks() {
        equip(LidarVision.LIDAR_SCANNER.get());
        player().setGameMode(GameType.CREATIVE);
        press(LidarVisionClient.TOGGLE_KEY);
        press(LidarVisionClient.TOGGLE_KEY);
        tick(1);
        long heard = entityActions();
        // Turning the view off and on again within a couple of ticks of the first activation adds
        // no further event.
        press(LidarVisionClient.TOGGLE_KEY);
        press(LidarVisionClient.TOGGLE_KEY);
        tick(1);
        assertTrue(LidarVisionClient.scannerEnabled);
        assertEquals(heard, entityActions());
    }

    @Test
    void sweepScanFindsBlocksOresMobsAndItemsAndRevealsThemTopDown() {
        // The wall is stone from y 64 to 67 at z + 8, and the iron ore replaces its middle block
        // in the second row.
        wall(8, 3, 4);
        set(origin.offset(0, 1, 8), Blocks.IRON_ORE.defaultBlockState());
        SnidderEntity snidder = SnidderContent.SNIDDER.get().create(level());
        snidder.setNoAi(true);
        // The snidder stands still at (2.5, 5.5) from origin in front of the wall, and the emerald
        // lies nearer at (-0.5, 3.5), so rays reach every kind of target.
        snidder.moveTo(origin.getX() + 2.5, origin.getY(), origin.getZ() + 5.5, 0, 0);
        level().addFreshEntity(snidder);
        level().addFreshEntity(new ItemEntity(level(), origin.getX() - 0.5, origin.getY(), origin.getZ() + 3.5, new ItemStack(Items.EMERALD), 0, 0, 0));
        equip(LidarVision.LIDAR_SCANNER.get());
        // Sounds played earlier are skipped, so only sounds from this press are searched for the
        // scan sound.
        int sounds = host.mc.getSoundManager().getPlayed().size();
        press(LidarVisionClient.SCAN_KEY);
        tick(1);
        assertTrue(player().getCooldowns().isOnCooldown(LidarVision.LIDAR_SCANNER.get()));
        List<SoundManager.Played> played = host.mc.getSoundManager().getPlayed();
        assertTrue(played.subList(sounds, played.size()).stream().anyMatch(p -> p.location().getPath().equals("scan")));

        // The rays are cast early in the sweep, their points shown as it passes them from the top of the view down.
        frameStartsUntil(() -> !working());
        host.frame();
        // The sweep edge maps progress onto the 240-pixel height: at progress 0.4 it has reached y
        // 96, so every point drawn then must have y of at most 97, one pixel of slack.
        double progress = LidarScanSweep.progress();
        List<Drawn> early = drawn();
        assertTrue(progress < 1);
        assertTrue(early.stream().allMatch(p -> p.y() <= progress * 240 + 1));
        frameStartsUntil(() -> !LidarScanSweep.active());
        host.frame();
        // Once the sweep is over, points below the earlier edge are drawn as well.
        assertTrue(drawn().stream().anyMatch(p -> p.y() > progress * 240 + 1));

        List<LidarMapData.PointSample> map = mapped();
        // Rays from the player hit the wall's near face, whose z is exactly origin z + 8.
        double wallZ = origin.getZ() + 8;
        // y above 65 keeps to the wall rows above the ore's.
        assertTrue(map.stream().anyMatch(p -> p.type() == ScanPointType.BLOCK && p.z() == wallZ && p.y() > 65));
        assertTrue(map.stream().anyMatch(p -> p.type() == ScanPointType.IRON_ORE && p.z() == wallZ));
        // A BLOCK point must also fall in the ore's column at origin x and in row 65 on that face.
        assertTrue(map.stream().anyMatch(p -> p.type() == ScanPointType.BLOCK && p.z() == wallZ
                && Math.floor(p.x()) == origin.getX() && Math.floor(p.y()) == origin.getY() + 1));
        // The box grows by 0.01 so hits lying on its surface still count despite rounding.
        assertTrue(map.stream().anyMatch(p -> p.type() == ScanPointType.SNIDDER && snidder.getBoundingBox().inflate(0.01).contains(p.x(), p.y(), p.z())));
        assertTrue(map.stream().anyMatch(p -> p.type() == ScanPointType.ITEM && Math.abs(p.z() - (origin.getZ() + 3.5)) < 0.5));
        snidder.discard();
    }

    @Test
    void scanKeyNeedsALidarAndASwapMidScanCancelsTheScan() {
        // With no lidar equipped, the scan key opens the inventory instead and starts no sweep.
        press(LidarVisionClient.SCAN_KEY);
        assertInstanceOf(InventoryScreen.class, host.mc.screen);
        assertFalse(LidarScanSweep.active());
        host.mc.setScreen(null);

        wall(6, 2, 3);
        equip(LidarVision.LIDAR_SCANNER.get());
        press(LidarVisionClient.SCAN_KEY);
        tick(1);
        // After one tick the reply has come and rays are pending.
        assertTrue(working());
        // The next frame finds another lidar equipped: interruptScanSweep drops the work, the sweep is cancelled.
        equip(LidarVision.LIDAR_SCANNER_IMPROVED.get());
        host.frame();
        assertFalse(working());
        assertFalse(LidarScanSweep.active());
        // The cancelled scan wrote nothing to the map, while the full scan after it does.
        assertTrue(mapped().isEmpty());
        scan();
        assertFalse(mapped().isEmpty());
    }

    @Test
    void pointViewDrawsTheScanOverBlackDimmerWithDistance() {
        equip(LidarVision.LIDAR_SCANNER.get());
        scan();
        assertEquals(1, blackOuts());
        List<Drawn> points = drawn();
        assertFalse(points.isEmpty());
        // The flat ground lies below the eye: every point is drawn below the middle, the nearest lowest and brightest.
        assertTrue(points.stream().allMatch(p -> p.y() > 120));
        Comparator<Drawn> byY = Comparator.comparingDouble(Drawn::y);
        // The largest y is the nearest ground, and its red channel is stronger than that of the
        // point with the smallest y.
        assertTrue(points.stream().max(byY).get().red() > points.stream().min(byY).get().red());

        // Entity.turn scales its arguments by 0.15, so 1200 turns the view 180 degrees to face -z,
        // where nothing was scanned.
        local().turn(1200, 0);
        tick(1);
        host.frame();
        assertTrue(drawn().isEmpty());
    }

    @Test
    void oldPointsNearbyStayDrawnAndFarOnesFade() {
        equip(LidarVision.LIDAR_SCANNER.get());
        wall(6, 2, 3);
        scan();
        // After 2000 ticks the near points still draw, but below full alpha and no lower than 8.
        tick(2000);
        host.frame();
        List<Drawn> near = drawn();
        assertFalse(near.isEmpty());
        int nearAlpha = near.stream().mapToInt(Drawn::alpha).max().getAsInt();
        assertTrue(nearAlpha < 255 && nearAlpha >= 8, "alpha " + nearAlpha);

        // At z - 44.5 the wall is about 50.5 blocks away, and the same points draw fainter than
        // from up close.
        player().moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() - 44.5);
        tick(1);
        host.frame();
        List<Drawn> far = drawn();
        assertFalse(far.isEmpty());
        assertTrue(far.stream().mapToInt(Drawn::alpha).max().getAsInt() < nearAlpha);
    }

    @Test
    void tallGrassInFrontOfStoneCatchesScanPoints() {
        wall(6, 2, 3);
        // Tall grass stands at z + 4, two blocks in front of the stone, across the wall's width.
        for (int x = -2; x <= 2; x++)
            set(origin.offset(x, 0, 4), Blocks.TALL_GRASS.defaultBlockState());
        equip(LidarVision.LIDAR_SCANNER.get());
        scan();
        // Requiring y above 64, the ground's top, rules out ground hits in that row and leaves
        // hits on the plant, identified by their colour.
        assertTrue(mapped().stream().anyMatch(p -> BlockPos.containing(p.x(), p.y(), p.z()).getZ() == origin.getZ() + 4
                && p.y() > origin.getY() && p.color() == 0xFF64AF62));
    }

    @Test
    void focusScanCastsAConeWhoseHitsShowAtOnce() {
        wall(6, 6, 5);
        equip(LidarVision.LIDAR_SCANNER.get());
        // Holding the focus key, rather than clicking it, starts a cone. After two ticks rays are
        // pending, yet no sweep runs.
        hold(LidarVisionClient.FOCUS_KEY, true);
        tick(2);
        assertTrue(working());
        assertFalse(LidarScanSweep.active());
        frameStartsUntil(() -> !working());
        host.frame();
        // With no sweep, hits are drawn as soon as their rays are cast.
        assertFalse(drawn().isEmpty());
        List<LidarMapData.PointSample> map = mapped();
        assertFalse(map.isEmpty());
        // The wall spans x from origin -6 to +7, centred at +0.5. Hits all on the z + 6 face and
        // within 4.4 of that centre show the cone stays inside the wall and never reaches its
        // edges or the ground.
        assertTrue(map.stream().allMatch(p -> p.z() == origin.getZ() + 6 && Math.abs(p.x() - origin.getX() - 0.5) < 4.4), map.toString());
        assertTrue(host.mc.getSoundManager().getPlayed().stream().anyMatch(p -> p.sound() instanceof FocusedScanSound));
        int first = map.size();
        // Six more ticks with the key held bring further cones, and the map grows.
        tick(6);
        frameStartsUntil(() -> !working());
        assertTrue(mapped().size() > first);
    }

    @Test
    void focusReplyAfterTheKeyIsReleasedIsIgnored() {
        wall(6, 6, 5);
        equip(LidarVision.LIDAR_SCANNER.get());
        hold(LidarVisionClient.FOCUS_KEY, true);
        tick(1);
        // The key is released in the tick before the reply is handled, so the reply starts no work
        // and nothing is mapped.
        hold(LidarVisionClient.FOCUS_KEY, false);
        tick(1);
        assertFalse(working());
        frameStartsUntil(() -> !working());
        assertTrue(mapped().isEmpty());
    }

    @Test
    void holdingFocusBoostsThenBreaksTheScannerEvenAcrossDeath() {
        equip(LidarVision.LIDAR_SCANNER.get());
        hold(LidarVisionClient.FOCUS_KEY, true);
        try {
            // After 50 ticks held, the scanner is boosted and heating; 55 more ticks, 105 in all,
            // break it.
            tick(50);
            assertTrue(LidarOverloadClient.boosted());
            assertTrue(LidarOverloadClient.heat() > 0);
            tick(55);
            assertTrue(LidarOverloadClient.broken());
            hold(LidarVisionClient.FOCUS_KEY, false);
            host.frame();
            // A broken scanner's scan key starts no sweep.
            press(LidarVisionClient.SCAN_KEY);
            tick(1);
            assertFalse(LidarScanSweep.active());

            // The broken state is read on the server player after death and respawn.
            player().kill();
            tick(1);
            host.respawn();
            assertTrue(LidarOverload.broken(player()));
        } finally {
            // Mended at once, so the next tests find a working scanner.
            player().getPersistentData().putLong("SonarisOverloadUntil", 0);
            // These ticks let the client catch up, which the assertion after the block checks.
            tick(5);
        }
        assertFalse(LidarOverloadClient.broken());
    }

    @Test
    void swappingTheLidarRestartsTheOverloadHold() {
        equip(LidarVision.LIDAR_SCANNER.get());
        hold(LidarVisionClient.FOCUS_KEY, true);
        // The swap comes after 30 ticks. 35 more make 65 held in all, past the 50 that boosted
        // before, yet there is no boost, so the hold counts from the swap. 30 more, 65 since the
        // swap, bring it.
        tick(30);
        equip(LidarVision.LIDAR_SCANNER_IMPROVED.get());
        tick(35);
        assertFalse(LidarOverloadClient.boosted());
        tick(30);
        assertTrue(LidarOverloadClient.boosted());
    }

    @Test
    void colourKeySwitchesTheAdvancedScannerToMonochrome() {
        equip(LidarVision.LIDAR_SCANNER_ADVANCED.get());
        scan();
        // Distance colours run from blue near to red far.
        assertTrue(drawn().stream().anyMatch(p -> p.red() > p.blue()));
        press(LidarStatusHud.MODE_KEY);
        assertFalse(LidarStatusHud.distanceColor());
        assertEquals("Reading: monochrome", overlay());
        // A fresh frame is needed before drawn() shows the monochrome points.
        host.frame();
        assertTrue(drawn().stream().noneMatch(p -> p.red() > p.blue()));
        press(LidarStatusHud.MODE_KEY);
        assertTrue(LidarStatusHud.distanceColor());
    }

    @Test
    void colourKeyIsSwallowedByLowerTiers() {
        equip(LidarVision.LIDAR_SCANNER_IMPROVED.get());
        // On the improved tier the key changes nothing and shows no message, and the distance
        // setting is still on after moving up to advanced.
        press(LidarStatusHud.MODE_KEY);
        equip(LidarVision.LIDAR_SCANNER_ADVANCED.get());
        tick(1);
        assertTrue(LidarStatusHud.distanceColor());
        assertNull(overlay());
    }

    @Test
    void openScreenHasTheLidarViewBehindIt() {
        host.mc.setScreen(new PauseScreen());
        host.frame();
        // With a screen open, the full-screen black is drawn twice in the frame and the backdrop
        // holds a render target. The frame after the screen closes releases it.
        assertEquals(2, blackOuts());
        assertNotNull(field(LidarScreenBackdrop.class, "source"));
        host.mc.setScreen(null);
        host.frame();
        assertNull(field(LidarScreenBackdrop.class, "source"));
    }

    @Test
    void mapScreenHasNoBackdrop() {
        equip(LidarVision.LIDAR_SCANNER.get());
        press(LidarVisionClient.MAP_KEY);
        assertInstanceOf(LidarMapScreen.class, host.mc.screen);
        host.frame();
        // The map screen shows only the view's own blackout and keeps no backdrop target.
        assertEquals(1, blackOuts());
        assertNull(field(LidarScreenBackdrop.class, "source"));
    }

    @Test
    void visionTierShowsTheWorldAsAnOutline() {
        equip(LidarVision.LIDAR_SCANNER_VISION.get());
        host.frame();
        // The vision tier draws no blackout and renders the world into an enabled outline target.
        assertEquals(0, blackOuts());
        assertNotNull(field(LidarWorldOutline.class, "outlineTarget"));
        assertFalse((boolean) field(LidarWorldOutline.class, "disabled"));
    }

    @Test
    void otherTiersBlackOutTheWorld() {
        equip(LidarVision.LIDAR_SCANNER_ADVANCED.get());
        host.frame();
        assertEquals(1, blackOuts());
        // Other tiers black out once and hold no outline target.
        assertNull(field(LidarWorldOutline.class, "outlineTarget"));
    }

    @Test
    void handIsDrawnAsAContour() {
        host.frame();
        // The hand is captured into its own target.
        assertTrue((boolean) field(LidarHandOutline.class, "captured"));
        assertNotNull(field(LidarHandOutline.class, "target"));
    }

    @Test
    void handStaysVanillaBehindAScreen() {
        host.mc.setScreen(new PauseScreen());
        host.frame();
        // Behind a screen the hand is not captured.
        assertFalse((boolean) field(LidarHandOutline.class, "captured"));
    }

    @Test
    void inventoryKeyOpensTheInventoryWhichTheScanKeyLeavesShut() {
        press(LidarVisionClient.INVENTORY_KEY);
        assertInstanceOf(InventoryScreen.class, host.mc.screen);
        host.mc.setScreen(null);
        equip(LidarVision.LIDAR_SCANNER.get());
        // With a lidar equipped, the scan key starts a sweep and leaves the screen shut.
        press(LidarVisionClient.SCAN_KEY);
        tick(1);
        assertNull(host.mc.screen);
        assertTrue(LidarScanSweep.active());
    }

    @Test
    void inventoryKeyIsIgnoredWhileAScreenIsOpen() {
        host.mc.setScreen(new PauseScreen());
        press(LidarVisionClient.INVENTORY_KEY);
        assertInstanceOf(PauseScreen.class, host.mc.screen);
    }
}
