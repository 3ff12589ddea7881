/*
 * Provides a block that fills only a centred half-size cube of its cell and creates a
 * MartyrEyeBlockEntity for each placed instance. The outline and the collision box are the same
 * cube, so entities can stand in the outer quarter of the cell on every side.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A small floating eye block, backed by a MartyrEyeBlockEntity.
 */
final class InfectedEyeBlock extends Block implements EntityBlock {
    /**
     * Block.box works in sixteenths of a block, so 4 to 12 on each axis is an 8/16 cube centred in
     * the cell.
     */
    private static final VoxelShape SHAPE = Block.box(4.0D, 4.0D, 4.0D, 12.0D, 12.0D, 12.0D);

    InfectedEyeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MartyrEyeBlockEntity(pos, state);
    }
}
