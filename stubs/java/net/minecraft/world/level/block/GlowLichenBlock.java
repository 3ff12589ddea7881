// Stand-in for Minecraft's net.minecraft.world.level.block.GlowLichenBlock; see README.
package net.minecraft.world.level.block;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class GlowLichenBlock extends MultifaceBlock implements BonemealableBlock {
    public GlowLichenBlock(Properties properties) {
        super(properties);
    }

    // Light for any state with at least one face.
    public static ToIntFunction<BlockState> emission(int light) {
        return state -> hasAnyFace(state) ? light : 0;
    }

    // Bone meal grows the lichen onto another face of its own block space.
    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        for (Direction face : Direction.values()) if (getStateForPlacement(state, level, pos, face) != null) return true;
        return false;
    }
}
