// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu; see README.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own menu. Slots: 0 crafting result, 1-4 crafting grid, 5-8 armour (head to feet),
 * 9-35 main inventory, 36-44 hotbar, 45 offhand. The 2x2 grid holds items but crafts nothing.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public static final int RESULT_SLOT = 0;
    public static final int INV_SLOT_START = 9;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int SHIELD_SLOT = 45;

    public final boolean active;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.active = active;
        SimpleContainer result = new SimpleContainer(1);
        SimpleContainer grid = new SimpleContainer(4);
        addSlot(new Slot(result, 0, 154, 28) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int row = 0; row < 2; row++) for (int col = 0; col < 2; col++) addSlot(new Slot(grid, col + row * 2, 98 + col * 18, 18 + row * 18));
        // Inventory slots 39 (head) down to 36 (feet); no stand-in item is armour, so nothing is placed here by hand.
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
            @Override public int getMaxStackSize() { return 1; }
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Shift-click: the grid and armour go to the inventory, main and hotbar swap over. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        if (index < INV_SLOT_START) moved = moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT, index == RESULT_SLOT);
        else if (index < USE_ROW_SLOT_START) moved = moveItemStackTo(stack, USE_ROW_SLOT_START, SHIELD_SLOT, false);
        else if (index < SHIELD_SLOT) moved = moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_START, false);
        else moved = moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY, original);
        else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
