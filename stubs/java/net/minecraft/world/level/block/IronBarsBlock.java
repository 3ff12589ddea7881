// Stand-in for Minecraft's net.minecraft.world.level.block.IronBarsBlock; see README.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// Panes and bars: a thin post, with arms toward sturdy neighbours and other panes.
public class IronBarsBlock extends Block {
    private static final VoxelShape POST = box(7, 0, 7, 9, 16, 9);

    public IronBarsBlock(Properties properties) {
        super(properties);
    }

    /**
     * Arms are worked out from the neighbours on every call; Minecraft's bars keep them as north,
     * east, south and west state properties instead.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = POST;
        for (Direction side : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockState next = level.getBlockState(pos.relative(side));
            if (next.getBlock() instanceof IronBarsBlock || next.isFaceSturdy(level, pos.relative(side), side.getOpposite())) {
                shape = net.minecraft.world.phys.shapes.Shapes.or(shape, box(
                        side == Direction.EAST ? 9 : side == Direction.WEST ? 0 : 7, 0,
                        side == Direction.SOUTH ? 9 : side == Direction.NORTH ? 0 : 7,
                        side == Direction.WEST ? 7 : side == Direction.EAST ? 16 : 9, 16,
                        side == Direction.NORTH ? 7 : side == Direction.SOUTH ? 16 : 9));
            }
        }
        return shape;
    }
}
