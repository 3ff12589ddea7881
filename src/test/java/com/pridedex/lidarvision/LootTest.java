/*
 * Rolls the server's loaded loot tables many times with fixed seeds to check how often the mod's
 * scanner and note books appear. It also builds villager offers from `VillagerTrades.TRADES` to
 * check which professions and levels sell notes. Posting `LootTableLoadEvent` and
 * `VillagerTradesEvent` by hand checks that the handlers add nothing twice, and nothing to tables
 * or professions they do not cover. `notes` identifies a book by comparing it, components
 * included, with `SonarisNotes.book(id)` for ids 1 to 8.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

import org.junit.jupiter.api.Test;

/** Loot and trades: the tables the server loaded at start, rolled with seeded randomness. */
class LootTest extends WorldTest {
    static LootTable table(ResourceKey<LootTable> key) {
        // Looks up the table the running server loaded, so it includes anything the mod's load
        // handler added.
        return host.server.reloadableRegistries().getLootTable(key);
    }

    static List<ItemStack> roll(ResourceKey<LootTable> key) {
        // A fixed seed makes every call draw the same sequence, so the counts below do not vary
        // between runs.
        RandomSource random = RandomSource.create(7);
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < 2000; i++)
            items.addAll(table(key).getRandomItems(random));
        return items;
    }

    /** The notes among the stacks (by id), each book named and written as its note. */
    static Set<Integer> notes(List<ItemStack> items) {
        return items.stream().filter(s -> s.is(Items.WRITABLE_BOOK)).map(s -> IntStream.rangeClosed(1, 8)
                .filter(id -> ItemStack.isSameItemSameComponents(s, SonarisNotes.book(id))).findFirst().orElseThrow()).collect(Collectors.toSet());
    }

    @Test
    void j54AncientCityChestsHoldTheAdvancedScannerFifteenPercent() {
        for (ResourceKey<LootTable> key : List.of(BuiltInLootTables.ANCIENT_CITY, BuiltInLootTables.ANCIENT_CITY_ICE_BOX)) {
            long scanners = roll(key).stream().filter(s -> s.is(LidarVision.LIDAR_SCANNER_ADVANCED.get())).count();
            // Over 2000 rolls, 15% is 300 scanners. The window of 240 to 360 allows for random
            // spread around that number.
            assertTrue(scanners > 240 && scanners < 360, key + ": " + scanners);
        }
        // Tables the mod does not list must never yield the advanced scanner.
        assertTrue(roll(BuiltInLootTables.SIMPLE_DUNGEON).stream().noneMatch(s -> s.is(LidarVision.LIDAR_SCANNER_ADVANCED.get())));
    }

    @Test
    void j54TableLoadedAgainKeepsOneScannerPool() {
        LootTable city = table(BuiltInLootTables.ANCIENT_CITY);
        int pools = city.pools().size();
        // Posting the load event again for an already loaded table must not add a second scanner
        // pool.
        NeoForge.EVENT_BUS.post(new LootTableLoadEvent(BuiltInLootTables.ANCIENT_CITY.location(), city));
        assertEquals(pools, city.pools().size());
    }

    @Test
    void j55ListedChestsHoldTheirNotesOneRollInFive() {
        List<ItemStack> loot = roll(BuiltInLootTables.STRONGHOLD_LIBRARY);
        assertEquals(Set.of(4, 5, 7, 8), notes(loot));
        long books = loot.stream().filter(s -> s.is(Items.WRITABLE_BOOK)).count();
        // One roll in five over 2000 rolls is 400 books, checked within 320 to 480.
        assertTrue(books > 320 && books < 480, "books " + books);
        assertEquals(Set.of(2, 4, 8), notes(roll(BuiltInLootTables.ANCIENT_CITY)));
        assertEquals(Set.of(3), notes(roll(BuiltInLootTables.VILLAGE_TAIGA_HOUSE)));
    }

    @Test
    void j55UnlistedAndModdedTablesGetNoNotes() {
        // An unlisted vanilla table has no pool with the mod's field-notes name.
        assertNull(table(BuiltInLootTables.DESERT_PYRAMID).getPool("lidarvision:field_notes"));
        LootTable modded = LootTable.lootTable().build();
        // A table in another namespace, even with a vanilla-looking path, gets no notes pool.
        NeoForge.EVENT_BUS.post(new LootTableLoadEvent(ResourceLocation.fromNamespaceAndPath("other", "chests/simple_dungeon"), modded));
        assertNull(modded.getPool("lidarvision:field_notes"));
    }

    /** 200 offers from each of the profession's listings at that level. */
    static List<MerchantOffer> offers(VillagerProfession profession, int level) {
        RandomSource random = RandomSource.create(3);
        // Each listing at that level is asked for 200 offers from one seeded source. A null trader
        // entity is passed in.
        return Arrays.stream(VillagerTrades.TRADES.get(profession).get(level))
                .flatMap(listing -> IntStream.range(0, 200).mapToObj(i -> listing.getOffer(null, random))).toList();
    }

    @Test
    void j56CartographersAndClericsSellNotesAtLevelsTwoAndFour() {
        for (int level = 1; level <= 5; level++) {
            List<MerchantOffer> maps = offers(VillagerProfession.CARTOGRAPHER, level);
            // Only levels 2 and 4 hold cartographer listings here, exactly one each, so 200
            // offers, while the other levels hold none.
            assertEquals(level == 2 || level == 4 ? 200 : 0, maps.size());
            assertEquals(maps.isEmpty() ? Set.of() : Set.of(1, 6, 7), notes(maps.stream().map(MerchantOffer::getResult).toList()));
            assertEquals(maps.isEmpty() ? Set.of() : Set.of(2, 3, 4, 5, 8),
                    notes(offers(VillagerProfession.CLERIC, level).stream().map(MerchantOffer::getResult).toList()));
            // Each cartographer offer costs emeralds, and across the 200 offers every count from 6
            // to 10 shows up.
            assertEquals(maps.isEmpty() ? Set.of() : Set.of(6, 7, 8, 9, 10), maps.stream().map(o -> {
                assertEquals(Items.EMERALD, o.getCostA().getItem());
                return o.getCostA().getCount();
            }).collect(Collectors.toSet()));
        }
    }

    @Test
    void j56OtherProfessionsSellNoNotes() {
        // A fresh trade map with an empty list for each level 1 to 5, so anything the handler adds
        // for a farmer would be noticed.
        Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
        for (int level = 1; level <= 5; level++)
            trades.put(level, new ArrayList<>());
        NeoForge.EVENT_BUS.post(new VillagerTradesEvent(trades, new VillagerProfession("farmer")));
        trades.values().forEach(list -> assertTrue(list.isEmpty()));
    }
}
