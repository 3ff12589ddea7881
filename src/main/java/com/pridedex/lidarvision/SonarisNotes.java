/*
 * Loads eight lore notes from a bundled JSON resource and hands them out as named writable books
 * in two ways: extra loot pools on selected vanilla chest tables, and cartographer and cleric
 * trades. load runs once during class initialization and turns each entry's text into book pages
 * with paginate. A missing resource, a malformed entry or a count other than eight throws at that
 * point, and the class fails to initialize. book, forChest and trades address notes by 1-based
 * ids, so id 1 is the first array entry.
 */
package com.pridedex.lidarvision;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

final class SonarisNotes {
    /**
     * Holds the title of one note and its content, already split into pages.
     */
    record Note(String title, WritableBookContent content) {}

    static final List<Note> NOTES = load();

    private SonarisNotes() {}

    private static List<Note> load() {
        // The resource is read from the classpath as UTF-8 and must be a JSON array of objects,
        // each with string fields title and text.
        try (InputStream stream = SonarisNotes.class.getResourceAsStream("/data/lidarvision/lore/notes.json")) {
            if (stream == null) {
                throw new IllegalStateException("Missing SONARIS notes");
            }
            ArrayList<Note> notes = new ArrayList<>();
            for (JsonElement value : JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject json = value.getAsJsonObject();
                notes.add(new Note(json.get("title").getAsString(), paginate(json.get("text").getAsString())));
            }
            // The id tables below use ids 1 to 8, so the count is checked here rather than failing
            // later at lookup.
            if (notes.size() != 8) {
                throw new IllegalStateException("Expected eight SONARIS notes");
            }
            return List.copyOf(notes);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Wraps text into lines of at most 15 characters and pages of 13 lines. */
    static WritableBookContent paginate(String text) {
        ArrayList<String> lines = new ArrayList<>();
        // Each line break starts a new line, and the -1 limit keeps trailing empty paragraphs as
        // blank lines.
        for (String paragraph : text.split("\\R", -1)) {
            String rest = paragraph;
            while (rest.length() > 15) {
                // The line breaks at the last space at or before index 15: for "the quick brown
                // fox" the space at 15 gives the line "the quick brown", and "fox" remains once
                // the leading space is stripped.
                int cut = rest.lastIndexOf(' ', 15);
                // When no usable space exists (none found, or only one at index 0), the line is
                // cut hard at 15 characters.
                if (cut < 1) {
                    cut = 15;
                }
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(rest);
        }
        ArrayList<Filterable<String>> pages = new ArrayList<>();
        // Lines are grouped 13 to a page, so 27 lines give pages of 13, 13 and 1 lines.
        for (int i = 0; i < lines.size(); i += 13) {
            pages.add(Filterable.passThrough(String.join("\n", lines.subList(i, Math.min(i + 13, lines.size())))));
        }
        // Text that needs more than 100 pages is rejected.
        if (pages.size() > 100) {
            throw new IllegalStateException("Lore book too long");
        }
        return new WritableBookContent(List.copyOf(pages));
    }

    static ItemStack book(int id) {
        // The id is 1-based, and any id outside 1 to 8 makes List.get throw.
        Note note = NOTES.get(id - 1);
        ItemStack book = new ItemStack(Items.WRITABLE_BOOK);
        book.set(DataComponents.CUSTOM_NAME, Component.literal("SONARIS: " + note.title()));
        book.set(DataComponents.WRITABLE_BOOK_CONTENT, note.content());
        return book;
    }

    /**
     * Maps a vanilla loot table path to the note ids that may appear there; any other path gets an
     * empty array, and loot then leaves the table unchanged.
     */
    static int[] forChest(String path) {
        return switch (path) {
            case "chests/abandoned_mineshaft" -> new int[]{1, 2, 7};
            case "chests/stronghold_library" -> new int[]{4, 5, 7, 8};
            case "chests/village/village_plains_house", "chests/village/village_desert_house",
                    "chests/village/village_savanna_house", "chests/village/village_snowy_house",
                    "chests/village/village_taiga_house" -> new int[]{3};
            case "chests/igloo_chest" -> new int[]{3};
            case "chests/ancient_city", "chests/ancient_city_ice_box" -> new int[]{2, 4, 8};
            case "chests/pillager_outpost", "chests/shipwreck_map", "chests/ruined_portal" -> new int[]{6};
            case "chests/simple_dungeon" -> new int[]{5, 8};
            default -> new int[0];
        };
    }

    static void loot(LootTableLoadEvent event) {
        // Only vanilla tables are considered, so a modded table with a matching path is not
        // touched.
        if (!event.getName().getNamespace().equals("minecraft")) {
            return;
        }
        int[] ids = forChest(event.getName().getPath());
        // Checking for the named pool keeps a second notes pool from being added if the same table
        // is processed again.
        if (ids.length == 0 || event.getTable().getPool("lidarvision:field_notes") != null) {
            return;
        }
        // A single roll behind a 20% chance means a matching chest holds at most one note, picked
        // evenly among the listed ids because every entry keeps the default weight.
        var pool = LootPool.lootPool().name("lidarvision:field_notes")
                .setRolls(ConstantValue.exactly(1.0F))
                .when(LootItemRandomChanceCondition.randomChance(0.20F));
        for (int id : ids) {
            ItemStack book = book(id);
            // Each entry copies its name and content from a book built by book, so chest books
            // match traded ones.
            pool.add(LootItem.lootTableItem(Items.WRITABLE_BOOK)
                    .apply(SetComponentsFunction.setComponent(
                            DataComponents.CUSTOM_NAME, book.get(DataComponents.CUSTOM_NAME)))
                    .apply(SetComponentsFunction.setComponent(
                            DataComponents.WRITABLE_BOOK_CONTENT, book.get(DataComponents.WRITABLE_BOOK_CONTENT))));
        }
        event.getTable().addPool(pool.build());
    }

    static void trades(VillagerTradesEvent event) {
        int[] ids;
        if (event.getType() == VillagerProfession.CARTOGRAPHER) {
            ids = new int[]{1, 6, 7};
        } else if (event.getType() == VillagerProfession.CLERIC) {
            ids = new int[]{2, 3, 4, 5, 8};
        } else {
            return;
        }
        // One offer is added to each of trade levels 2 and 4. The book and its price of 6 to 10
        // emeralds are drawn when a villager receives the offer, which allows 3 uses, gives 5
        // experience and uses a 0.05 price multiplier.
        for (int tier : new int[]{2, 4}) {
            event.getTrades().get(tier).add((villager, random) -> new MerchantOffer(
                    new ItemCost(Items.EMERALD, 6 + random.nextInt(5)),
                    book(ids[random.nextInt(ids.length)]), 3, 5, 0.05F));
        }
    }
}
