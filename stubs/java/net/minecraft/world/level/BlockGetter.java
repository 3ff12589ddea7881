// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter; see README.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /**
     * Fixed -64 and 384 for every getter here; in Minecraft these come from LevelHeightAccessor
     * and each implementation supplies its own heights.
     */
    default int getMinBuildHeight() {
        return -64;
    }

    default int getHeight() {
        return 384;
    }

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    // The nearest block or fluid shape the context's segment hits; a miss reports the end point.
    default BlockHitResult clip(ClipContext context) {
        return traverseBlocks(context.getFrom(), context.getTo(), context, (ctx, pos) -> {
            BlockState state = getBlockState(pos);
            Vec3 from = ctx.getFrom(), to = ctx.getTo();
            BlockHitResult block = clipWithInteractionOverride(from, to, pos, ctx.getBlockShape(state, this, pos), state);
            BlockHitResult fluid = ctx.getFluidShape(getFluidState(pos), this, pos).clip(from, to, pos);
            double blockDistance = block == null ? Double.MAX_VALUE : from.distanceToSqr(block.getLocation());
            double fluidDistance = fluid == null ? Double.MAX_VALUE : from.distanceToSqr(fluid.getLocation());
            return blockDistance <= fluidDistance ? block : fluid;
        }, ctx -> {
            Vec3 back = ctx.getFrom().subtract(ctx.getTo());
            return BlockHitResult.miss(ctx.getTo(), Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(ctx.getTo()));
        });
    }

    default BlockHitResult clipWithInteractionOverride(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape, BlockState state) {
        BlockHitResult hit = shape.clip(from, to, pos);
        if (hit != null) {
            BlockHitResult face = state.getInteractionShape(this, pos).clip(from, to, pos);
            if (face != null && face.getLocation().subtract(from).lengthSqr() < hit.getLocation().subtract(from).lengthSqr()) {
                return hit.withDirection(face.getDirection());
            }
        }
        return hit;
    }

    // Visits the blocks the segment passes through, in order (a 3D DDA walk), until the tester
    // returns non-null; onFail's value if none does.
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> tester, Function<C, T> onFail) {
        if (from.equals(to)) return onFail.apply(context);
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        // Ray fraction needed to cross one block on each axis, and to reach the next border.
        double deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double nextX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double nextY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        T result = tester.apply(context, pos.immutable());
        while (result == null) {
            if (nextX <= nextY && nextX <= nextZ) {
                if (nextX > 1.0) break;
                x += stepX;
                nextX += deltaX;
            } else if (nextY <= nextZ) {
                if (nextY > 1.0) break;
                y += stepY;
                nextY += deltaY;
            } else {
                if (nextZ > 1.0) break;
                z += stepZ;
                nextZ += deltaZ;
            }
            result = tester.apply(context, pos.set(x, y, z).immutable());
        }
        return result != null ? result : onFail.apply(context);
    }
}
