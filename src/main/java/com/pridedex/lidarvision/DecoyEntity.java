/*
 * Thrown decoy that, once it hits something, freezes in place out of sight and sends three lure
 * pulses 20 ticks apart through DecoyContent.attract, then removes itself. Its state lives in
 * landed, pulses and pulseTicks, which are saved so a reloaded decoy carries on where it stopped.
 */
package com.pridedex.lidarvision;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DecoyEntity extends ThrowableItemProjectile {
    private boolean landed;
    private int pulseTicks;
    private int pulses;

    public DecoyEntity(EntityType<? extends DecoyEntity> type, Level level) {
        super(type, level);
    }

    public DecoyEntity(Level level, LivingEntity owner) {
        super(DecoyContent.ENTITY.get(), owner, level);
    }

    @Override
    protected Item getDefaultItem() {
        return DecoyContent.ITEM.get();
    }

    @Override
    protected void onHit(HitResult hit) {
        // Runs once and only on the server; the landed flag stops later hits from restarting the
        // pulses.
        if (level().isClientSide || landed || hit.getType() == HitResult.Type.MISS) return;
        setPos(hit.getLocation());
        landed = true;
        setNoGravity(true);
        setInvisible(true);
        setDeltaMovement(Vec3.ZERO);
        pulse();
    }

    private void pulse() {
        if (!(level() instanceof ServerLevel server)) return;
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.5F, 0.5F);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 1.5F, 0.5F);
        DecoyContent.attract(server, position());
        pulses++;
        pulseTicks = 20;
        // The first pulse comes on landing and the others at +20 and +40 ticks; the third one
        // discards the decoy.
        if (pulses >= 3) discard();
    }

    @Override
    public void tick() {
        // landed is only set on the server, so the synced invisible flag is what stops the client
        // from moving a landed decoy. A decoy still flying after 1200 ticks is removed.
        if (!landed && !isInvisible()) {
            super.tick();
            if (!level().isClientSide && tickCount > 1200) discard();
            return;
        }
        if (!level().isClientSide && --pulseTicks <= 0) pulse();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("DecoyLanded", landed);
        tag.putInt("DecoyPulses", pulses);
        tag.putInt("DecoyDelay", pulseTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        landed = tag.getBoolean("DecoyLanded");
        // Clamping keeps loaded values in range; a delay of 0 or a missing tag becomes 1, so the
        // next pulse fires on the following tick.
        pulses = Math.max(0, Math.min(3, tag.getInt("DecoyPulses")));
        pulseTicks = Math.max(1, Math.min(20, tag.getInt("DecoyDelay")));
        if (landed) {
            setNoGravity(true);
            setInvisible(true);
            setDeltaMovement(Vec3.ZERO);
        }
    }
}
