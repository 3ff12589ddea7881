/*
 * Implements a low, half-height lump that sheds crimson spore particles on the client. When a
 * player breaks it on the server, it leaves a short blinding spore cloud, sends a particle burst,
 * plays a sound and asks MartyrAltarEvent to summon two or three wraiths at the block centre.
 * These effects run before the call to the superclass, so the normal break handling still follows
 * on both sides.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A spore-shedding nodule. When a player breaks it, it bursts into a blinding
 * spore cloud and summons wraiths.
 */
final class InfectedNoduleBlock extends Block {
    /**
     * The shape is ten sixteenths wide and centred, and eight sixteenths tall from the floor, so
     * it is a half-height lump.
     */
    private static final VoxelShape SHAPE = Block.box(3.0D, 0.0D, 3.0D, 13.0D, 8.0D, 13.0D);
    private static final SoundEvent BURST =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lidarvision", "echo_failure"));

    InfectedNoduleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A coin flip on each display tick, so about half the ticks spawn a particle.
        if (random.nextInt(2) == 0) {
            // The spawn point is jittered ±0.35 around the horizontal centre and set 0.55 to 0.9
            // up, just above the 0.5-high shape, and it drifts upward at 0.012 per tick.
            level.addParticle(
                    ParticleTypes.CRIMSON_SPORE,
                    pos.getX() + 0.5D + (random.nextDouble() - 0.5D) * 0.7D,
                    pos.getY() + 0.55D + random.nextDouble() * 0.35D,
                    pos.getZ() + 0.5D + (random.nextDouble() - 0.5D) * 0.7D,
                    0.0D,
                    0.012D,
                    0.0D);
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only the server spawns the cloud and wraiths and sends particle packets. On the client
        // the method goes straight to the default behaviour.
        if (level instanceof ServerLevel serverLevel) {
            Vec3 center = Vec3.atCenterOf(pos);
            AreaEffectCloud cloud = new AreaEffectCloud(serverLevel, center.x, center.y + 0.3D, center.z);
            cloud.setParticle(ParticleTypes.CRIMSON_SPORE);
            // The cloud gives Blindness for 60 ticks at amplifier 0. It lasts 80 ticks with no
            // wait time, so it applies from its first tick.
            cloud.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
            cloud.setRadius(2.5F);
            cloud.setDuration(80);
            cloud.setWaitTime(0);
            serverLevel.addFreshEntity(cloud);
            // Sends 70 spore particles to nearby clients, spread 1.2 horizontally and 0.6
            // vertically around a point half a block above the centre.
            serverLevel.sendParticles(
                    ParticleTypes.CRIMSON_SPORE, center.x, center.y + 0.5D, center.z, 70, 1.2D, 0.6D, 1.2D, 0.02D);
            serverLevel.playSound(null, pos, BURST, SoundSource.BLOCKS, 0.9F, 1.35F);
            // nextInt(2) yields 0 or 1, so the count passed is 2 or 3.
            MartyrAltarEvent.summonWraiths(
                    serverLevel, center, 2 + serverLevel.random.nextInt(2));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
