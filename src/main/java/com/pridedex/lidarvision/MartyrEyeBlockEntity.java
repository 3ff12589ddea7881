/*
 * Carries no data or logic; it only ties each infected eye to EYE_TYPE, which must be registered
 * before one is created.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity of the infected eye. */
final class MartyrEyeBlockEntity extends BlockEntity {

    MartyrEyeBlockEntity(BlockPos pos, BlockState state) {
        super(MartyrContent.EYE_TYPE.get(), pos, state);
    }
}
