// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState; see README.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        // Amount 0 also counts as empty here, while the game's FluidState is empty only for the
        // empty fluid type.
        return type == Fluids.EMPTY || amount == 0;
    }

    public boolean isSource() {
        return type.isSourceType() && amount == 8;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    // Full height under the same fluid, else amount ninths of a block.
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return 0.0F;
        return type.isSame(level.getFluidState(pos.above()).getType()) ? 1.0F : getOwnHeight();
    }

    public float getOwnHeight() {
        return amount / 9.0F;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        float height = getHeight(level, pos);
        return height <= 0 ? Shapes.empty() : height >= 1 ? Shapes.block() : Shapes.box(0, 0, 0, 1, height, 1);
    }

    // The same fluid with a different amount (stand-in use: liquid block levels).
    public FluidState withAmount(int newAmount) {
        return type.state(newAmount);
    }

    @Override
    public String toString() {
        return "FluidState{" + type + ", amount=" + amount + "}";
    }
}
