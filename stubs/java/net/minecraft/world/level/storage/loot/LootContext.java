// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContext; see README.
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;

// What a roll of a loot table may look at: here only its random source.
public class LootContext {
    private final RandomSource random;

    public LootContext(RandomSource random) {
        this.random = random;
    }

    public RandomSource getRandom() {
        return random;
    }
}
