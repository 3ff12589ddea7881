// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredItem; see README.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }

    /**
     * This stub lacks NeoForge's toStack(int count) overload.
     */
    public ItemStack toStack() {
        return new ItemStack(get());
    }

    @Override
    public Item asItem() {
        return get();
    }
}
