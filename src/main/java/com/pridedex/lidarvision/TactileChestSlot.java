/*
 * Wraps a menu slot so that, while the covered supplier says true, the slot shows empty and
 * refuses pickup, placement, removal and player writes. Once uncovered, it defers to the original
 * slot's rules. Any non-empty stack a player sets is reported to placed before it is stored.
 */
package com.pridedex.lidarvision;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

final class TactileChestSlot extends Slot {
    private final Slot original;
    private final BooleanSupplier covered;
    private final Consumer<ItemStack> placed;

    TactileChestSlot(Slot original, BooleanSupplier covered, Consumer<ItemStack> placed) {
        super(original.container, original.getContainerSlot(), original.x, original.y);
        this.original = original;
        // Copying the menu index keeps the wrapper at the same position in the menu's slot list.
        this.index = original.index;
        this.covered = covered;
        this.placed = placed;
    }

    @Override public ItemStack getItem() { return covered.getAsBoolean() ? ItemStack.EMPTY : super.getItem(); }
    @Override public boolean mayPickup(Player player) { return !covered.getAsBoolean() && original.mayPickup(player); }
    @Override public boolean mayPlace(ItemStack stack) { return !covered.getAsBoolean() && original.mayPlace(stack); }
    @Override public ItemStack remove(int amount) { return covered.getAsBoolean() ? ItemStack.EMPTY : super.remove(amount); }
    @Override public void setByPlayer(ItemStack stack, ItemStack oldStack) {
        if (covered.getAsBoolean()) return;
        if (!stack.isEmpty()) placed.accept(stack);
        super.setByPlayer(stack, oldStack);
    }
}
