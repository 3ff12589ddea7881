// Stand-in for Minecraft's net.minecraft.world.item.trading.ItemCost; see README.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** What a trade asks for: count of one item. */
public final class ItemCost {
    private final Item item;
    private final int count;

    public ItemCost(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public int count() { return count; }
    public ItemStack itemStack() { return new ItemStack(item, count); }
}
