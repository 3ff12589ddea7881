/*
 * Makes a floor carpet one pixel thick that has an outline but no collision, so entities walk into
 * the cell instead of onto it. On the server, each tick a living entity is inside, it takes one
 * point of sweet-berry-bush damage if its hurt cooldown has run out, and it gets a fresh slowness
 * effect.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin vein carpet with no collision. Living entities inside it take light
 * damage and are slowed.
 */
final class InfectedVeinBlock extends Block {
    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 1.0D, 16.0D);

    InfectedVeinBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Empty collision keeps entities from standing on the carpet, while the one-pixel shape
        // above still gives the outline.
        return Shapes.empty();
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.isClientSide || !(entity instanceof LivingEntity living) || !living.isAlive()) {
            return;
        }
        // hurtTime counts down after each hit, so damage lands only after the previous hurt
        // cooldown has ended, not on every tick.
        if (living.hurtTime <= 0) {
            living.hurt(level.damageSources().sweetBerryBush(), 1.0F);
        }
        living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
    }
}
