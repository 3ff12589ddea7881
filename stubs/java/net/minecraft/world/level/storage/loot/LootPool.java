// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootPool; see README.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

// If every condition passes, rolls `rolls` times; each roll picks one entry by weight.
public class LootPool {
    private final String name;
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final NumberProvider rolls;

    private LootPool(String name, List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, NumberProvider rolls) {
        this.name = name;
        this.entries = entries;
        this.conditions = conditions;
        this.rolls = rolls;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public List<LootPoolEntryContainer> entries() {
        return entries;
    }

    /**
     * There are no bonus rolls from luck and no pool-level item functions here, while the game
     * adds floor(bonusRolls × luck) to the roll count and applies pool functions to each stack.
     */
    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        for (LootItemCondition condition : conditions) if (!condition.test(context)) return;
        int count = rolls.getInt(context);
        for (int roll = 0; roll < count; roll++) {
            List<LootPoolEntryContainer> usable = entries.stream().filter(e -> e.canRun(context)).toList();
            int total = usable.stream().mapToInt(LootPoolEntryContainer::weight).sum();
            if (total <= 0) return;
            int pick = context.getRandom().nextInt(total);
            // Weights here are fixed, while the game adjusts each entry's weight by its quality
            // times luck.
            for (LootPoolEntryContainer entry : usable) {
                pick -= entry.weight();
                if (pick < 0) {
                    entry.createItemStack(output, context);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private String name;
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1.0F);

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(name, List.copyOf(entries), List.copyOf(conditions), rolls);
        }
    }
}
