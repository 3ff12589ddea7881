// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrowableProjectile; see README.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Flies with drag 0.99 (0.8 in water) and gravity 0.03; the server tests each move for a hit.
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    @Override
    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            HitResult hit = findHit(position(), position().add(getDeltaMovement()));
            if (hit.getType() != HitResult.Type.MISS) hitTargetOrDeflectSelf(hit);
        }
        if (isRemoved()) return;
        Vec3 motion = getDeltaMovement();
        Vec3 next = position().add(motion);
        if (motion.lengthSqr() > 1.0E-7) updateRotation(motion);
        // In water this stub only lowers the drag to 0.8, whereas Minecraft's projectile also
        // spawns bubble particles along its path each tick.
        setDeltaMovement(motion.scale(isInWater() ? 0.8 : 0.99));
        applyGravity();
        setPos(next);
    }
}
