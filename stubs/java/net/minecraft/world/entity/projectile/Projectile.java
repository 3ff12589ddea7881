// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile; see README.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// A shot entity with an owner. Subclasses test each tick's move with findHit and hand a hit to
// hitTargetOrDeflectSelf, which calls onHit (then onHitEntity / onHitBlock).
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner, hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel level) cachedOwner = level.getEntity(ownerUUID);
        return cachedOwner;
    }

    @Override
    public void tick() {
        if (!hasBeenShot) {
            gameEvent(GameEvent.PROJECTILE_SHOOT, getOwner());
            hasBeenShot = true;
        }
        // The owner can't be hit until the projectile has once been clear of it.
        if (!leftOwner) {
            Entity owner = getOwner();
            // Only the owner's own box, grown by 1, is tested against this box; Minecraft searches
            // the box swept along the motion and treats anything on the owner's root vehicle as
            // the owner.
            leftOwner = owner == null || !owner.getBoundingBox().inflate(1.0).intersects(getBoundingBox());
        }
        super.tick();
    }

    // Aims along the vector at the speed, with random spread scaled by inaccuracy.
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(motion);
        updateRotation(motion);
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        shoot(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(Math.toRadians(xRot + roll)), Math.cos(yaw) * Math.cos(pitch),
                velocity, inaccuracy);
        Vec3 carried = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0 : carried.y, carried.z));
    }

    protected void updateRotation(Vec3 motion) {
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
    }

    // The first thing the move from..to runs into: the nearest hittable entity before the first
    // solid block, else that block, else a miss.
    protected HitResult findHit(Vec3 from, Vec3 to) {
        HitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        Entity best = null;
        Vec3 bestAt = null;
        double bestDistance = Double.MAX_VALUE;
        AABB area = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        for (Entity entity : level().getEntities(this, area, this::canHitEntity)) {
            Vec3 at = entity.getBoundingBox().inflate(0.3).clip(from, to).orElse(null);
            if (at != null && from.distanceToSqr(at) < bestDistance) {
                bestDistance = from.distanceToSqr(at);
                best = entity;
                bestAt = at;
            }
        }
        return best != null ? new EntityHitResult(best, bestAt) : block;
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.isAlive() || !target.isPickable() || target.isSpectator()) return false;
        return leftOwner || target != getOwner();
    }

    protected ProjectileDeflection hitTargetOrDeflectSelf(HitResult hit) {
        // Always calls onHit and returns NONE; Minecraft first asks a struck entity for its
        // deflection and, when there is one, turns the projectile aside without calling onHit.
        onHit(hit);
        return ProjectileDeflection.NONE;
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult entityHit) {
            onHitEntity(entityHit);
        } else if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            onHitBlock(blockHit);
        }
        if (hit.getType() != HitResult.Type.MISS) level().gameEvent(this, GameEvent.PROJECTILE_LAND, hit.getLocation());
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    /**
     * Empty here; Minecraft passes the hit to the struck block state through onProjectileHit.
     */
    protected void onHitBlock(BlockHitResult hit) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("LeftOwner", leftOwner);
        tag.putBoolean("HasBeenShot", hasBeenShot);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        cachedOwner = null;
        leftOwner = tag.getBoolean("LeftOwner");
        hasBeenShot = tag.getBoolean("HasBeenShot");
    }
}
