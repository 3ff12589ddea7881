/*
 * Echo arrow projectile. On the server, its first block or entity hit, or its first deflection,
 * calls EchoArrowContent.impact once with the hit point and a facing vector, then discards the
 * arrow. The detonated flag lets only one of onHit and hitTargetOrDeflectSelf trigger that impact.
 * Pickup is forced to DISALLOWED in the constructors, on every tick and on hit. On the client,
 * tick only adds a sculk soul trail.
 */
package com.pridedex.lidarvision;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Projectile that triggers an echo impact where it lands. Never picked up —
 * it leaves no arrow behind on detonation.
 */
public final class EchoArrowEntity extends AbstractArrow {
    /**
     * Set on the server by whichever of onHit or hitTargetOrDeflectSelf fires first, so the impact
     * runs at most once per arrow.
     */
    private boolean detonated;

    public EchoArrowEntity(EntityType<? extends EchoArrowEntity> type, Level level) {
        super(type, level);
    }

    public EchoArrowEntity(Level level, LivingEntity shooter, ItemStack ammo, @Nullable ItemStack fired) {
        super(EchoArrowContent.ENTITY.get(), shooter, level, ammo, fired);
        pickup = Pickup.DISALLOWED;
    }

    public EchoArrowEntity(Level level, double x, double y, double z, ItemStack ammo) {
        super(EchoArrowContent.ENTITY.get(), x, y, z, level, ammo, null);
        pickup = Pickup.DISALLOWED;
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return EchoArrowContent.ITEM.toStack();
    }

    @Override
    protected boolean tryPickup(Player player) {
        return false; // One-shot projectile; no arrow-recovery path.
    }

    @Override
    public void tick() {
        // Keep Echo Arrow ammunition non-recoverable on both client and server.
        pickup = Pickup.DISALLOWED;
        super.tick();
        // Client-side sculk soul trail while in flight.
        if (level().isClientSide && !isRemoved() && !inGround) {
            Vec3 motion = getDeltaMovement();
            for (int i = 0; i < 2; i++) {
                // i = 0 places a particle at the arrow itself and i = 1 places one 0.35 of this
                // tick's motion behind it, so each tick leaves two particles along the path.
                Vec3 position = position().subtract(motion.scale(i * 0.35));
                level().addParticle(ParticleTypes.SCULK_SOUL,
                        position.x, position.y, position.z, 0.0, 0.005, 0.0);
            }
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // Impacts run only on the server and only once; MISS results are ignored.
        if (level().isClientSide || detonated || hit.getType() == HitResult.Type.MISS) {
            return;
        }
        detonated = true;
        pickup = Pickup.DISALLOWED;
        Vec3 impact = hit.getLocation();
        // Block hits face out along the struck face's normal, e.g. (0, 1, 0) for a top face;
        // entity hits face back along the travel direction.
        Vec3 direction = hit instanceof BlockHitResult block
                ? Vec3.atLowerCornerOf(block.getDirection().getNormal())
                : getDeltaMovement().normalize().scale(-1.0);
        // The base hit handling runs before impact and discard, so the usual entity damage and
        // block-hit effects still happen.
        super.onHit(hit);
        EchoArrowContent.impact(this, impact, direction);
        discard(); // Remove the projectile instead of allowing pickup.
    }

    @Override
    protected ProjectileDeflection hitTargetOrDeflectSelf(HitResult hit) {
        // Read before super, because a deflection changes the velocity; the impact then faces back
        // along the incoming path.
        Vec3 direction = getDeltaMovement().normalize().scale(-1.0);
        ProjectileDeflection deflection = super.hitTargetOrDeflectSelf(hit);
        // A deflected arrow still detonates at the point it was deflected.
        if (!level().isClientSide && !detonated
                && deflection != ProjectileDeflection.NONE) {
            detonated = true;
            EchoArrowContent.impact(this, hit.getLocation(), direction);
            discard();
        }
        return deflection;
    }

}
