/*
 * Stationary client-side mob that slowly turns toward a nearby player and edges closer while
 * unwatched. It has no AI, gravity or damage, the overrides below keep it from being pushed,
 * collided with or despawned, and on a server it discards itself at its first tick. Each client
 * tick chooses a player to watch, turns at most 3 degrees toward them, then calls creep.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PhantomEntity extends Mob {
    private static final int CREEP_AFTER_UNSEEN_TICKS = 100;
    private static final int CREEP_COOLDOWN_TICKS = 80;
    private static final double CREEP_STEP = 1.0;
    private static final double MIN_CREEP_DISTANCE = 4.6;

    private Player watchedPlayer;
    private int unseenTicks;
    private int creepCooldown;

    public PhantomEntity(EntityType<? extends PhantomEntity> type, Level level) {
        super(type, level);
        setNoAi(true);
        setNoGravity(true);
        setInvulnerable(true);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    @Override
    public void tick() {
        // Outside the client the entity removes itself, so it never lives in a server level.
        if (!level().isClientSide) {
            discard();
            return;
        }
        yRotO = getYRot();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        setDeltaMovement(Vec3.ZERO);
        Player nearestPlayer = level().getNearestPlayer(getX(), getY(), getZ(), 64.0,
                entity -> entity.isAlive() && !entity.isSpectator());
        // The watched player is kept unless invalid or beyond 64 blocks, and is replaced only by
        // someone more than 4 squared units closer: at squared distance 50, a player at 47 does
        // not take over but one at 45 does.
        if (watchedPlayer == null || !watchedPlayer.isAlive() || watchedPlayer.isRemoved()
                || watchedPlayer.level() != level() || watchedPlayer.isSpectator()
                || distanceToSqr(watchedPlayer) > 64.0 * 64.0) {
            watchedPlayer = nearestPlayer;
        } else if (nearestPlayer != null && distanceToSqr(nearestPlayer) + 4.0 < distanceToSqr(watchedPlayer)) {
            watchedPlayer = nearestPlayer;
        }
        if (watchedPlayer == null) {
            return;
        }
        double dx = watchedPlayer.getX() - getX();
        // atan2 minus 90 degrees turns the direction into yaw; the wrapped difference is clamped
        // to 3 degrees per tick, so a target of 170 from -170 wraps to -20 and turns by -3.
        float targetYaw = (float) (Math.toDegrees(Math.atan2(
                watchedPlayer.getZ() - getZ(), dx)) - 90.0);
        float newYaw = getYRot() + Mth.clamp(Mth.wrapDegrees(targetYaw - getYRot()), -3.0F, 3.0F);
        setYRot(newYaw);
        yHeadRot = newYaw;
        yBodyRot = newYaw;
        creep(watchedPlayer);
    }

    /**
     * Seen when the point 1.4 above the feet lies within about 41 degrees of the player's look
     * (dot above 0.75) and in line of sight; a near-zero vector counts as unseen.
     */
    private boolean observedBy(Player player) {
        Vec3 vec = position().add(0.0, 1.4, 0.0).subtract(player.getEyePosition());
        return vec.lengthSqr() > 1.0E-4
                && player.getLookAngle().dot(vec.normalize()) > 0.75
                && player.hasLineOfSight(this);
    }

    /**
     * Being seen resets the count, and the cooldown only runs down while unseen. After 100 unseen
     * ticks, the entity moves up to 1 block horizontally toward the player but stops 4.6 blocks
     * away: at distance 5.2 the step is 0.6. A blocked step or a missing floor gives no cooldown,
     * so the move is tried again next tick.
     */
    private void creep(Player player) {
        if (observedBy(player)) {
            unseenTicks = 0;
            return;
        }
        unseenTicks++;
        if (creepCooldown > 0) {
            creepCooldown--;
            return;
        }
        double dx = player.getX() - getX();
        double dz = player.getZ() - getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (unseenTicks < CREEP_AFTER_UNSEEN_TICKS || distance <= MIN_CREEP_DISTANCE) {
            return;
        }

        double step = Math.min(CREEP_STEP, distance - MIN_CREEP_DISTANCE);
        double targetX = getX() + dx / distance * step;
        double targetZ = getZ() + dz / distance * step;
        AABB aabb = getBoundingBox().move(targetX - getX(), 0.0, targetZ - getZ());
        BlockPos pos = BlockPos.containing(targetX, getY() - 0.2, targetZ);
        if (level().noCollision(this, aabb)
                && level().getBlockState(pos).isFaceSturdy(level(), pos, Direction.UP)) {
            setPos(targetX, getY(), targetZ);
            creepCooldown = CREEP_COOLDOWN_TICKS;
        }
    }

    @Override public boolean isPushable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public void push(Entity entity) {}
    @Override public void push(double x, double y, double z) {}
    @Override public boolean hurt(DamageSource source, float amount) { return false; }
    @Override public boolean doHurtTarget(Entity entity) { return false; }
    @Override public boolean removeWhenFarAway(double distance) { return false; }
}
