/*
 * Hostile monster that reacts to lidar scans. onAnyScan and onFocusScan find living wraiths around
 * a player and call heardScan or scanned. These store a trail point (lastKnown) with a countdown
 * (trackTicks) and may engage the player as target with a freeze (frenzy). tick decays the
 * counters, drops invalid targets, refreshes the trail while pursuing and looks for visible prey
 * while a trail exists. FrenzyGoal holds it still, MeleeAttackGoal chases, and TrackGoal walks to
 * lastKnown when no target is set. A landed hit on a lidar-wearing player writes an overload
 * deadline into that player's persistent data.
 */
package com.pridedex.lidarvision;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Hostile underground mob that hunts players who draw its attention by scanning. */
public class ScanWraithEntity extends Monster {
    /**
     * Radius for hearing scans, the follow range, and the distance beyond which tick drops a held
     * target (compared squared, 2304).
     */
    private static final double HEARING_RANGE = 48.0D;
    /**
     * heardScan engages at once only inside this distance and with line of sight.
     */
    private static final double LUNGE_RANGE = 12.0D;
    private static final int MAX_TRACK_TICKS = 900;

    /**
     * Trail point the wraith walks toward; null means no trail. tick sets it back to null when
     * trackTicks counts down to zero.
     */
    private Vec3 lastKnown;
    /**
     * Countdown for lastKnown; TrackGoal runs only while it is above zero.
     */
    private int trackTicks;
    /**
     * Set to 100 after each heardScan reaction, so further ordinary scans are ignored until it
     * runs out.
     */
    private int reactionCooldown;
    /**
     * Counts down only while within 14 blocks of a target: the first pulse comes after 120 such
     * ticks, then every 70.
     */
    private int heartbeatTicks = 120;
    /**
     * Replaced in the constructor by a random start.
     */
    private int groanTicks = 300;
    // Ticks left to stand still and stare at the target after being provoked.
    private int frenzy;

