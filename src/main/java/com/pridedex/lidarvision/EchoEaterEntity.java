package com.pridedex.lidarvision;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Echo Eater — a hostile that hunts by sound and sight.
 *
 * <p>It hears scans and echo arrow impacts and walks to an approximate
 * position, stalks visible players by circling around them, and strikes when
 * the player is close, vulnerable, or has been stalked for long enough.</p>
 */
public final class EchoEaterEntity extends Monster {
    /**
     * Radius in blocks for picking stalk prey. Once a stalk has begun it continues out to 36
     * blocks.
     */
    private static final int STALK_RANGE = 28;
    /** Hearing range for a scan, scaled by the storm's hearing factor. */
    private static final int SCAN_HEARING = 40;
    /** Wind-up ticks before a freshly engaged strike. */
    private static final int WINDUP_TICKS = 12;
    /**
     * A visible stalked player closer than this triggers the strike.
     */
    private static final double STRIKE_DISTANCE = 7.0;
    /** Distance within which a vulnerable player triggers the strike. */
    private static final double VULNERABLE_DISTANCE = 20.0;
    /** Stalk time after which it strikes regardless. */
    private static final int MAX_STALK_TICKS = 600;

    /** Last known or heard player position; {@code null} when there is no lead. */
    private Vec3 lastSeen;
    /** Ticks remaining to remember the lead. */
    private int searchTicks;
    /** Ticks until its next breath sound. */
    private int breathTicks = 100;
    /** Remaining wind-up ticks before a freshly engaged strike. */
    private int windup;
    /**
     * Ticks before heardScan may set another lead. It is set to 100 after each lure.
     */
    private int scanLureCooldown;

    public EchoEaterEntity(EntityType<? extends EchoEaterEntity> type, Level level) {
        super(type, level);
        this.xpReward = 8;
        // The first breath comes after 100 to 300 ticks, so eaters spawned together don't breathe
        // in step.
        this.breathTicks = 100 + this.random.nextInt(201);
    }

