/*
 * Drives a hostile underground mob that hunts players by sound and short-range sight. Player
 * vibrations, echo arrows, guard calls and pack calls all feed into `hear` or `answer`, which set
 * `lastHeard`, `searchTicks` and `freezeTicks`. `InvestigateGoal` freezes, walks to that spot,
 * sweeps around it and finally forgets it. A player seen within a few blocks becomes the melee
 * target. Losing sight turns the player's smoothed velocity into a predicted spot to search.
 * Agitation keeps a `patrolCenter` alive for `PatrolGoal`, and part of this state survives save
 * and load.
 */
package com.pridedex.lidarvision;

import java.util.EnumSet;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;
import net.minecraft.world.phys.Vec3;

public final class SnidderEntity extends Monster implements VibrationSystem {
    /**
     * Time values in this class are in ticks. This radius serves as the vibration listener radius,
     * the follow range, the largest distance at which a target is kept, and the divisor that turns
     * vibration distance into loudness.
     */
    public static final int HEARING_RADIUS = 24;
    public static final int HEARING_COOLDOWN = 20;
    public static final int SEARCH_TICKS = 200;

    /**
     * Sixteen is four blocks squared. This range serves both for acquiring a seen player and as
     * melee reach. The agitated value of 36 widens acquisition to six blocks.
     */
    private static final double CONFIRM_RANGE_SQR = 16.0;
    private static final double AGITATED_CONFIRM_RANGE_SQR = 36.0;
    /**
     * Agitation is refreshed to this value while a target stays in sight or is lost. It also
     * shortens the hearing cooldown and lengthens searches.
     */
    private static final int AGITATED_TICKS = 600;
    private static final int PACK_RADIUS = 20;
    private static final int PACK_COOLDOWN = 100;
    /**
     * Only game events in this tag reach the vibration listener at all.
     */
    private static final TagKey<GameEvent> HEARD_EVENTS = TagKey.create(Registries.GAME_EVENT,
            ResourceLocation.fromNamespaceAndPath("lidarvision", "snidder_hears"));
    /**
     * Synced to clients and rewritten every server tick from `lastHeard` and the target.
     */
    private static final EntityDataAccessor<Boolean> SEARCHING =
            SynchedEntityData.defineId(SnidderEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Not final because loading replaces it with the decoded listener state.
     */
    private VibrationSystem.Data vibrationData = new VibrationSystem.Data();
    private final VibrationSystem.User vibrationUser = new HearingUser();
    private final DynamicGameEventListener<VibrationSystem.Listener> vibrationListener =
            new DynamicGameEventListener<>(new VibrationSystem.Listener(this));
    private final MobSoundMemory memory = new MobSoundMemory();
    /**
     * A null value means there is nothing to investigate. Any non-null value lets
     * `InvestigateGoal` run and blocks `PatrolGoal`.
     */
    private BlockPos lastHeard;
    private int searchTicks;
    private int hearingCooldown;
    /**
     * Set by `hear`, `answer` and `loseSight`, and read by `InvestigateGoal` to scale approach
     * speed.
     */
    private float lastLoudness = 0.5F;
    /**
     * Only `InvestigateGoal.tick` counts this down, holding the mob still while it stares at the
     * sound.
     */
    private int freezeTicks;
    private int agitatedTicks;
    private BlockPos patrolCenter;
    private int packCooldown;
    /**
     * Last sampled target position and its smoothed per-tick displacement, used by `loseSight` to
     * lead the search.
     */
    private Vec3 lastTargetPos;
    private Vec3 targetVelocity = Vec3.ZERO;

    public SnidderEntity(EntityType<? extends SnidderEntity> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, HEARING_RADIUS);
    }

