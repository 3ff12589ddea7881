// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition; see README.
package net.minecraft.world.level.storage.loot.predicates;

// Passes with the given probability.
public record LootItemRandomChanceCondition(float probability) implements LootItemCondition {
    @Override
    public boolean test(net.minecraft.world.level.storage.loot.LootContext context) {
        return context.getRandom().nextFloat() < probability;
    }

    public static LootItemCondition.Builder randomChance(float probability) {
        return () -> new LootItemRandomChanceCondition(probability);
    }
}
