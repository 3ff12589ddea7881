// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemCondition; see README.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    /**
     * This Builder lacks Minecraft's or and invert.
     */
    interface Builder {
        LootItemCondition build();
    }
}
