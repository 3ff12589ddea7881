// Stand-in for Minecraft's net.minecraft.server.ReloadableServerRegistries; see README.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;

public class ReloadableServerRegistries {
    /** The server's loot tables, loaded once when it starts. */
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        /** Loads each vanilla table (the stand-in's are empty) and lets the mods change it, as NeoForge does. */
        Holder() {
            for (ResourceKey<LootTable> key : BuiltInLootTables.all()) {
                LootTableLoadEvent event = NeoForge.EVENT_BUS.post(new LootTableLoadEvent(key.location(), LootTable.lootTable().build()));
                lootTables.put(key, event.isCanceled() ? LootTable.EMPTY : event.getTable());
            }
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
