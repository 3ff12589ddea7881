// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.SetComponentsFunction; see README.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.component.DataComponentType;

// Sets one data component on the dropped stack.
public class SetComponentsFunction {
    private SetComponentsFunction() {
    }

    public static <T> LootItemFunction.Builder setComponent(DataComponentType<T> type, T value) {
        return () -> (stack, context) -> {
            stack.set(type, value);
            return stack;
        };
    }
}
