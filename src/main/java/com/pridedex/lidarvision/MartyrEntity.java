/*
 * A stationary mob: zero movement speed, full knockback resistance, no AI goals, no pushing and no
 * despawning keep it where it was spawned. On the server a countdown in tick plays a rasp or
 * gurgle when a player is near, and hurt adds a gurgle on non-lethal hits. Its cross is kept as a
 * packed position, saved under MartyrCross and read by isAtCross, which the cross block calls when
 * a piece is broken. The first death on the server calls MartyrAltarEvent.onMartyrDeath.
 */
package com.pridedex.lidarvision;

import java.util.Collections;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The martyr: a motionless mob bound to a cross. It makes ambient
 * rasping and gurgling sounds near players, holds no equipment and,
 * on death, hands over to {@link MartyrAltarEvent}.
 */
public class MartyrEntity extends Mob {
    private static final SoundEvent RASP = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "phantom_breath"));
    private static final SoundEvent GURGLE = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "colony_heartbeat"));

    static final SoundEvent SCREAM = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "wraith_scream"));

    /**
     * Packed with BlockPos.asLong; set by bindCross and restored from save data.
     */
    private long crossPos;
    private int soundTicks;
    /**
     * Kept only in memory, not in save data.
     */
    private boolean deathTriggered;

    public MartyrEntity(EntityType<? extends MartyrEntity> type, Level level) {
        super(type, level);
        this.xpReward = 12;
        // The first ambient sound comes 100 to 299 ticks after creation, so martyrs spawned
        // together do not sound in step.
        this.soundTicks = 100 + this.random.nextInt(200);
    }

    static AttributeSupplier.Builder attributes() {
        // Zero speed keeps it in place, and knockback resistance 1.0 cancels knockback.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        // No equipment is stored: every slot reads empty and setItemSlot discards what it is
        // given.
        return Collections.emptyList();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void tick() {
        if (!this.level().isClientSide && this.isAlive()) {
            // Ambient rasp or gurgle, only while a living, non-spectating
            // player is within 16 blocks.
            if (--this.soundTicks <= 0) {
                if (this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), 16.0, p -> p.isAlive() && !p.isSpectator()) != null) {
                    if (this.random.nextBoolean()) {
                        this.playSound(RASP, 0.35f, 0.54f);
                    } else {
                        this.playSound(GURGLE, 0.40f, 1.75f);
                    }
                }
                // The timer resets to 180 to 439 ticks whether or not a player was near, so the
                // player check runs once per cycle.
                this.soundTicks = 180 + this.random.nextInt(260);
            }
        }
        super.tick();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Gurgles only for a hit that landed and left the martyr alive; a killing blow leaves the
        // scream to the death sound.
        if (hurt && this.isAlive() && !this.level().isClientSide) {
            this.playSound(GURGLE, 0.55f, 0.6f);
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // The flag keeps the altar event to one call if die runs again for this martyr; clients
        // never trigger it.
        if (this.deathTriggered || this.level().isClientSide || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        this.deathTriggered = true;
        // The killer is null when the damage has no living source entity, as with the generic
        // damage the cross deals when broken.
        MartyrAltarEvent.onMartyrDeath(serverLevel, this, source.getEntity() instanceof LivingEntity killer ? killer : null);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putLong("MartyrCross", this.crossPos);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0.
        this.crossPos = tag.getLong("MartyrCross");
    }

    void bindCross(BlockPos pos) {
        this.crossPos = pos.asLong();
    }

    long crossPosition() {
        return this.crossPos;
    }

    boolean isAtCross(BlockPos pos) {
        // An exact bound-position match wins; otherwise the martyr's own block must be within 3 on
        // every axis. For example, a martyr at (10,64,10) and pos (12,66,7) give 2, 2 and 3, so it
        // counts.
        if (this.crossPos == pos.asLong()) {
            return true;
        }
        BlockPos mine = this.blockPosition();
        return Math.abs(mine.getX() - pos.getX()) <= 3
                && Math.abs(mine.getY() - pos.getY()) <= 3
                && Math.abs(mine.getZ() - pos.getZ()) <= 3;
    }

    @Override
    public float getSoundVolume() {
        return 1.1f;
    }

    @Override
    public float getVoicePitch() {
        return 0.72f;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return GURGLE;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SCREAM;
    }
}
