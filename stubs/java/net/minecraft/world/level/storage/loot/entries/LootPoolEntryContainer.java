// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer; see README.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

// One weighted choice of a pool, with its own conditions.
public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> conditions;
    private final int weight;

    protected LootPoolEntryContainer(List<LootItemCondition> conditions, int weight) {
        this.conditions = conditions;
        this.weight = weight;
    }

    public int weight() {
        return weight;
    }

    public boolean canRun(LootContext context) {
        for (LootItemCondition condition : conditions) if (!condition.test(context)) return false;
        return true;
    }

    public abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    public abstract static class Builder<T extends Builder<T>> {
        protected final List<LootItemCondition> conditions = new ArrayList<>();
        /**
         * Nothing here sets a weight or adds conditions, so entries keep weight 1 and no
         * conditions, while the game's builders have setWeight and when.
         */
        protected int weight = 1;

        public abstract LootPoolEntryContainer build();
    }
}