    static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.FOLLOW_RANGE, 26.0);
    }

    static boolean canSpawn(EntityType<EchoEaterEntity> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Box with the type's size, centred on the bottom of pos, used for the collision and fluid
        // checks.
        AABB box = type.getDimensions().makeBoundingBox(Vec3.atBottomCenterOf(pos));
        // Overworld only, under open sky, not in peaceful, with the usual monster
        // light rules, on a valid block, with room to stand and no fluid.
        return level.getLevel().dimension() == Level.OVERWORLD
                && level.canSeeSky(pos)
                && level.getDifficulty() != Difficulty.PEACEFUL
                && Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random)
                && level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), type)
                && level.noCollision(box)
                && !level.containsAnyLiquid(box);
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType reason) {
        // Only natural spawns are refused in peaceful. Every other spawn reason passes here.
        return reason != MobSpawnType.NATURAL || level.getDifficulty() != Difficulty.PEACEFUL;
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // At most one per spawn group.
        return 1;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. WindupGoal outranks MeleeAttackGoal, so the melee attack waits until
        // the wind-up ends.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new WindupGoal());
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, false));
        goalSelector.addGoal(3, new SearchGoal());
        goalSelector.addGoal(4, new StalkGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Only retaliates against attackers it can see.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return getLastHurtByMob() != null && hasLineOfSight(getLastHurtByMob()) && super.canUse();
            }
        });
    }

    private static boolean validPrey(Player player) {
        return player.isAlive() && !player.isCreative() && !player.isSpectator();
    }

    /**
     * A player is vulnerable without a working lidar equipped, or when the
     * equipped lidar is overloaded or jammed.
     */
    private static boolean vulnerable(Player player) {
        // Checks, in order: no lidar worn, lidar on cooldown, then (server players only) overload
        // or interference.
        ItemStack worn = LidarEquipmentSlot.equipped(player);
        if (!LidarEquipmentSlot.isLidar(worn) || player.getCooldowns().isOnCooldown(worn.getItem())) {
            return true;
        }
        return player instanceof ServerPlayer serverPlayer
                && (LidarOverload.broken(serverPlayer) || EchoInterference.blocked(serverPlayer));
    }

    /** An Echo Arrow's impact gives it a lead to search. */
    void hearEchoArrow(Vec3 at) {
        // Overwrites any earlier lead, with a 200-tick memory.
        if (level().isClientSide || !isAlive() || isNoAi()) {
            return;
        }
        lastSeen = at;
        searchTicks = 200;
    }

    /** Being scanned reveals the player; it engages at once if it can see them. */
    void scanned(ServerPlayer player) {
        // The aggro sound plays even for creative or spectator scanners. They just get no lead or
        // engagement.
        playSound(EchoEaterContent.AGGRO.get(), 1.0f, 1.0f);
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        lastSeen = player.position();
        searchTicks = 200;
        if (hasLineOfSight(player)) {
            engage(player, WINDUP_TICKS);
        }
    }

    /**
     * An idle hunter within hearing range of a scan gets an imprecise lead to
     * the player's position; the error grows with distance.
     */
    void heardScan(ServerPlayer player) {
        // Only an idle eater is lured, and at most once per 100 ticks.
        if (!isAlive() || isNoAi() || getTarget() != null) {
            return;
        }
        if (scanLureCooldown > 0 || !validPrey(player)) {
            return;
        }
        double distance = distanceTo(player);
        if (distance > SCAN_HEARING * EchoStorm.hearingFactor(level())) {
            return;
        }
        scanLureCooldown = 100;
        // At 20 blocks, error = 3 + 20 × 0.25 = 8, so the lead lands within ±8 blocks on x and z.
        // Height is exact.
        double error = 3.0 + distance * 0.25;
        lastSeen = player.position().add(
                (random.nextDouble() - 0.5) * 2.0 * error, 0.0, (random.nextDouble() - 0.5) * 2.0 * error);
        searchTicks = 240;
        playSound(EchoEaterContent.BREATH.get(), 0.6f, 1.25f);
    }

    /**
     * Stopping navigation makes the wind-up start from a standstill. The lead is refreshed too, so
     * losing the target leaves something to search.
     */
    private void engage(Player player, int windup) {
        setTarget(player);
        this.windup = windup;
        lastSeen = player.position();
        searchTicks = 200;
        getNavigation().stop();
    }

    @Override
    public void tick() {
        // Server-side bookkeeping runs before super.tick(), which runs the goals, so they see this
        // tick's target and lead.
        if (!level().isClientSide && isAlive() && !isNoAi()) {
            if (scanLureCooldown > 0) {
                scanLureCooldown--;
            }
            // Breath sound; the interval grows with distance to the nearest player,
            // and the pitch drops while hunting.
            if (--breathTicks <= 0) {
                Player near =
                        level().getNearestPlayer(this, SCAN_HEARING);
                double distance = near == null ? SCAN_HEARING : distanceTo(near);
                playSound(EchoEaterContent.BREATH.get(), 0.9f,
                        getTarget() == null && searchTicks <= 0 ? 1.0f : 0.9f);
                // With the nearest player at 20 blocks: 40 + 0.5 × 220 + 0..39 = 150 to 189 ticks.
                // With no player within 40, it is 260 to 299, inside the 300 load clamp.
                breathTicks = 40 + (int) (Mth.clamp(distance / SCAN_HEARING, 0.0, 1.0) * 220)
                        + random.nextInt(40);
            }
            // The lead is cleared only on the tick the counter reaches zero.
            if (searchTicks > 0 && --searchTicks == 0) {
                lastSeen = null;
            }
            LivingEntity target = getTarget();
            // Clearing the wind-up here stops WindupGoal from resuming when a new target appears.
            if (target == null) {
                windup = 0;
            }
            // Checked every tick. 676 is 26 squared, matching FOLLOW_RANGE.
            if (target != null) {
                // Drop the target once it is gone, out of range or out of sight;
                // otherwise keep the lead fresh.
                if (!target.isAlive()
                        || target instanceof Player player
                                && (player.isCreative() || player.isSpectator())
                        || distanceToSqr(target) > 676.0
                        || !hasLineOfSight(target)) {
                    setTarget(null);
                    getNavigation().stop();
                } else {
                    lastSeen = target.position();
                    searchTicks = 200;
                }
            }
            // While following a lead, engage any visible prey nearby.
            if (getTarget() == null && lastSeen != null && tickCount % 10 == 0) {
                // Runs every 10th tick, within 26 blocks. Only prey it can see counts.
                Player near = level().getNearestPlayer(this.getX(), this.getY(),
                        this.getZ(), 26.0,
                        candidate -> candidate instanceof Player player
                                && validPrey(player) && hasLineOfSight(player));
                if (near != null) {
                    // A shorter wind-up (8) than an engagement from a scan or a stalk (12).
                    engage(near, 8);
                    playSound(EchoEaterContent.AGGRO.get(), 0.8f, 1.25f);
                }
            }
        }
        super.tick();
    }

    /**
     * Circles a visible player from a distance and strikes when the player is
     * close, vulnerable, or has been stalked for long enough.
     */
    private final class StalkGoal extends Goal {
        private Player prey;
        /**
         * known and knownLook update only while the prey is visible.
         */
        private Vec3 known;
        private Vec3 knownLook = Vec3.ZERO;
        private int repath;
        private int stalkTicks;
        private int lostSight;
        private double side = 1.0;

        StalkGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Checked every 5th tick, and never while it has a target or is winding up.
            if (getTarget() != null || windup > 0 || tickCount % 5 != 0) {
                return false;
            }
            prey = level().getNearestPlayer(
                    getX(), getY(), getZ(), STALK_RANGE,
                    candidate -> candidate instanceof Player other
                            && validPrey(other) && hasLineOfSight(other));
            return prey != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends after 100 ticks out of sight or beyond 36 blocks (1296 = 36²). That is wider
            // than the 28-block start range, so it doesn't flicker at the edge.
            return prey != null && getTarget() == null
                    && validPrey(prey)
                    && lostSight < 100 && distanceToSqr(prey) < 1296.0;
        }

        @Override
        public void start() {
            repath = 0;
            stalkTicks = 0;
            lostSight = 0;
            // Randomly chooses which side of the player's view it circles.
            side = random.nextBoolean() ? 1.0 : -1.0;
            known = prey.position();
            knownLook = prey.getLookAngle();
        }

        @Override
        public void stop() {
            getNavigation().stop();
            // Lost by sight: turn the last known position into a search lead.
            if (prey != null && getTarget() == null && known != null && lostSight >= 100) {
                lastSeen = known;
                searchTicks = 120;
            }
            prey = null;
        }

        @Override
        public void tick() {
            stalkTicks++;
            if (hasLineOfSight(prey)) {
                lostSight = 0;
                known = prey.position();
                knownLook = prey.getLookAngle();
            } else {
                lostSight++;
            }
            double range = distanceTo(prey);
            getLookControl().setLookAt(prey, 20.0f, 20.0f);

            // Strikes only while the prey is visible this tick.
            if (lostSight == 0
                    && (range < STRIKE_DISTANCE || stalkTicks > MAX_STALK_TICKS
                            || range < VULNERABLE_DISTANCE && vulnerable(prey))) {
                engage(prey, WINDUP_TICKS);
                playSound(EchoEaterContent.AGGRO.get(), 0.8f, 1.25f);
                return;
            }
            // repath is 0 after start(), so the first tick computes a path at once.
            if (--repath > 0) {
                return;
            }
            repath = adjustedTickDelay(15);
            // Move to a point 110 degrees off the player's last known look
            // direction; the radius shrinks from 18 to 8 blocks over time.
            double bearing = Math.atan2(knownLook.z, knownLook.x) + side * Math.toRadians(110.0);
            // After 200 ticks the radius is 18 − 5 = 13 blocks. It reaches the 8-block floor at
            // 400 ticks.
            double spiral = Mth.clamp(18.0 - stalkTicks / 40.0, 8.0, 18.0);
            getNavigation().moveTo(known.x + Math.cos(bearing) * spiral,
                    known.y, known.z + Math.sin(bearing) * spiral, 0.9);
        }
    }

    /** Stands still and faces the target before a freshly engaged strike. */
    private final class WindupGoal extends Goal {
        WindupGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return windup > 0 && getTarget() != null;
        }

        @Override
        public boolean canContinueToUse() {
            return windup > 0 && getTarget() != null;
        }

        @Override
        public void tick() {
            // Counts down only while this goal runs, so a 12-tick wind-up means 12 ticks standing
            // still.
            windup--;
            getNavigation().stop();
            LivingEntity target = getTarget();
            if (target != null) {
                getLookControl().setLookAt(target, 60.0f, 60.0f);
            }
        }
    }

    /** Walks to the remembered lead while it has no target. */
    private final class SearchGoal extends Goal {
        private int repath;

        SearchGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return getTarget() == null && lastSeen != null && searchTicks > 0;
        }

        @Override
        public void start() {
            repath = 0;
        }

        @Override
        public void tick() {
            // The entity tick can clear the lead while this goal is running.
            if (lastSeen == null) {
                return;
            }
            getLookControl().setLookAt(lastSeen.x, lastSeen.y + 1.0, lastSeen.z);
            // Re-paths every 40 ticks toward the current lead, which may have moved.
            if (--repath <= 0) {
                repath = 40;
                getNavigation().moveTo(lastSeen.x, lastSeen.y, lastSeen.z, 1.0);
            }
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.STRIDER_STEP, 0.6f, 0.85f);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.STRIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.STRIDER_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the breath timer is saved. Lead, wind-up and lure cooldown start fresh after
        // loading.
        tag.putInt("EchoBreathTicks", breathTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("EchoBreathTicks")) {
            // Clamped to 1..300, the same ceiling as the spawn-time range.
            breathTicks = Math.max(1, Math.min(300, tag.getInt("EchoBreathTicks")));
        }
    }
}
