/*
 * Checks mod startup: `host.start` records which mod classes it built and which it skipped, and
 * the mod's entity, block, items and spawn egg land in the registries and in the expected creative
 * tabs.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class LidarVisionTest extends WorldTest {
    private static List<Item> tab(ResourceKey<CreativeModeTab> key) {
        // Maps a tab's display stacks to their items, keeping their order, so tests can check
        // membership and order.
        return BuiltInRegistries.CREATIVE_MODE_TAB.get(key).getDisplayItems().stream().map(ItemStack::getItem).toList();
    }

    @Test
    void startConstructsBothModClassesWithRealBuses() {
        // The skipped list is used as the failure message, so a failure shows what was skipped.
        assertTrue(host.start.skipped.isEmpty(), host.start.skipped.toString());
        // Both mod classes must be constructed for the mod id, the common one before the client
        // one.
        assertEquals(List.of(LidarVision.class, LidarVisionClient.class),
                host.start.constructed.get(LidarVision.MOD_ID).stream().map(Object::getClass).toList());
    }

    @Test
    void startRegistersTheModsContentAndCreativeTabs() {
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("lidarvision", "snidder")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("lidarvision", "pulsing_lichen_heart")));
        assertTrue(tab(CreativeModeTabs.TOOLS_AND_UTILITIES).containsAll(List.of(LidarVision.LIDAR_SCANNER.get(),
                LidarVision.LIDAR_SCANNER_VISION.get(), LidarVision.ANOMALY_TRACKER.get(), DecoyContent.ITEM.get())));
        assertTrue(tab(CreativeModeTabs.SPAWN_EGGS).contains(ScanWraithContent.EGG.get()));
        // Only the mod's own items in the building blocks tab are kept, and they must be exactly
        // heart then lichen, in that order.
        assertEquals(List.of(BedLichenEvent.HEART_ITEM.get(), BedLichenEvent.LICHEN_ITEM.get()),
                tab(CreativeModeTabs.BUILDING_BLOCKS).stream().filter(i -> BuiltInRegistries.ITEM.getKey(i).getNamespace().equals("lidarvision")).toList());
        assertTrue(tab(CreativeModeTabs.COMBAT).contains(EchoArrowContent.ITEM.get()));
    }
}