    /**
     * Every condition must hold: Overworld, more than eight blocks below sea level (sea level 63
     * allows y 54 and lower), no sky view, vanilla monster rules, no valid result from
     * `AncientCityPopulation.cityAt`, a valid floor, and a bounding box with neither collisions
     * nor liquid.
     */
    public static boolean canSpawn(EntityType<SnidderEntity> type, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return level.getLevel().dimension() == Level.OVERWORLD
                && pos.getY() < level.getSeaLevel() - 8
                && !level.canSeeSky(pos)
                && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random)
                && !AncientCityPopulation.cityAt(level.getLevel(), pos).isValid()
                && level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), type)
                && level.noCollision(type.getDimensions().makeBoundingBox(Vec3.atBottomCenterOf(pos)))
                && !level.containsAnyLiquid(type.getDimensions().makeBoundingBox(Vec3.atBottomCenterOf(pos)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(SEARCHING, false);
    }

    public boolean isSearching() {
        return this.entityData.get(SEARCHING);
    }

    BlockPos lastHeardPosition() {
        return this.lastHeard;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(2, new InvestigateGoal());
        this.goalSelector.addGoal(3, new PatrolGoal());
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }

    /**
     * All hunting logic runs on the server before `super.tick`. Expiring agitation clears the
     * patrol centre only on its step from one to zero. An expiring search gives up only if
     * `lastHeard` is still set, since a finished sweep may already have cleared it.
     */
    @Override
    public void tick() {
        if (!this.level().isClientSide && this.isAlive() && !this.isNoAi()) {
            if (this.hearingCooldown > 0) {
                this.hearingCooldown--;
            }
            if (this.packCooldown > 0) {
                this.packCooldown--;
            }
            if (this.agitatedTicks > 0 && --this.agitatedTicks == 0) {
                this.patrolCenter = null;
            }
            if (this.searchTicks > 0 && --this.searchTicks == 0 && this.lastHeard != null) {
                giveUp();
            }
            // Vibration delivery happens here, so `hear` may change `lastHeard` and the cooldowns
            // before the target checks below.
            VibrationSystem.Ticker.tick(this.level(), this.vibrationData, this.vibrationUser);
            LivingEntity target = this.getTarget();
            if (target != null) {
                // Sampling comes before the checks so that a target lost on this tick still
                // contributes its last movement to the prediction.
                trackTarget(target);
                // The target is dropped unless it is a valid player no farther than 24 blocks
                // (squared distance 576). At exactly 576 it is kept.
                if (!(target instanceof Player player && validPlayer(player)
                        && !(distanceToSqr(target) > HEARING_RADIUS * HEARING_RADIUS))) {
                    this.setTarget(null);
                    this.getNavigation().stop();
                } else if (hasLineOfSight(target)) {
                    this.lastHeard = target.blockPosition();
                    this.searchTicks = SEARCH_TICKS;
                    this.agitatedTicks = AGITATED_TICKS;
                    this.patrolCenter = target.blockPosition();
                } else {
                    loseSight(target);
                }
            } else {
                this.lastTargetPos = null;
                this.targetVelocity = Vec3.ZERO;
            }
            // An untargeted mob looks for players only every tenth tick. The search radius is the
            // square root of the range: four blocks, or six when agitated.
            if (this.getTarget() == null && this.tickCount % 10 == 0) {
                double rangeSqr = this.agitatedTicks > 0 ? AGITATED_CONFIRM_RANGE_SQR : CONFIRM_RANGE_SQR;
                Player player = this.level().getNearestPlayer(
                        this.getX(), this.getY(), this.getZ(), Math.sqrt(rangeSqr),
                        entity -> entity instanceof Player candidate && validPlayer(candidate)
                                && hasLineOfSight(candidate));
                // The candidate is checked again against the squared range and line of sight
                // before it becomes the target. Acquiring it alerts the pack at full loudness.
                if (player != null && validPlayer(player) && distanceToSqr(player) <= rangeSqr
                        && hasLineOfSight(player)) {
                    this.setTarget(player);
                    this.freezeTicks = 0;
                    callPack(player.blockPosition(), 1.0F);
                }
            }
            // Searching means a remembered spot with no target, which also covers the freeze and
            // sweep phases.
            this.entityData.set(SEARCHING, this.lastHeard != null && this.getTarget() == null);
        }
        super.tick();
    }

    private static boolean validPlayer(Player player) {
        return player.isAlive() && !player.isCreative() && !player.isSpectator();
    }

    /**
     * An exponential moving average with weights 0.8 and 0.2. For a player moving a steady 0.2
     * blocks per tick, the estimate goes 0.04, 0.072, 0.098 and so on toward 0.2. The first call
     * only records a position.
     */
    private void trackTarget(LivingEntity target) {
        Vec3 position = target.position();
        if (this.lastTargetPos != null) {
            this.targetVelocity = this.targetVelocity.scale(0.8)
                    .add(position.subtract(this.lastTargetPos).scale(0.2));
        }
        this.lastTargetPos = position;
    }

    /**
     * Only horizontal velocity is used, and crouching players are not led. Below 0.01 blocks per
     * tick (squared 1e-4) the prediction stays at the last position. The lead is 25 ticks of
     * travel capped at six blocks: 0.2 blocks per tick gives five blocks, and 0.3 gives 7.5, which
     * is capped to six.
     */
    private void loseSight(LivingEntity target) {
        Vec3 position = target.position();
        Vec3 prediction = position;
        Vec3 velocity = this.targetVelocity.multiply(1.0, 0.0, 1.0);
        if ((!(target instanceof Player player) || !player.isCrouching()) && velocity.lengthSqr() > 1.0E-4) {
            Vec3 direction = velocity.normalize();
            double lead = Math.min(6.0, velocity.length() * 25.0);
            prediction = position.add(direction.scale(lead));
        }
        this.setTarget(null);
        this.getNavigation().stop();
        this.lastHeard = BlockPos.containing(prediction);
        this.lastLoudness = 1.0F;
        // A lost target earns 300 ticks of search, longer than a plain heard sound at the same
        // loudness when not agitated.
        this.searchTicks = SEARCH_TICKS + 100;
        this.agitatedTicks = AGITATED_TICKS;
        // Patrol centres on where the player was last seen, not on the predicted spot.
        this.patrolCenter = BlockPos.containing(position);
        this.memory.hear(this.lastHeard, 1.0F, this.level().getGameTime());
    }

    /**
     * The spot is reported to memory before being cleared, because `markEmpty` needs the position.
     */
    private void giveUp() {
        this.memory.markEmpty(this.lastHeard, this.level().getGameTime());
        this.lastHeard = null;
    }

    /**
     * Credibility is read before this sound is recorded, so it reflects earlier history only. The
     * cooldown is set even when the sound is then ignored, at 10 ticks when agitated and 20
     * otherwise.
     */
    void hear(BlockPos position, float loudness, boolean shareWithPack) {
        long now = this.level().getGameTime();
        float credibility = this.memory.credibility(position, now);
        this.memory.hear(position, loudness, now);
        this.hearingCooldown = this.agitatedTicks > 0 ? 10 : HEARING_COOLDOWN;

        // Without a target, sounds of low credibility may be ignored.
        if (this.getTarget() == null && credibility < 1.0F
                && this.random.nextFloat() > credibility) {
            return;
        }

        boolean fresh = this.lastHeard == null;
        // A sound counts as moved only when it is more than six blocks (squared 36) from the
        // current spot. Smaller shifts update the spot without any freeze or sound.
        boolean moved = !fresh && this.lastHeard.distSqr(position) > 36.0;
        this.lastHeard = position.immutable();
        this.lastLoudness = loudness;
        // For example, loudness 0.5 while agitated gives 200 + 50 + 100 = 350 ticks.
        this.searchTicks = SEARCH_TICKS + (int) (loudness * 100.0F)
                + (this.agitatedTicks > 0 ? 100 : 0);
        // Only a first sound freezes the mob, for 10 to 17 ticks. A moved sound just plays a
        // quieter, higher-pitched sniff.
        if (this.getTarget() == null && (fresh || moved)) {
            if (fresh) {
                this.freezeTicks = 10 + this.random.nextInt(8);
                this.getNavigation().stop();
            }
            this.playSound(SoundEvents.SNIFFER_SCENTING, fresh ? 0.8F : 0.5F, fresh ? 0.75F : 0.9F);
        }
        this.getLookControl().setLookAt(position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5);
        // Vibrations and echo arrows pass the sound on. Guard calls pass false, which keeps pack
        // calls from looping.
        if (shareWithPack) {
            callPack(position, loudness);
        }
    }

    /**
     * Echo arrows always count as loudness 0.9 and skip the vibration cooldown and radius checks,
     * but not the credibility gate in `hear`.
     */
    void hearEchoArrow(Vec3 position) {
        if (this.level().isClientSide || !this.isAlive() || this.isNoAi()) {
            return;
        }
        hear(BlockPos.containing(position), 0.9F, true);
    }

    /**
     * Agitation is raised to at least 1200 ticks, twice the normal value and the same cap used on
     * load. It is never shortened.
     */
    void guard(Vec3 position, boolean shareWithPack) {
        if (this.level().isClientSide) {
            return;
        }
        this.patrolCenter = BlockPos.containing(position);
        this.agitatedTicks = Math.max(this.agitatedTicks, 1200);
        if (shareWithPack) {
            hear(this.patrolCenter, 1.0F, false);
        }
    }

    /**
     * Runs at most once per 100 ticks. It reaches only idle, living, AI-enabled neighbours whose
     * boxes fall within 20 blocks. Each neighbour is sent five blocks to the side of the spot,
     * perpendicular to its own approach, with alternating sides. The counter increments before
     * `answer`, so the freezes are 14, 20, 26 and so on. Neighbours standing horizontally on the
     * spot are skipped without advancing the counter.
     */
    private void callPack(BlockPos position, float loudness) {
        if (this.level().isClientSide || this.packCooldown > 0) {
            return;
        }
        this.packCooldown = PACK_COOLDOWN;
        Vec3 center = Vec3.atBottomCenterOf(position);
        int neighbors = 0;
        for (SnidderEntity neighbor : this.level().getEntitiesOfClass(
                SnidderEntity.class,
                this.getBoundingBox().inflate(PACK_RADIUS),
                other -> other != this && other.isAlive() && !other.isNoAi() && other.getTarget() == null)) {
            Vec3 approach = center.subtract(neighbor.position()).multiply(1.0, 0.0, 1.0);
            if (approach.lengthSqr() < 1.0E-4) {
                continue;
            }
            Vec3 side = new Vec3(-approach.z, 0.0, approach.x).normalize();
            BlockPos pick = BlockPos.containing(center.add(side.scale((neighbors++ % 2 == 0 ? 1 : -1) * 5)));
            neighbor.answer(pick, loudness * 0.8F, 8 + neighbors * 6);
        }
    }

    /**
     * Unlike `hear`, this call skips the credibility gate and cooldown and never calls the pack
     * again. The freeze takes the larger value, so an existing freeze is not shortened.
     */
    private void answer(BlockPos position, float loudness, int freeze) {
        if (!this.isAlive() || this.isNoAi() || this.getTarget() != null) {
            return;
        }
        this.memory.hear(position, loudness, this.level().getGameTime());
        this.lastHeard = position.immutable();
        this.lastLoudness = loudness;
        this.searchTicks = SEARCH_TICKS;
        this.freezeTicks = Math.max(this.freezeTicks, freeze);
        this.playSound(SoundEvents.SNIFFER_SCENTING, 0.6F, 0.6F);
    }

    /**
     * Sweeps the gaze around a three-block circle at eye height. The angle advances 0.2 radians
     * per tick, so a full turn takes about 31 ticks.
     */
    private void sniff() {
        double angle = this.tickCount * 0.2;
        this.getLookControl().setLookAt(
                this.getX() + Math.cos(angle) * 3.0, this.getEyeY(), this.getZ() + Math.sin(angle) * 3.0);
    }

    @Override
    public boolean dampensVibrations() {
        return true;
    }

    /**
     * Melee reach is the fixed four-block confirm range, not a hitbox-based reach.
     */
    @Override
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return distanceToSqr(target) <= CONFIRM_RANGE_SQR;
    }

    /**
     * The listener is registered only on the server level.
     */
    @Override
    public void updateDynamicGameEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> callback) {
        if (this.level() instanceof ServerLevel level) {
            callback.accept(this.vibrationListener, level);
        }
    }

    @Override
    public VibrationSystem.Data getVibrationData() {
        return this.vibrationData;
    }

    @Override
    public VibrationSystem.User getVibrationUser() {
        return this.vibrationUser;
    }

    private final class HearingUser implements VibrationSystem.User {
        /**
         * Vibrations are measured from 1.05 blocks above the entity's position.
         */
        private final PositionSource source = new EntityPositionSource(SnidderEntity.this, 1.05F);

        @Override
        public int getListenerRadius() {
            return HEARING_RADIUS;
        }

        @Override
        public PositionSource getPositionSource() {
            return this.source;
        }

        @Override
        public TagKey<GameEvent> getListenableEvents() {
            return HEARD_EVENTS;
        }

        /**
         * Projectile events are attributed to the shooter, so only valid players, directly or
         * through their projectiles, are heard. `EchoStorm.hearingFactor` scales the radius: a
         * factor of 0.5 gives 12 blocks. Any nonzero cooldown rejects the event.
         */
        @Override
        public boolean canReceiveVibration(ServerLevel level, BlockPos position, Holder<GameEvent> event,
                GameEvent.Context context) {
            Entity source = context.sourceEntity();
            if (source instanceof Projectile arrow) {
                source = arrow.getOwner();
            }
            if (!SnidderEntity.this.isAlive() || SnidderEntity.this.isNoAi()
                    || SnidderEntity.this.hearingCooldown != 0
                    || !(source instanceof Player player) || !SnidderEntity.validPlayer(player)) {
                return false;
            }
            double radius = HEARING_RADIUS * EchoStorm.hearingFactor(level);
            return SnidderEntity.this.blockPosition().distSqr(position) <= radius * radius;
        }

        /**
         * The checks are repeated because the vibration arrives after its travel time, by which
         * point the mob or player may have changed.
         */
        @Override
        public void onReceiveVibration(ServerLevel level, BlockPos position, Holder<GameEvent> event,
                Entity source, Entity projectileOwner, float distance) {
            Entity culprit = projectileOwner != null ? projectileOwner : source;
            if (!SnidderEntity.this.isAlive() || SnidderEntity.this.isNoAi()
                    || SnidderEntity.this.hearingCooldown > 0
                    || !(culprit instanceof Player noiseMaker) || !SnidderEntity.validPlayer(noiseMaker)) {
                return;
            }

            // Loudness falls off linearly with distance, scaled by the storm factor and clamped
            // between 0.1 and 1. At distance 6 with factor 1 it is 0.75. At distance 24 it is
            // clamped up to 0.1. At distance 6 with factor 2 it is clamped down to 1.
            float loudness = Mth.clamp((1.0F - distance / HEARING_RADIUS)
                    * EchoStorm.hearingFactor(level), 0.1F, 1.0F);
            SnidderEntity.this.hear(position.immutable(), loudness, true);
        }
    }

    /**
     * Approaches the heard spot, then makes a few sweeps around it before forgetting it. It holds
     * MOVE and LOOK, so it excludes patrol and strolling while it runs.
     */
    private final class InvestigateGoal extends Goal {
        private int repath;
        private int pause;
        private int sweepsLeft;
        private int failures;
        private boolean sweeping;
        private Vec3 sweepPoint;
        private BlockPos tracked;

        InvestigateGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return SnidderEntity.this.lastHeard != null && SnidderEntity.this.getTarget() == null;
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void start() {
            reset();
        }

        @Override
        public void stop() {
            SnidderEntity.this.getNavigation().stop();
        }

        /**
         * `tracked` holds the spot this run is working on. `sweepsLeft` starts at 2 or 3.
         */
        private void reset() {
            this.tracked = SnidderEntity.this.lastHeard;
            this.repath = 0;
            this.pause = 0;
            this.failures = 0;
            this.sweeping = false;
            this.sweepPoint = null;
            this.sweepsLeft = 2 + SnidderEntity.this.random.nextInt(2);
        }

        @Override
        public void tick() {
            if (SnidderEntity.this.lastHeard == null) {
                return;
            }
            // A new sound or pack answer replaces `lastHeard`, and this restarts the approach from
            // scratch.
            if (!SnidderEntity.this.lastHeard.equals(this.tracked)) {
                reset();
            }

            Vec3 heard = Vec3.atBottomCenterOf(SnidderEntity.this.lastHeard);
            if (SnidderEntity.this.freezeTicks > 0) {
                SnidderEntity.this.freezeTicks--;
                SnidderEntity.this.getNavigation().stop();
                SnidderEntity.this.getLookControl().setLookAt(heard.x, heard.y + 0.5, heard.z);
                return;
            }
            if (!this.sweeping) {
                approach(heard);
            } else {
                sweep(heard);
            }
        }

        /**
         * Sweeping starts within 2.5 blocks (squared 6.25) or after two failed path requests.
         * Because `repath` starts at 0, the first path is requested at once. Speed is 0.9 + 0.35 ×
         * loudness, plus 0.1 when agitated, so a full-loudness agitated approach runs at 1.35.
         */
        private void approach(Vec3 heard) {
            SnidderEntity.this.getLookControl().setLookAt(heard.x, heard.y + 0.5, heard.z);
            if (SnidderEntity.this.distanceToSqr(heard) <= 6.25
                    || this.failures >= 2) {
                this.sweeping = true;
                this.pause = 16 + SnidderEntity.this.random.nextInt(10);
                SnidderEntity.this.getNavigation().stop();
                return;
            }
            if (--this.repath <= 0) {
                this.repath = adjustedTickDelay(20);
                double speed = 0.9 + 0.35 * SnidderEntity.this.lastLoudness
                        + (SnidderEntity.this.agitatedTicks > 0 ? 0.1 : 0.0);
                if (!SnidderEntity.this.getNavigation().moveTo(heard.x, heard.y, heard.z, speed)) {
                    this.failures++;
                }
            }
        }

        /**
         * Pauses are spent sniffing, and travel continues until navigation ends or the mob is
         * within 1.5 blocks. Arriving leaves a 14 to 31 tick pause. A point that cannot be found
         * or reached still uses up a sweep.
         */
        private void sweep(Vec3 heard) {
            if (this.pause > 0) {
                this.pause--;
                SnidderEntity.this.sniff();
                return;
            }
            if (this.sweepPoint != null && !SnidderEntity.this.getNavigation().isDone()
                    && SnidderEntity.this.distanceToSqr(this.sweepPoint) > 2.25) {
                return;
            }
            if (this.sweepPoint != null) {
                this.sweepPoint = null;
                this.pause = 14 + SnidderEntity.this.random.nextInt(18);
                return;
            }
            // The decrement happens after the test, so a starting value of n gives n sweeps. The
            // bias applies to the sweep that leaves one remaining: with three sweeps that is the
            // second, and with two sweeps it is the first.
            if (this.sweepsLeft-- <= 0) {
                // All sweeps done without finding anything — forget it.
                SnidderEntity.this.memory.markEmpty(SnidderEntity.this.lastHeard, SnidderEntity.this.level().getGameTime());
                SnidderEntity.this.lastHeard = null;
                // Zeroing the countdown keeps `tick` from giving up again on a spot already marked
                // empty.
                SnidderEntity.this.searchTicks = 0;
                return;
            }
            Vec3 bias = SnidderEntity.this.memory.heading(SnidderEntity.this.level().getGameTime());
            Vec3 target = bias != null && this.sweepsLeft == 1 ? heard.add(bias.scale(5.0)) : heard;
            // The sweep point lies within six blocks horizontally and three vertically, chosen
            // toward the possibly biased target.
            this.sweepPoint = DefaultRandomPos.getPosTowards(SnidderEntity.this, 6, 3, target, Math.PI / 2);
            if (this.sweepPoint == null
                    || !SnidderEntity.this.getNavigation().moveTo(this.sweepPoint.x, this.sweepPoint.y, this.sweepPoint.z, 0.85)) {
                this.sweepPoint = null;
            }
        }
    }

    /**
     * Wanders around the patrol centre while agitated with nothing to investigate. It starts on
     * roughly one check in twenty, and it ends when agitation runs out, a sound arrives, a target
     * appears, or `pick` finds no point.
     */
    private final class PatrolGoal extends Goal {
        private int pause;
        private Vec3 point;

        PatrolGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return SnidderEntity.this.agitatedTicks > 0
                    && SnidderEntity.this.patrolCenter != null
                    && SnidderEntity.this.lastHeard == null
                    && SnidderEntity.this.getTarget() == null
                    && SnidderEntity.this.random.nextInt(20) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            return SnidderEntity.this.agitatedTicks > 0
                    && SnidderEntity.this.lastHeard == null
                    && SnidderEntity.this.getTarget() == null
                    && (this.point != null || this.pause > 0);
        }

        @Override
        public void start() {
            this.pause = 0;
            pick();
        }

        @Override
        public void stop() {
            SnidderEntity.this.getNavigation().stop();
            this.point = null;
        }

        @Override
        public void tick() {
            if (this.pause > 0) {
                SnidderEntity.this.sniff();
                if (--this.pause == 0) {
                    pick();
                }
                return;
            }
            // Arrival, finished navigation or a missing point starts a 20 to 49 tick sniffing
            // pause, after which a new point is picked.
            if (this.point == null || SnidderEntity.this.getNavigation().isDone()
                    || SnidderEntity.this.distanceToSqr(this.point) < 2.25) {
                this.pause = 20 + SnidderEntity.this.random.nextInt(30);
            }
        }

        /**
         * Points lie within ten blocks horizontally and three vertically, toward the centre. They
         * are walked at 0.75 speed.
         */
        private void pick() {
            this.point = SnidderEntity.this.patrolCenter == null ? null
                    : DefaultRandomPos.getPosTowards(SnidderEntity.this, 10, 3,
                            Vec3.atBottomCenterOf(SnidderEntity.this.patrolCenter), Math.PI);
            if (this.point != null) {
                SnidderEntity.this.getNavigation().moveTo(this.point.x, this.point.y, this.point.z, 0.75);
            }
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SNIFFER_IDLE;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SNIFFER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SNIFFER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos position, BlockState state) {
        this.playSound(SoundEvents.SNIFFER_STEP, 0.2F, 0.85F);
    }

    /**
     * Positions are stored as packed longs and omitted when null. Freeze, loudness, pack cooldown,
     * target velocity and sound memory are not saved.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag data) {
        super.addAdditionalSaveData(data);
        if (this.lastHeard != null) {
            data.putLong("SnidderLastHeard", this.lastHeard.asLong());
        }
        data.putInt("SnidderSearchTicks", this.searchTicks);
        data.putInt("SnidderHearingCooldown", this.hearingCooldown);
        data.putInt("SnidderAgitated", this.agitatedTicks);
        if (this.patrolCenter != null) {
            data.putLong("SnidderPatrol", this.patrolCenter.asLong());
        }
        VibrationSystem.Data.CODEC
                .encodeStart(this.registryAccess().createSerializationContext(NbtOps.INSTANCE), this.vibrationData)
                .result()
                .ifPresent(tag -> data.put("listener", tag));
    }

    /**
     * Loaded timers are clamped: search to 0–400, cooldown to 0–20, and agitation to 0–1200. A
     * zero search drops the spot, because `tick` would never give it up. Sound memory starts empty
     * after load.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag data) {
        super.readAdditionalSaveData(data);
        this.lastHeard = data.contains("SnidderLastHeard")
                ? BlockPos.of(data.getLong("SnidderLastHeard")) : null;
        this.searchTicks = Math.clamp(data.getInt("SnidderSearchTicks"), 0, SEARCH_TICKS * 2);
        this.hearingCooldown = Math.clamp(data.getInt("SnidderHearingCooldown"), 0, HEARING_COOLDOWN);
        this.agitatedTicks = Math.clamp(data.getInt("SnidderAgitated"), 0, AGITATED_TICKS * 2);
        this.patrolCenter = data.contains("SnidderPatrol")
                ? BlockPos.of(data.getLong("SnidderPatrol")) : null;
        if (this.searchTicks == 0) {
            this.lastHeard = null;
        }
        this.memory.clear();
        if (data.contains("listener", Tag.TAG_COMPOUND)) {
            VibrationSystem.Data.CODEC
                    .parse(this.registryAccess().createSerializationContext(NbtOps.INSTANCE),
                            data.getCompound("listener"))
                    .result()
                    .ifPresent(restored -> this.vibrationData = restored);
        }
    }
}
