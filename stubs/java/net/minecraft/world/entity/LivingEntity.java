// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity; see README.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public abstract class LivingEntity extends Entity {
    public float yHeadRot, yHeadRotO, yBodyRot, yBodyRotO;
    public int hurtTime, hurtDuration, deathTime, invulnerableTime;
    public float xxa, yya, zza;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    public float attackAnim, oAttackAnim;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    protected boolean jumping;
    protected boolean dead;
    protected float lastHurt;
    protected int noActionTime;
    protected int lastHurtByPlayerTime;
    private int noJumpDelay;
    private float speed;
    private float health;
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Optional<BlockPos> sleepingPos = Optional.empty();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        health = getMaxHealth();
        setYRot(random.nextFloat() * 360.0F);
        yHeadRot = yBodyRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Minecraft also registers armour, absorption, scale, fall-damage and other attributes
        // here; this stub adds only these six.
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.JUMP_STRENGTH)
                .add(Attributes.GRAVITY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // Attributes and health

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    public boolean isBaby() { return false; }

    public boolean hasInfiniteMaterials() { return false; }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    @Override
    public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }

    @Override
    protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }

    // Rotation

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    @Override
    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    @Override
    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yHeadRot : yHeadRotO + (yHeadRot - yHeadRotO) * partialTick;
    }

    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }

    // Ticking

    @Override
    public void baseTick() {
        oAttackAnim = attackAnim;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (isDeadOrDying()) tickDeath();
        tickEffects();
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    // Falls beyond 3 blocks hurt: 1 per further block.
    @Override
    protected void onLanded(float fallDistance) {
        super.onLanded(fallDistance);
        int damage = (int) Math.ceil(fallDistance - 3.0F);
        if (damage > 0) hurt(damageSources().fall(), damage);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void tick() {
        super.tick();
        aiStep();
        updateSwingTime();
        double dx = getX() - xo, dz = getZ() - zo;
        float moved = (float) (dx * dx + dz * dz);
        // The body turns toward the walking direction; standing still it follows the head.
        if (moved > 0.0025F && isEffectiveAi()) {
            yBodyRot = turn(yBodyRot, (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F, 30.0F);
        }
        float headOff = wrap(yHeadRot - yBodyRot);
        if (Math.abs(headOff) > 75.0F) yBodyRot = yHeadRot - Math.signum(headOff) * 75.0F;
        walkAnimation.update(Math.min((float) Math.sqrt(moved) * 4.0F, 1.0F), 0.4F);
    }

    static float wrap(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    static float turn(float from, float to, float max) {
        float diff = Math.max(-max, Math.min(max, wrap(to - from)));
        return from + diff;
    }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(Math.abs(motion.x) < 0.003 ? 0 : motion.x, Math.abs(motion.y) < 0.003 ? 0 : motion.y,
                Math.abs(motion.z) < 0.003 ? 0 : motion.z);
        if (isImmobile()) {
            jumping = false;
            xxa = zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (jumping) {
            if (isInWater() || isInLava()) {
                setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
            } else if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        if (isControlledByLocalInstance()) travel(new Vec3(xxa, yya, zza));
        if (!level().isClientSide) pushEntities();
    }

    protected void serverAiStep() {
    }

    public int getNoActionTime() { return noActionTime; }

    protected boolean isImmobile() { return isDeadOrDying(); }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    protected void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        // Minecraft scales the jump by the block's jump factor, adds jump boost and a forward push
        // while sprinting; this stub applies only the attribute.
        setDeltaMovement(motion.x, Math.max(getAttributeValue(Attributes.JUMP_STRENGTH), motion.y), motion.z);
    }

    // Walking physics: ground friction 0.6, air drag 0.91, water drag 0.8.
    public void travel(Vec3 input) {
        float speedFactor = 1.0F;
        MobEffectInstance slow = getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        if (slow != null) speedFactor = Math.max(0.0F, 1.0F - 0.15F * (slow.getAmplifier() + 1));
        if (isInWater() || isInLava()) {
            moveRelative(0.02F * speedFactor, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 v = getDeltaMovement().scale(isInLava() ? 0.5 : 0.8);
            setDeltaMovement(v.x, v.y - getGravity() / 16.0, v.z);
            return;
        }
        // Minecraft takes friction from the block underfoot, so ice is slipperier, while this stub
        // always uses 0.6.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float accel = onGround() ? getSpeed() * speedFactor * (0.21600002F / (friction * friction * friction)) : 0.02F;
        moveRelative(accel, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * friction, (v.y - getGravity()) * 0.98, v.z * friction);
    }

    protected void pushEntities() {
        for (Entity other : level().getEntities(this, getBoundingBox(), e -> e.isPushable() && e != this)) {
            doPush(other);
        }
    }

    protected void doPush(Entity entity) { entity.push(this); }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    // Damage and death

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        noActionTime = 0;
        boolean fresh = true;
        if (invulnerableTime > 10 && !source.bypassesCooldown()) {
            // Within the invulnerability window only the part above the last hit counts.
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof net.minecraft.world.entity.player.Player) lastHurtByPlayerTime = 100;
        Entity direct = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
        if (fresh && direct != null) {
            knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        }
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) playSound(death, getSoundVolume(), getVoicePitch());
            die(source);
        } else if (fresh) {
            playHurtSound(source);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || amount <= 0) return;
        // Unlike Minecraft, armour, the resistance effect and absorption do not reduce the amount
        // before health is lowered.
        setHealth(getHealth() - amount);
        gameEvent(GameEvent.ENTITY_DAMAGE);
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0 || x * x + z * z < 1.0E-5) return;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    // NeoForge: LivingDeathEvent may cancel the death; the drops go through LivingDropsEvent.
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
        setPose(Pose.DYING);
        gameEvent(GameEvent.ENTITY_DIE);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        captureDrops(new ArrayList<>());
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // Minecraft also rolls the entity's loot table and drops experience at this point; this
        // stub does neither.
        dropCustomDeathLoot(level, source, recentlyHit);
        dropEquipment();
        Collection<ItemEntity> drops = captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            for (ItemEntity drop : drops) level.addFreshEntity(drop);
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    public float getSoundVolume() { return 1.0F; }

    public float getVoicePitch() {
        return (random.nextFloat() - random.nextFloat()) * 0.2F + (isBaby() ? 1.5F : 1.0F);
    }

    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    protected SoundEvent getDeathSound() { return null; }

    protected void playHurtSound(DamageSource source) {
        SoundEvent sound = getHurtSound(source);
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }

    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && isAlive() && !isSpectator(); }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // Effects

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), new MobEffectInstance(effect));
            return true;
        }
        return old.update(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    protected void tickEffects() {
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    // Hands and equipment

    public abstract Iterable<ItemStack> getArmorSlots();

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm getMainArm();

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(getSlotForHand(hand)); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(getSlotForHand(hand), stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public void swing(InteractionHand hand) {
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (swinging) {
            // Minecraft lengthens or shortens this 6-tick swing with haste and mining fatigue;
            // here it is fixed.
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    public float getAttackAnim(float partialTick) {
        float diff = attackAnim - oAttackAnim;
        if (diff < 0.0F) diff++;
        return oAttackAnim + diff * partialTick;
    }

    // Sleeping

    public Optional<BlockPos> getSleepingPos() { return sleepingPos; }

    public void setSleepingPos(BlockPos pos) { sleepingPos = Optional.of(pos); }

    public void clearSleepingPos() { sleepingPos = Optional.empty(); }

    public boolean isSleeping() { return sleepingPos.isPresent(); }

    public void startSleeping(BlockPos pos) {
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setSleepingPos(pos);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        // Minecraft looks for a free spot beside the bed to stand up in, while this stub puts the
        // entity back over the bed block.
        sleepingPos.ifPresent(pos -> setPos(pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5));
        setPose(Pose.STANDING);
        clearSleepingPos();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return pose == Pose.SLEEPING ? EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F) : super.getDimensions(pose);
    }

    // Saving and tracking

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Unlike Minecraft, active effects and attributes are not written, so they are lost on
        // reload.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        sleepingPos.ifPresent(pos -> {
            tag.putInt("SleepingX", pos.getX());
            tag.putInt("SleepingY", pos.getY());
            tag.putInt("SleepingZ", pos.getZ());
        });
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        if (tag.contains("SleepingX")) {
            setSleepingPos(new BlockPos(tag.getInt("SleepingX"), tag.getInt("SleepingY"), tag.getInt("SleepingZ")));
            setPose(Pose.SLEEPING);
        }
    }

    @Override
    public void trackFrom(Entity source) {
        super.trackFrom(source);
        LivingEntity living = (LivingEntity) source;
        health = living.health;
        hurtTime = living.hurtTime;
        yHeadRot = living.yHeadRot;
        yBodyRot = living.yBodyRot;
        sleepingPos = living.sleepingPos;
        if (living.swinging && !swinging) swing(living.swingingArm);
        activeEffects.clear();
        living.activeEffects.forEach((key, effect) -> activeEffects.put(key, new MobEffectInstance(effect)));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = living.getItemBySlot(slot);
            if (!ItemStack.matches(stack, getItemBySlot(slot))) setItemSlot(slot, stack.copy());
        }
    }
}
