/*
 * Checks the mod's data as the test host loaded it. It covers the shader list in its order and
 * whether every shader linked. It also checks the eight SONARIS note books, that the player's
 * steps fall under the snidder_hears tag, and that the biome modifiers give the spawners of four
 * monsters without load problems.
 */
package com.pridedex.lidarvision;

import host.DataLoader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gameevent.GameEvent;

import org.junit.jupiter.api.Test;

/**
 * The mod's data the jobs read: the SONARIS notes, its shaders, the Snidder's hearing tag and the biome modifiers
 * that let the monsters spawn naturally (its language file: EquipmentTest's slot hint shows the translated tooltip).
 */
class ResourcesTest extends WorldTest {
    @Test
    void everyShaderLinksInTheStart() {
        // The list is compared in order, with the "lidarvision:" namespace stripped from each
        // shader name.
        assertEquals(List.of("hand_outline", "screen_backdrop", "world_outline", "world_outline_smooth", "map_points",
                "map_post", "lidar_points"), host.start.shaders.stream().map(s -> s.getName().replace("lidarvision:", "")).toList());
        assertTrue(host.start.shaders.stream().allMatch(ShaderInstance::isLinked));
    }

    @Test
    void notesLoadAsEightNamedBooks() {
        // Eight distinct titles means no two notes share a name.
        assertEquals(8, SonarisNotes.NOTES.stream().map(SonarisNotes.Note::title).distinct().count());
        for (int id = 1; id <= 8; id++) {
            ItemStack book = SonarisNotes.book(id);
            // Book id n takes note n - 1 from NOTES; each book must be named "SONARIS: " plus that
            // title and have at least one page.
            assertEquals("SONARIS: " + SonarisNotes.NOTES.get(id - 1).title(), book.get(DataComponents.CUSTOM_NAME).getString());
            assertFalse(book.get(DataComponents.WRITABLE_BOOK_CONTENT).pages().isEmpty());
        }
    }

    @Test
    void snidderHearsThePlayersStep() {
        // Marks the game event count so only events from the moves below are checked.
        int before = level().gameEvents.size();
        for (int i = 0; i < 10; i++) {
            // Ten moves of 0.3 blocks along z, one per tick, walk the player 3 blocks so that step
            // events are posted.
            local().setPos(local().getX(), local().getY(), local().getZ() + 0.3);
            tick(1);
        }
        List<ServerLevel.PostedGameEvent> steps = level().gameEvents.subList(before, level().gameEvents.size()).stream()
                .filter(e -> e.context().sourceEntity() == player()).toList();
        assertFalse(steps.isEmpty());
        TagKey<GameEvent> heard = TagKey.create(Registries.GAME_EVENT, ResourceLocation.fromNamespaceAndPath("lidarvision", "snidder_hears"));
        // Every event the player caused, not just one of them, must be in the tag.
        assertTrue(steps.stream().allMatch(e -> e.event().is(heard)), steps.toString());
    }

    @Test
    void biomeModifiersAddTheFourMonstersWithSpawnPlacements() {
        // Exactly four spawners; the set below checks their types regardless of order.
        assertEquals(4, host.data.spawners.size());
        assertEquals(Set.of(ScanWraithContent.SCAN_WRAITH.get(), SnidderContent.SNIDDER.get(), EchoEaterContent.ECHO_EATER.get(),
                EchoMimicContent.ECHO_MIMIC.get()), host.data.spawners.stream().map(DataLoader.Spawner::type).collect(Collectors.toSet()));
        // Any load problem starting with "biome modifier" fails the test, and the problem list is
        // shown in the message.
        assertTrue(host.data.problems.stream().noneMatch(p -> p.startsWith("biome modifier")), host.data.problems.toString());
    }
}
