// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity; see README.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no colour, lid animation or per-face rules; the game's shulker box refuses to take another
 * shulker box in through its faces.
 */
public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SHULKER_BOX, pos, state, 27);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.shulkerBox");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new ShulkerBoxMenu(containerId, inventory, this);
    }

    @Override
    protected SoundEvent openSound() {
        return SoundEvents.SHULKER_BOX_OPEN;
    }

    @Override
    protected SoundEvent closeSound() {
        return SoundEvents.SHULKER_BOX_CLOSE;
    }
}