    /**
     * Sound events for the lidarvision namespace; variable range means their audible distance
     * follows the volume.
     */
    private static final SoundEvent GROAN = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "wraith_groan"));
    private static final SoundEvent SCREAM = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "wraith_scream"));
    private static final SoundEvent DEATH_CRY = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "wraith_death"));
    private static final SoundEvent PULSE = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "colony_heartbeat"));

    public ScanWraithEntity(EntityType<? extends ScanWraithEntity> type, Level level) {
        super(type, level);
        this.xpReward = 12;
        // nextInt(201) gives 0 to 200, so the first groan falls 200 to 400 ticks after creation;
        // tick then picks 160 to 359.
        this.groanTicks = 200 + this.random.nextInt(201);
    }

    /**
     * Follow range equals the hearing range, so target tracking reaches as far as a scan can be
     * heard.
     */
    static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 44.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.21D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.FOLLOW_RANGE, HEARING_RANGE);
    }

    /**
     * footprint is the type's box with its bottom centre at pos, used for the collision and liquid
     * checks.
     */
    static boolean canSpawn(EntityType<ScanWraithEntity> type, ServerLevelAccessor level, MobSpawnType spawnType,
                            BlockPos pos, RandomSource random) {
        // Overworld only, out of sight of the sky, rarely (1 in 12), on a valid
        // floor with room to stand and no liquid.
        AABB footprint = type.getDimensions().makeBoundingBox(Vec3.atBottomCenterOf(pos));
        // The && chain short-circuits, so the 1-in-12 draw is only made after the dimension, sky
        // and difficulty checks pass.
        return level.getLevel().dimension() == Level.OVERWORLD
                && !level.canSeeSky(pos)
                && level.getDifficulty() != Difficulty.PEACEFUL
                && random.nextInt(12) == 0
                && Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random)
                && level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), type)
                && level.noCollision(footprint)
                && !level.containsAnyLiquid(footprint);
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        // Keep eggs and structure-specific placements available on Peaceful;
        // natural cadence alone is difficulty-gated.
        return spawnType != MobSpawnType.NATURAL || level.getDifficulty() != Difficulty.PEACEFUL;
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Natural spawning places at most one wraith per group.
        return 1;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. FrenzyGoal (1) and MeleeAttackGoal (2) both claim movement, so the
        // freeze suppresses the chase until frenzy runs out; TrackGoal (3) runs only without a
        // target.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FrenzyGoal());
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, false));
        goalSelector.addGoal(3, new TrackGoal());
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.55D));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // Retaliate only against an attacker it can see.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return getLastHurtByMob() != null
                        && hasLineOfSight(getLastHurtByMob())
                        && super.canUse();
            }
        });
    }

    /**
     * Dead, creative and spectator players are never engaged; used by heardScan, scanned and the
     * trail search in tick.
     */
    private static boolean validPrey(Player player) {
        return player.isAlive() && !player.isCreative() && !player.isSpectator();
    }

    /** Any deliberate scan: within general hearing, it can turn to notice. */
    static void onAnyScan(ServerPlayer surveyor) {
        // The search box is the player's box grown by 48 on each axis, so its corners reach
        // further than 48; heardScan rechecks the true distance.
        surveyor.serverLevel().getEntitiesOfClass(ScanWraithEntity.class,
                        surveyor.getBoundingBox().inflate(HEARING_RANGE), Entity::isAlive)
                .forEach(wraith -> wraith.heardScan(surveyor));
    }

    /** A scan focused on this exact wraith provokes it. */
    static void onFocusScan(ServerPlayer surveyor, int targetId) {
        // The box is doubled to 96, and the predicate matches only the given id, so at most one
        // wraith is provoked.
        surveyor.serverLevel().getEntitiesOfClass(ScanWraithEntity.class,
                        surveyor.getBoundingBox().inflate(HEARING_RANGE * 2.0D),
                        w -> w.getId() == targetId && w.isAlive())
                .forEach(wraith -> wraith.scanned(surveyor));
    }

    /** The survey spoke while this wraith could hear it: it notices and approaches. */
    void heardScan(ServerPlayer surveyor) {
        // Any reaction starts the cooldown even without engaging. Example: at 20 blocks it groans
        // and tracks for 360 ticks; at 8 blocks with sight it also engages with a 10-tick freeze.
        if (this.isAlive() && !this.isNoAi() && this.reactionCooldown <= 0
                && validPrey(surveyor)) {
            double distance = this.distanceTo(surveyor);
            if (distance > HEARING_RANGE) return;
            this.reactionCooldown = 100;
            this.lastKnown = surveyor.position();
            this.trackTicks = 360;
            this.playSound(GROAN, 0.42F, 0.5F);
            if (distance < LUNGE_RANGE && this.hasLineOfSight(surveyor)) engage(surveyor, 10);
        }
    }

    void scanned(ServerPlayer surveyor) {
        // Unlike heardScan there is no cooldown or distance check. A creative or spectator player
        // is still tracked for 400 ticks but not targeted.
        if (this.isAlive() && !this.isNoAi()) {
            this.playSound(SCREAM, 0.69F, 0.7F);
            this.lastKnown = surveyor.position();
            this.trackTicks = 400;
            if (validPrey(surveyor)) engage(surveyor, 26);
        }
    }

    /** Target the player, remember where it is and freeze for the given frenzy ticks. */
    private void engage(Player target, int frenzyTicks) {
        // Stopping navigation makes the freeze start in place; a frenzyTicks of 0 lets melee begin
        // at once.
        this.setTarget(target);
        this.frenzy = frenzyTicks;
        this.lastKnown = target.position();
        this.trackTicks = 400;
        this.getNavigation().stop();
    }

    @Override
    public void tick() {
        // Dead or no-AI wraiths skip all of this but still run super.tick.
        if (this.isAlive() && !this.isNoAi()) {
            if (this.reactionCooldown > 0) this.reactionCooldown--;
            // The pre-decrement clears lastKnown only on the tick that reaches exactly zero; a
            // value already at zero is left alone.
            if (this.trackTicks > 0 && --this.trackTicks == 0) this.lastKnown = null;
            // Leftover frenzy is dropped when the target is lost, so a later target, such as from
            // retaliation, does not freeze it.
            if (this.frenzy > 0 && this.getTarget() == null) this.frenzy = 0;
            // The groan is pitched 0.6 while hunting or tracking and 0.7 when idle.
            if (--this.groanTicks <= 0) {
                // Groans play only when a player is close enough to hear them.
                if (this.level().getNearestPlayer(this, 40.0D) != null)
                    this.playSound(GROAN, 0.51F, this.getTarget() != null || this.trackTicks > 0 ? 0.6F : 0.7F);
                this.groanTicks = 160 + this.random.nextInt(200);
            }
            LivingEntity target = this.getTarget();
            if (target != null) {
                // A target is dropped if it is dead, in creative or spectator mode, or more than
                // 48 blocks away.
                boolean invalidTarget = !target.isAlive()
                        || (target instanceof Player player && (player.isCreative() || player.isSpectator()))
                        || this.distanceToSqr(target) > HEARING_RANGE * HEARING_RANGE;
                if (invalidTarget) {
                    this.setTarget(null);
                    this.getNavigation().stop();
                } else {
                    // Beacon cadence tied to the actual pursuit, not global proximity.
                    this.lastKnown = target.position();
                    this.trackTicks = 400;
                    if (this.distanceTo(target) < 14.0D && --this.heartbeatTicks <= 0) {
                        this.heartbeatTicks = 70;
                        this.playSound(PULSE, 0.54F, 0.7F);
                    }
                }
            }
            // While following a trail, engage any valid player it can see nearby.
            if (this.getTarget() == null && this.lastKnown != null && this.tickCount % 10 == 0) {
                Player prey = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), 26.0D,
                        e -> e instanceof Player p && validPrey(p) && this.hasLineOfSight(p));
                if (prey != null) {
                    engage(prey, 0);
                    this.playSound(GROAN, 0.6F, 0.63F);
                }
            }
        }
        // Runs after the counters are updated, so the goal selectors see this tick's target and
        // trail.
        super.tick();
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Only hits that landed can break the lidar.
        boolean landed = super.doHurtTarget(target);
        if (landed && target instanceof ServerPlayer surveyor) this.breakLidar(surveyor);
        return landed;
    }

    private void breakLidar(ServerPlayer surveyor) {
        // Does nothing unless the item in the lidar slot is a lidar.
        if (!LidarEquipmentSlot.isLidar(LidarEquipmentSlot.equipped(surveyor))) return;

        // Use the server's canonical clock.
        long now = surveyor.serverLevel().getServer().overworld().getGameTime();
        // Recovery length comes from the player's profile; the deadline is now plus that, e.g. now
        // 1000 and duration 200 give 1200.
        int duration = LidarOverload.recoveryTicks(LidarOverload.profile(surveyor));
        CompoundTag data = surveyor.getPersistentData();
        data.putInt("SonarisOverloadDuration", duration);
        data.putLong("SonarisOverloadUntil", now + duration);
        this.playSound(SoundEvents.ITEM_BREAK, 0.9F, 0.75F);
        this.playSound(SoundEvents.GLASS_BREAK, 0.7F, 0.6F);
    }

    @Override
    public float getSoundVolume() {
        // Fixed volume and pitch for sounds that use the mob defaults, such as the hurt and death
        // sounds.
        return 0.6F;
    }

    @Override
    public float getVoicePitch() {
        return 0.7F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // A quiet, low stone step replaces the block's own step sound.
        this.playSound(SoundEvents.STONE_STEP, 0.21F, 0.42F);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // The hurt sound reuses the groan.
        return GROAN;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return DEATH_CRY;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // lastKnown is not saved, so after a reload TrackGoal stays idle until a new trail is set,
        // whatever trackTicks holds.
        tag.putInt("WraithTrackTicks", this.trackTicks);
        tag.putInt("WraithFrenzy", this.frenzy);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loaded values are clamped to 0..1200 and 0..200; a missing key keeps the current value.
        if (tag.contains("WraithTrackTicks"))
            this.trackTicks = Math.max(0, Math.min(1200, tag.getInt("WraithTrackTicks")));
        if (tag.contains("WraithFrenzy"))
            this.frenzy = Math.max(0, Math.min(200, tag.getInt("WraithFrenzy")));
    }

    /**
     * While frenzy ticks remain and a target is set, the wraith stands still
     * and stares at its target.
     */
    private final class FrenzyGoal extends Goal {
        /**
         * Claiming MOVE and LOOK shuts out melee, tracking, strolling and the looking goals while
         * it runs.
         */
        FrenzyGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return ScanWraithEntity.this.frenzy > 0 && ScanWraithEntity.this.getTarget() != null;
        }

        @Override
        public boolean canContinueToUse() {
            return ScanWraithEntity.this.frenzy > 0 && ScanWraithEntity.this.getTarget() != null;
        }

        @Override
        public void tick() {
            // Decrements once per goal tick; navigation is stopped every time so nothing else
            // moves it during the freeze.
            ScanWraithEntity.this.frenzy--;
            ScanWraithEntity.this.getNavigation().stop();
            LivingEntity target = ScanWraithEntity.this.getTarget();
            if (target != null)
                ScanWraithEntity.this.getLookControl().setLookAt(target, 60.0F, 60.0F);
        }
    }

    /**
     * Walks toward lastKnown while no target is set; the inherited canContinueToUse repeats
     * canUse, so it ends when a target appears or the trail expires.
     */
    private final class TrackGoal extends Goal {
        /**
         * Goal ticks left before the next path request.
         */
        private int repath;

        TrackGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return ScanWraithEntity.this.getTarget() == null
                    && ScanWraithEntity.this.lastKnown != null
                    && ScanWraithEntity.this.trackTicks > 0;
        }

        @Override
        public void start() {
            // Path on the first tick of a fresh trail.
            this.repath = 0;
        }

        @Override
        public void tick() {
            // tick can clear lastKnown between this goal's checks, so it is tested again here.
            if (ScanWraithEntity.this.lastKnown == null) return;
            // Looks one block above the trail point.
            ScanWraithEntity.this.getLookControl().setLookAt(ScanWraithEntity.this.lastKnown.x,
                    ScanWraithEntity.this.lastKnown.y + 1.0D, ScanWraithEntity.this.lastKnown.z);
            // Requests a new path every 30 goal ticks at speed 0.95; start zeroes the counter so
            // the first tick paths at once.
            if (--this.repath <= 0) {
                this.repath = 30;
                ScanWraithEntity.this.getNavigation().moveTo(ScanWraithEntity.this.lastKnown.x,
                        ScanWraithEntity.this.lastKnown.y, ScanWraithEntity.this.lastKnown.z, 0.95D);
            }
        }

        @Override
        public void stop() {
            // Stops walking when the trail ends or a target takes over, so the old path is not
            // followed.
            ScanWraithEntity.this.getNavigation().stop();
        }
    }
}
