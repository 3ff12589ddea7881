// Stand-in for Minecraft's net.minecraft.world.entity.Mob; see README.
package net.minecraft.world.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Brain<?> brain = new Brain<>();
    private LivingEntity target;
    private boolean persistenceRequired, noAi;
    private int ambientSoundTime;
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private ItemStack bodyArmor = ItemStack.EMPTY;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        lookControl = new LookControl(this);
        moveControl = new MoveControl(this);
        jumpControl = new JumpControl(this);
        navigation = createNavigation(level);
        if (!level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }

    public MoveControl getMoveControl() { return moveControl; }

    public LookControl getLookControl() { return lookControl; }

    public JumpControl getJumpControl() { return jumpControl; }

    public Brain<?> getBrain() { return brain; }

    // Walking speed is also the forward input.
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        zza = speed;
    }

    public void setZza(float zza) { this.zza = zza; }

    public int getHeadRotSpeed() { return 10; }

    public int getMaxHeadXRot() { return 40; }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }

    public boolean isNoAi() { return noAi; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    @Override
    public boolean isEffectiveAi() { return super.isEffectiveAi() && !isNoAi(); }

    public void setPersistenceRequired() { persistenceRequired = true; }

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    protected boolean shouldDespawnInPeaceful() { return false; }

    // Called by the server level each tick: far or idle mobs without persistence go away.
    public void checkDespawn() {
        if (level().getDifficulty() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) {
            discard();
            return;
        }
        if (isPersistenceRequired()) {
            noActionTime = 0;
            return;
        }
        Player nearest = level().getNearestPlayer(this, -1.0);
        if (nearest == null) return;
        double distance = nearest.distanceToSqr(this);
        int far = getType().getCategory().getDespawnDistance(), close = getType().getCategory().getNoDespawnDistance();
        if (distance > (double) far * far && removeWhenFarAway(distance)) {
            discard();
        } else if (noActionTime > 600 && random.nextInt(800) == 0 && distance > (double) close * close
                && removeWhenFarAway(distance)) {
            discard();
        } else if (distance < (double) close * close) {
            noActionTime = 0;
        }
    }

    // AI: the full goal pass runs every other tick, running goals that ask for it tick every tick.
    @Override
    protected void serverAiStep() {
        noActionTime++;
        if ((tickCount + getId()) % 2 != 0 && tickCount > 1) {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        } else {
            targetSelector.tick();
            goalSelector.tick();
        }
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (!level().isClientSide && isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            SoundEvent sound = getAmbientSound();
            if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    public int getAmbientSoundInterval() { return 80; }

    protected SoundEvent getAmbientSound() { return null; }

    // Turns the body yaw and pitch toward the entity by at most the given steps.
    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - getX(), dz = entity.getZ() - getZ();
        double targetY = entity instanceof LivingEntity living ? living.getEyeY()
                : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0;
        double dy = targetY - getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        setXRot(turn(getXRot(), pitch, maxXRotIncrease));
        setYRot(turn(getYRot(), yaw, maxYRotIncrease));
    }

    // Spawning

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            SpawnGroupData spawnData) {
        // Only hands the group data back; the game's Mob also adds a random bonus to its follow
        // range and makes some mobs left-handed.
        return spawnData;
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) { return true; }

    public int getMaxSpawnClusterSize() { return 4; }

    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType,
            BlockPos pos, RandomSource random) {
        BlockPos below = pos.below();
        return spawnType == MobSpawnType.SPAWNER || level.getBlockState(below).isValidSpawn(level, below, type);
    }

    // Combat

    protected AABB getAttackBoundingBox() {
        AABB box = getBoundingBox();
        // Always widens the mob's own box; while the mob rides something, the game widens the
        // union of its box with the vehicle's.
        return new AABB(box.minX - 0.828, box.minY, box.minZ - 0.828, box.maxX + 0.828, box.maxY, box.maxZ + 0.828);
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getAttackBoundingBox().intersects(target.getBoundingBox());
    }

    // Melee hit with the ATTACK_DAMAGE attribute.
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Only deals the attribute damage; the game's version also applies the knockback attribute
        // and enchantment effects and records the last hurt mob.
        return target.hurt(damageSources().mobAttack(this), damage);
    }

    // What MeleeAttackGoal uses: a swing, then doHurtTarget (which the mod's mobs override).
    public boolean performAttack(Entity target) {
        swing(InteractionHand.MAIN_HAND);
        return doHurtTarget(target);
    }

    // Equipment

    @Override
    public Iterable<ItemStack> getArmorSlots() { return Arrays.asList(armorItems); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> handItems[0];
            case OFFHAND -> handItems[1];
            case BODY -> bodyArmor;
            default -> armorItems[slot.getIndex()];
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> handItems[0] = stack;
            case OFFHAND -> handItems[1] = stack;
            case BODY -> bodyArmor = stack;
            default -> armorItems[slot.getIndex()] = stack;
        }
    }

    /**
     * Always right here; in the game a left-handed mob reports its left arm.
     */
    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    // Each equipped item drops with the game's default chance of 8.5%.
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            // Fixed chance, no Looting bonus and only on a recent hit; the game keeps a chance per
            // slot, drops items whose chance exceeds 1 even without a recent hit, and damages
            // drops that are not guaranteed.
            if (!stack.isEmpty() && recentlyHit && random.nextFloat() < 0.085F) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    // Saving

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saves only these flags; the game's Mob also writes equipment, drop chances, loot pickup,
        // leash and handedness.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }

    @Override
    public void trackFrom(Entity source) {
        super.trackFrom(source);
        noAi = ((Mob) source).noAi;
    }
}
