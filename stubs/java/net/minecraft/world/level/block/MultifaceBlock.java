// Stand-in for Minecraft's net.minecraft.world.level.block.MultifaceBlock; see README.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// A thin layer on any of the six faces of its block space (lichen, veins, vines).
public class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> FACES = new EnumMap<>(Map.of(
            Direction.DOWN, BlockStateProperties.DOWN, Direction.UP, BlockStateProperties.UP,
            Direction.NORTH, BlockStateProperties.NORTH, Direction.SOUTH, BlockStateProperties.SOUTH,
            Direction.WEST, BlockStateProperties.WEST, Direction.EAST, BlockStateProperties.EAST));
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Map.of(
            Direction.DOWN, box(0, 0, 0, 16, 1, 16), Direction.UP, box(0, 15, 0, 16, 16, 16),
            Direction.NORTH, box(0, 0, 0, 16, 16, 1), Direction.SOUTH, box(0, 0, 15, 16, 16, 16),
            Direction.WEST, box(0, 0, 0, 1, 16, 16), Direction.EAST, box(15, 0, 0, 16, 16, 16)));

    public MultifaceBlock(Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any();
        for (BooleanProperty face : FACES.values()) state = state.setValue(face, false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        FACES.values().forEach(builder::add);
    }

    public static BooleanProperty getFaceProperty(Direction face) {
        return FACES.get(face);
    }

    public static boolean hasFace(BlockState state, Direction face) {
        BooleanProperty property = getFaceProperty(face);
        return state.hasProperty(property) && state.getValue(property);
    }

    public static boolean hasAnyFace(BlockState state) {
        for (Direction face : Direction.values()) if (hasFace(state, face)) return true;
        return false;
    }

    // The neighbour on that side offers a full sturdy face to stick to.
    public static boolean canAttachTo(BlockGetter level, Direction face, BlockPos neighbour, BlockState neighbourState) {
        return neighbourState.isFaceSturdy(level, neighbour, face.getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = Shapes.empty();
        for (Direction face : Direction.values()) if (hasFace(state, face)) shape = Shapes.or(shape, SHAPES.get(face));
        return shape;
    }

    /**
     * Passes when any one face is supported; Minecraft's version fails as soon as any face it has
     * lacks support.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        for (Direction face : Direction.values()) {
            if (hasFace(state, face) && canAttachTo(level, face, pos.relative(face), level.getBlockState(pos.relative(face)))) return true;
        }
        return false;
    }

    // Faces that lost their support drop off; with no face left the block is gone.
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        if (!hasFace(state, direction) || canAttachTo(level, direction, neighbourPos, neighbour)) return state;
        BlockState left = state.setValue(getFaceProperty(direction), false);
        return hasAnyFace(left) ? left : Blocks.AIR.defaultBlockState();
    }

    // The current state (or a fresh one) with the face added, or null if it can't stick there.
    public BlockState getStateForPlacement(BlockState current, BlockGetter level, BlockPos pos, Direction face) {
        BlockPos neighbour = pos.relative(face);
        if (!canAttachTo(level, face, neighbour, level.getBlockState(neighbour))) return null;
        BlockState base = current.is(this) ? current : defaultBlockState();
        return hasFace(base, face) ? null : base.setValue(getFaceProperty(face), true);
    }

    /**
     * Tries only the face behind the clicked side; Minecraft's tries each looking direction in
     * turn and takes the first that fits.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        return getStateForPlacement(context.getLevel().getBlockState(pos), context.getLevel(), pos, context.getClickedFace().getOpposite());
    }
}
