package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Red pulsing lichen. Its colony sets the maturity stage; the block itself never spreads.
 */
final class ScarletLichenBlock extends GlowLichenBlock {
    /**
     * 0, 1 and 2 follow BedLichenEvent.maturity; new states start at 0.
     */
    static final IntegerProperty MATURITY = IntegerProperty.create("maturity", 0, 2);

    ScarletLichenBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(MATURITY);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bone meal copies would belong to no colony, so only colonies grow it.
        return false;
    }
}
