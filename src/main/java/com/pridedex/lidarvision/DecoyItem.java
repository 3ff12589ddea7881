/*
 * Turns a right-click into a thrown decoy. The throw sound plays on both sides, only the server
 * spawns the DecoyEntity holding the stack, and one item is then taken from the stack before
 * success is reported.
 */
package com.pridedex.lidarvision;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Thrown like a snowball; the DecoyEntity it becomes does the luring once it lands. */
public final class DecoyItem extends Item {
    public DecoyItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The pitch is 0.4 divided by a random 0.8 to 1.2, so it falls between about 0.33 and 0.5.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW,
                SoundSource.NEUTRAL, 0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
        if (!level.isClientSide) {
            DecoyEntity decoy = new DecoyEntity(level, player);
            decoy.setItem(stack);
            // Same speed and spread as a snowball.
            decoy.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            level.addFreshEntity(decoy);
        }
        // Creative players keep the stack.
        stack.consume(1, player);
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
