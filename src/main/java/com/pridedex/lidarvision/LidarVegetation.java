package com.pridedex.lidarvision;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.HangingRootsBlock;
import net.minecraft.world.level.block.SporeBlossomBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Plants that scan rays should stop on although nothing collides with them. */
final class LidarVegetation {
    private LidarVegetation() {
    }

    /**
     * Asked on every ray step, so it only looks at the block's class. BushBlock covers grass,
     * ferns, flowers, saplings, crops, mushrooms, roots, berry bushes and the tall plants;
     * GrowingPlantBlock the cave, weeping and twisting vines and kelp.
     */
    static boolean hasSurface(BlockState state) {
        Block block = state.getBlock();
        return block instanceof BushBlock || block instanceof VineBlock || block instanceof GrowingPlantBlock
                || block instanceof SugarCaneBlock || block instanceof HangingRootsBlock
                || block instanceof SporeBlossomBlock;
    }
}
