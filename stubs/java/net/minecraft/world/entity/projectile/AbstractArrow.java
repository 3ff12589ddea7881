// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow; see README.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// An arrow: flies with gravity 0.05, hurts what it hits by speed x base damage, sticks in blocks
// (inGround) until picked up or 1200 ticks pass.
public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    protected int inGroundTime;
    public int shakeTime;
    private double baseDamage = 2.0;
    private int life;
    private ItemStack pickupItemStack = getDefaultPickupItem();
    private BlockPos stuckIn = BlockPos.ZERO;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
    }

    @Override
    public void setOwner(Entity owner) {
        super.setOwner(owner);
        if (owner instanceof Player && pickup == Pickup.DISALLOWED) pickup = Pickup.ALLOWED;
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected ItemStack getPickupItem() { return pickupItemStack.copy(); }

    @Override
    protected double getDefaultGravity() { return 0.05; }

    @Override
    public void tick() {
        super.tick();
        if (shakeTime > 0) shakeTime--;
        if (inGround) {
            // It falls again once the block it stuck in is gone.
            if (level().getBlockState(stuckIn).getCollisionShape(level(), stuckIn).isEmpty()) {
                inGround = false;
                setDeltaMovement(Vec3.ZERO);
            } else {
                inGroundTime++;
                if (!level().isClientSide && ++life >= 1200) discard();
                return;
            }
        }
        inGroundTime = 0;
        if (!level().isClientSide) {
            HitResult hit = findHit(position(), position().add(getDeltaMovement()));
            if (hit.getType() != HitResult.Type.MISS && !noPhysics) {
                hitTargetOrDeflectSelf(hit);
            }
        }
        if (isRemoved()) return;
        Vec3 motion = getDeltaMovement();
        Vec3 next = position().add(motion);
        if (motion.lengthSqr() > 1.0E-7) updateRotation(motion);
        setDeltaMovement(motion.scale(isInWater() ? 0.6 : 0.99));
        if (!noPhysics && !inGround) applyGravity();
        setPos(next);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        // Unlike Minecraft, there is no random critical bonus, no piercing and no setting targets
        // on fire.
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(getDeltaMovement().length() * baseDamage, Integer.MAX_VALUE)));
        Entity owner = getOwner();
        if (target.hurt(damageSources().arrow(this, owner != null ? owner : this), damage)) {
            if (target instanceof LivingEntity living) {
                Vec3 push = getDeltaMovement().multiply(1.0, 0.0, 1.0).normalize().scale(0.6);
                if (push.lengthSqr() > 0.0) living.push(push.x, 0.1, push.z);
                if (owner instanceof LivingEntity) living.setLastHurtByMob((LivingEntity) owner);
            }
            discard();
        } else {
            // Bounces off what it could not hurt.
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            if (!level().isClientSide && getDeltaMovement().lengthSqr() < 1.0E-7) {
                if (pickup == Pickup.ALLOWED) spawnAtLocation(getPickupItem(), 0.1F);
                discard();
            }
        }
    }

    // Stops at the hit point (backed off by 0.05) and sticks.
    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        Vec3 toHit = hit.getLocation().subtract(position());
        setDeltaMovement(toHit);
        Vec3 back = toHit.normalize().scale(0.05);
        setPos(getX() - back.x, getY() - back.y, getZ() - back.z);
        stuckIn = hit.getBlockPos();
        inGround = true;
        shakeTime = 7;
    }

    protected boolean tryPickup(Player player) {
        return switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.getAbilities().instabuild;
            default -> false;
        };
    }

    @Override
    public void playerTouch(Player player) {
        // Unlike Minecraft, an arrow with no physics that is not in ground cannot be picked up,
        // and pickup plays no animation.
        if (!level().isClientSide && inGround && shakeTime <= 0 && tryPickup(player)) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putShort("life", (short) life);
        tag.putBoolean("inGround", inGround);
        tag.putLong("stuckIn", stuckIn.asLong());
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.put("item", pickupItemStack.save(registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getShort("life");
        inGround = tag.getBoolean("inGround");
        stuckIn = BlockPos.of(tag.getLong("stuckIn"));
        // Indexes the values directly, unlike Minecraft's byOrdinal, which turns an out-of-range
        // byte into DISALLOWED.
        pickup = Pickup.values()[tag.getByte("pickup")];
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
        if (tag.contains("item", Tag.TAG_COMPOUND)) {
            pickupItemStack = ItemStack.parseOptional(registryAccess(), tag.getCompound("item"));
        }
    }

    @Override
    public void trackFrom(Entity source) {
        super.trackFrom(source);
        inGround = ((AbstractArrow) source).inGround;
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
