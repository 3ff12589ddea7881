// Stand-in for Minecraft's net.minecraft.world.level.block.GrowingPlantBlock; see README.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// Cave, weeping and twisting vines: a thin hanging or climbing stem.
public class GrowingPlantBlock extends Block {
    private static final VoxelShape SHAPE = box(1, 0, 1, 15, 16, 15);

    public GrowingPlantBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
