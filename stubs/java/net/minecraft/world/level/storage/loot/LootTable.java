// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable; see README.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

// Pools rolled in order; NeoForge lets LootTableLoadEvent listeners add named pools.
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) {
        this.pools = new ArrayList<>(pools);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public LootPool getPool(String name) {
        for (LootPool pool : pools) if (name.equals(pool.getName())) return pool;
        return null;
    }

    public void addPool(LootPool pool) {
        // The NeoForge table also throws here once it has been frozen, but this one keeps no
        // frozen state.
        if (pool.getName() != null && getPool(pool.getName()) != null) throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        pools.add(pool);
    }

    public List<LootPool> pools() {
        return pools;
    }

    // Stand-in entry point: one roll of the whole table.
    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> items = new ArrayList<>();
        LootContext context = new LootContext(random);
        for (LootPool pool : pools) pool.addRandomItems(items::add, context);
        return items;
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public LootTable build() {
            return new LootTable(pools);
        }
    }
}
