/*
 * Tests the anomaly tracker item by adding structure starts near the origin, putting the tracker
 * in hotbar slot 0, and checking the states it sends, its wear, its clicking sound and the dial
 * drawn beside the hotbar. Before each test the receiver is swapped for one that records every
 * state and still forwards it to the HUD. After each test the inventory is emptied, the default
 * receiver returns and only the starts this test placed are removed.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AnomalyTrackerTest extends WorldTest {
    /**
     * Every state in send order; tests compare the whole list, so a repeated send fails them.
     */
    private final List<AnomalyTrackerItem.TrackerState> sent = new ArrayList<>();
    /**
     * Lets restore remove only the starts this test added.
     */
    private final List<StructureStart> placed = new ArrayList<>();

    @BeforeEach
    void listen() {
        // Forwarding keeps the HUD dial drawn, which the dial checks need.
        AnomalyTrackerItem.setClientReceiver(state -> {
            sent.add(state);
            AnomalyTrackerHud.receive(state);
        });
    }

    @AfterEach
    void restore() {
        player().getInventory().clearContent();
        // These ticks let the item react to the empty hand while the recording receiver is still
        // installed.
        tick(2);
        AnomalyTrackerItem.setClientReceiver(AnomalyTrackerHud::receive);
        level().structureStarts.removeAll(placed);
    }

    /** Places a structure whose start chunk is dx, dz chunks from the origin's. */
    private StructureStart place(ResourceKey<Structure> key, int dx, int dz) {
        // Integer division toward zero: origin x 40 gives chunk 2, so dx 2 puts the start in chunk
        // 4, blocks 64 to 79.
        ChunkPos chunk = new ChunkPos(origin.getX() / 16 + dx, origin.getZ() / 16 + dz);
        StructureStart start = new StructureStart(level().registryAccess().registryOrThrow(Registries.STRUCTURE).get(key),
                chunk, new BoundingBox(chunk.getMinBlockX(), -20, chunk.getMinBlockZ(), chunk.getMinBlockX() + 40, 10, chunk.getMinBlockZ() + 40));
        level().structureStarts.add(start);
        placed.add(start);
        return start;
    }

    private void holdTracker() {
        player().getInventory().setItem(0, new ItemStack(LidarVision.ANOMALY_TRACKER.get()));
        player().getInventory().selected = 0;
        tick(2);
    }

    /** The needle's dots: drawn around the dial's centre beside the hotbar. */
    private List<GuiGraphics.Draw> dial() {
        host.frame();
        // The dial centre is 104 pixels right of the screen centre and 49 above the bottom; fills
        // within 10 pixels on both axes count as needle dots.
        int cx = host.mc.getWindow().getGuiScaledWidth() / 2 + 104, cy = host.mc.getWindow().getGuiScaledHeight() - 49;
        return GuiGraphics.drawn().stream().filter(d -> d.kind() == GuiGraphics.Kind.FILL
                && Math.abs(d.x1() - cx) <= 10 && Math.abs(d.y1() - cy) <= 10).toList();
    }

    private long clicks() {
        // A running total over all played sounds; tests compare it before and after.
        return host.mc.getSoundManager().getPlayed().stream().filter(p -> p.location().equals(SoundEvents.SCULK_CLICKING.getLocation())).count();
    }

    @Test
    void j28TrackerFindsNearestStructureOfItsTagAndWears() {
        place(BuiltinStructures.FORTRESS, 2, 0);
        // The fortress is nearest at 2 chunks, yet the expected target is the city 6 chunks south,
        // so the fortress must be passed over.
        StructureStart city = place(BuiltinStructures.ANCIENT_CITY, 0, 6);
        place(BuiltinStructures.STRONGHOLD, 9, 0);
        holdTracker();
        assertEquals(List.of(new AnomalyTrackerItem.TrackerState(true, true, city.getChunkPos().getMiddleBlockX(),
                city.getChunkPos().getMiddleBlockZ())), sent);
        // After 100 ticks the item has one point of damage and the unchanged state was not sent
        // again.
        tick(100);
        assertEquals(1, player().getMainHandItem().getDamageValue());
        assertEquals(1, sent.size());
    }

    @Test
    void j28BeyondRangeFindsNothingAndPuttingItAwaySendsOffOnce() {
        // The start lies 12 chunks out on both axes, about 17 chunks diagonally; the expected
        // state has its second flag false and zero coordinates.
        place(BuiltinStructures.STRONGHOLD, 12, 12);
        holdTracker();
        assertEquals(List.of(new AnomalyTrackerItem.TrackerState(true, false, 0, 0)), sent);
        player().getInventory().setItem(0, ItemStack.EMPTY);
        tick(5);
        // Emptying the slot sends OFF once, and five ticks later nothing else has been sent.
        assertEquals(AnomalyTrackerItem.TrackerState.OFF, sent.get(1));
        assertEquals(2, sent.size());
    }

    @Test
    void j29NeedlePointsTrueAndClicksWhenFacingTheTarget() {
        // Four chunks south of the origin, so the default yaw of 0 already faces it.
        place(BuiltinStructures.TRIAL_CHAMBERS, 0, 4);
        long before = clicks();
        holdTracker();
        // Holding the tracker while facing the target clicks once at once and again within the
        // next 19 ticks.
        assertEquals(before + 1, clicks());
        tick(19);
        assertEquals(before + 2, clicks());
        // A pure white dot marks the needle lit while aimed at the target.
        assertTrue(dial().stream().anyMatch(d -> d.color() == 0xFFFFFFFF));
    }

    @Test
    void j29TurnedAwayIsDullAndSilentAndPutAwayHidesTheDial() {
        place(BuiltinStructures.TRIAL_CHAMBERS, 0, 4);
        holdTracker();
        // Yaw 90 faces west, a quarter turn away from the target to the south.
        local().setYRot(90.0F);
        long before = clicks();
        tick(30);
        assertEquals(before, clicks());
        assertFalse(dial().stream().anyMatch(d -> d.color() == 0xFFFFFFFF));
        player().getInventory().setItem(0, ItemStack.EMPTY);
        tick(2);
        // Once the tracker is put away no fill is drawn near the dial centre.
        assertTrue(dial().isEmpty());
    }
}
