/*
 * On the server, a hit from a non-spectator player plays a scream at the block and makes every
 * living monster near the block that has no current target attack that player. Monsters that are
 * already chasing something are left alone, so one hit pulls in idle mobs without stealing targets
 * from fights already under way.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Flesh that screams when a player hits it, turning every idle monster within
 * the aggro radius against that player.
 */
final class InfectedFleshBlock extends Block {
    private static final SoundEvent SCREAM =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lidarvision", "echo_aggro"));
    private static final double AGGRO_RADIUS = 24.0D;

    InfectedFleshBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // Client-side calls, a null player and spectators all return here, so only the server
        // changes mob targets.
        if (!(level instanceof ServerLevel serverLevel) || player == null || player.isSpectator()) {
            return;
        }
        serverLevel.playSound(null, pos, SCREAM, SoundSource.BLOCKS, 1.1F, 0.62F);
        // new AABB(pos) is the one-block cube, and inflating it by 24 on every side gives a box 49
        // blocks wide, not a sphere, so its corners reach further than 24 blocks.
        for (Monster monster : serverLevel.getEntitiesOfClass(
                Monster.class,
                new AABB(pos).inflate(AGGRO_RADIUS))) {
            if (monster.isAlive() && monster.getTarget() == null) {
                monster.setTarget(player);
            }
        }
    }
}
