/*
 * Builds a four-piece cross from one block type: PIECE tells base, upper post, west arm and east
 * arm apart, and FACING holds the horizontal direction all pieces share. Placement is refused
 * unless the three blocks above the clicked spot and both arm spots are replaceable. On the
 * server, setPlacedBy then writes the upper post two blocks up and an arm two blocks to each side
 * of it. A player breaking any piece first kills one living martyr at that cross, and only when
 * none is found tears down the other cross blocks nearby.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The martyr cross: a base piece, an upper post piece two blocks above
 * it and two arm pieces beside the upper post.
 */
final class MartyrCrossBlock extends Block {

    static final DirectionProperty FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    static final IntegerProperty PIECE = IntegerProperty.create("piece", 0, 3);

    static final int PIECE_BASE = 0;
    static final int PIECE_UPPER = 1;
    static final int PIECE_ARM_W = 2;
    static final int PIECE_ARM_E = 3;

    /**
     * A centred column 3 pixels square through the full block height; used for the base, the upper
     * post and as the fallback.
     */
    private static final VoxelShape POST_SHAPE =
            Block.box(6.5, 0, 6.5, 9.5, 16, 9.5);

    /** Arm shapes indexed by facing.ordinal() * 4 + piece. Only arm
     *  pieces have non-null entries; non-horizontal faces stay null. */
    private static final VoxelShape[] ARM_SHAPES = new VoxelShape[Direction.values().length * 4];

    static {
        // Each arm is a 4-by-4 pixel bar along the top of its block, pushed to the edge facing the
        // post: facing north, the west arm sits two blocks west of the post, so its bar spans x 12
        // to 16.
        ARM_SHAPES[idx(Direction.NORTH, PIECE_ARM_W)] = Block.box(12, 12, 6.5, 16, 16, 9.5);
        ARM_SHAPES[idx(Direction.NORTH, PIECE_ARM_E)] = Block.box(0, 12, 6.5, 4, 16, 9.5);
        // Facing east, counter-clockwise is north, so the west arm lies north of the post and its
        // bar hugs its south edge, z 12 to 16.
        ARM_SHAPES[idx(Direction.EAST, PIECE_ARM_W)] = Block.box(6.5, 12, 12, 9.5, 16, 16);
        ARM_SHAPES[idx(Direction.EAST, PIECE_ARM_E)] = Block.box(6.5, 12, 0, 9.5, 16, 4);
        ARM_SHAPES[idx(Direction.SOUTH, PIECE_ARM_W)] = Block.box(0, 12, 6.5, 4, 16, 9.5);
        ARM_SHAPES[idx(Direction.SOUTH, PIECE_ARM_E)] = Block.box(12, 12, 6.5, 16, 16, 9.5);
        ARM_SHAPES[idx(Direction.WEST, PIECE_ARM_W)] = Block.box(6.5, 12, 0, 9.5, 16, 4);
        ARM_SHAPES[idx(Direction.WEST, PIECE_ARM_E)] = Block.box(6.5, 12, 12, 9.5, 16, 16);
    }

    /**
     * Four slots per direction; EAST has ordinal 5, so the largest index is 5 * 4 + 3 = 23, the
     * last slot of the 24-entry array.
     */
    private static int idx(Direction facing, int piece) {
        return facing.ordinal() * 4 + piece;
    }

    MartyrCrossBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PIECE, PIECE_BASE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PIECE);
    }

    BlockState pieceState(Direction facing, int piece) {
        return defaultBlockState().setValue(FACING, facing).setValue(PIECE, piece);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the way the placer looks, so the cross faces back toward them.
        Direction facing = context.getHorizontalDirection().getOpposite();
        if (!hasRoom(context.getLevel(), context.getClickedPos(), facing)) {
            return null;
        }
        return pieceState(facing, PIECE_BASE);
    }

    /** Room for the three blocks above the base and for both arms
     *  two blocks to either side of the upper post. */
    private static boolean hasRoom(Level level, BlockPos clicked, Direction facing) {
        // Checks the blocks one, two and three above the base.
        for (int y = 1; y < 4; y++) {
            if (!isReplaceable(level.getBlockState(clicked.above(y)))) {
                return false;
            }
        }
        BlockPos upper = clicked.above(2);
        // Arms sit two blocks from the upper post, leaving one block between; facing north, west
        // lands at x minus 2 and east at x plus 2.
        BlockPos west = upper.relative(facing.getCounterClockWise(), 2);
        BlockPos east = upper.relative(facing.getClockWise(), 2);
        return isReplaceable(level.getBlockState(west)) && isReplaceable(level.getBlockState(east));
    }

    private static boolean isReplaceable(BlockState state) {
        return state.isAir() || state.canBeReplaced();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            LivingEntity placer, ItemStack stack) {
        // Only the server writes the extra pieces; clients receive them through block updates.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        Direction facing = state.getValue(FACING);
        if (facing == null) {
            facing = Direction.NORTH;
        }
        // Every piece copies the base's facing, so shapeOf picks arm shapes for the same
        // orientation.
        serverLevel.setBlock(pos.above(2), pieceState(facing, PIECE_UPPER), Block.UPDATE_ALL);
        serverLevel.setBlock(pos.above(2).relative(facing.getCounterClockWise(), 2),
                pieceState(facing, PIECE_ARM_W), Block.UPDATE_ALL);
        serverLevel.setBlock(pos.above(2).relative(facing.getClockWise(), 2),
                pieceState(facing, PIECE_ARM_E), Block.UPDATE_ALL);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel serverLevel) {
            boolean killed = false;
            // The box is the broken block inflated by 4, a 9-block cube; isAtCross accepts a
            // martyr bound to this exact position or within 3 blocks on each axis.
            for (MartyrEntity martyr : serverLevel.getEntitiesOfClass(MartyrEntity.class,
                    new AABB(pos).inflate(4.0))) {
                if (martyr.isAlive() && martyr.isAtCross(pos)) {
                    // 1000 generic damage far exceeds the martyr's 40 health; the loop stops at
                    // the first match, so at most one martyr dies per break.
                    martyr.hurt(serverLevel.damageSources().generic(), 1000.0f);
                    killed = true;
                    break;
                }
            }
            // When a martyr was killed, the other pieces stay standing.
            if (!killed) {
                fellSiblings(serverLevel, pos);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** Breaks every other cross piece near the broken one when no
     *  martyr standing at it was killed instead. */
    private static void fellSiblings(ServerLevel level, BlockPos pos) {
        // A 9 by 7 by 9 box reaches every piece of the same cross from any one: the arms are 4
        // apart and the base is 2 below the post. Cross blocks of other crosses inside it fall
        // too; destroyBlock with false drops nothing and, not being a player break, does not rerun
        // playerWillDestroy.
        for (BlockPos candidate : BlockPos.betweenClosed(pos.offset(-4, -3, -4), pos.offset(4, 3, 4))) {
            if (!candidate.equals(pos) && level.getBlockState(candidate).is(MartyrContent.CROSS.get())) {
                level.destroyBlock(candidate, false);
            }
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext collision) {
        return shapeOf(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext collision) {
        // Collision matches the outline, so the thin post can be walked around.
        return shapeOf(state);
    }

    private static VoxelShape shapeOf(BlockState state) {
        Integer piece = state.getValue(PIECE);
        // Base and upper post, pieces 0 and 1, skip the table and get the post shape.
        if (piece != null && piece >= PIECE_ARM_W) {
            Direction facing = state.getValue(FACING);
            if (facing == null) {
                facing = Direction.NORTH;
            }
            VoxelShape shape = ARM_SHAPES[idx(facing, piece)];
            if (shape != null) {
                return shape;
            }
        }
        return POST_SHAPE;
    }
}
