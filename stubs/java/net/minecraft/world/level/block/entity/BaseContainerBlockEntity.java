// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BaseContainerBlockEntity; see README.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

// A block entity holding a fixed row of item slots, opened as a menu; plays its open and close
// sounds while players look in.
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    protected NonNullList<ItemStack> items;
    private int openCount;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    protected abstract Component getDefaultName();

    protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory);

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Always builds the menu; the game's version first checks the container's lock and returns
        // null when the player cannot open it.
        return createMenu(containerId, inventory);
    }

    @Override
    public Component getDisplayName() {
        // Always the default name; the game's version shows a custom name instead when one has
        // been set.
        return getDefaultName();
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack taken = ContainerHelper.removeItem(items, slot, count);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    protected abstract SoundEvent openSound();

    protected abstract SoundEvent closeSound();

    @Override
    public void startOpen(Player player) {
        if (remove || player.isSpectator() || level == null) return;
        if (openCount++ == 0) {
            level.playSound(null, worldPosition, openSound(), SoundSource.BLOCKS, 0.5F, level.random.nextFloat() * 0.1F + 0.9F);
            level.gameEvent(player, GameEvent.CONTAINER_OPEN, worldPosition);
        }
    }

    @Override
    public void stopOpen(Player player) {
        if (remove || player.isSpectator() || level == null || openCount == 0) return;
        if (--openCount == 0) {
            level.playSound(null, worldPosition, closeSound(), SoundSource.BLOCKS, 0.5F, level.random.nextFloat() * 0.1F + 0.9F);
            level.gameEvent(player, GameEvent.CONTAINER_CLOSE, worldPosition);
        }
    }
}
