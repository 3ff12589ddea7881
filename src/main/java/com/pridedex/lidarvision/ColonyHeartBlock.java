package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The heart of a lichen colony: an egg-shaped lump that beats on a scheduled tick. BedLichenEvent
 * re-arms the beat for colony hearts that lost theirs.
 */
final class ColonyHeartBlock extends Block {
    /** Three seconds between beats. */
    static final int PULSE_INTERVAL_TICKS = 60;

    /**
     * Stacked layers in sixteenths of a block, widest a third of the way up and narrowing to a
     * tip. The lidar also uses it as the dragon egg's shape.
     */
    static final VoxelShape EGG_SHAPE = Shapes.or(
            Block.box(3.0D, 0.0D, 3.0D, 13.0D, 2.0D, 13.0D),
            Block.box(1.0D, 2.0D, 1.0D, 15.0D, 8.0D, 15.0D),
            Block.box(2.0D, 8.0D, 2.0D, 14.0D, 11.0D, 14.0D),
            Block.box(3.0D, 11.0D, 3.0D, 13.0D, 13.0D, 13.0D),
            Block.box(5.0D, 13.0D, 5.0D, 11.0D, 15.0D, 11.0D),
            Block.box(6.0D, 15.0D, 6.0D, 10.0D, 16.0D, 10.0D));

    ColonyHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return EGG_SHAPE;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The first beat is armed when a heart appears; a state change of the heart itself keeps
        // the tick already pending.
        if (!level.isClientSide && !oldState.is(this)) level.scheduleTick(pos, this, PULSE_INTERVAL_TICKS);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A slightly uneven pitch keeps neighbouring hearts from beating as one.
        level.playSound(null, pos, BedLichenEvent.HEARTBEAT.get(), SoundSource.BLOCKS,
                1.0F, 0.9F + random.nextFloat() * 0.2F);
        level.scheduleTick(pos, this, PULSE_INTERVAL_TICKS);
    }
}
