// Stand-in for Minecraft's net.minecraft.world.item.component.ItemContainerContents; see README.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** The items stored in a container item (a shulker box): copies, trailing empty slots left out. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int size = stacks.size();
        while (size > 0 && stacks.get(size - 1).isEmpty()) size--;
        List<ItemStack> items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) items.add(stacks.get(i).copy());
        return size == 0 ? EMPTY : new ItemContainerContents(items);
    }

    /** Copies the items into the list's first slots; slots past the stored ones are set empty. */
    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    public int size() {
        return items.size();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), contents.items.get(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = items.size();
        for (ItemStack stack : items) hash = hash * 31 + stack.getItem().hashCode() * 7 + stack.getCount();
        return hash;
    }
}
