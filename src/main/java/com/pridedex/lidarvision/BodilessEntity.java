/*
 * A mob that adopts a player's respawn bed and on some nights walks to that bed and stands staring
 * at the owner while they sleep. Its other behaviours are imitating chest open and close sounds,
 * holding still at a window spot, shadowing the owner shyly, toggling wooden doors out of the
 * owner's sight and staring at two other mob types. The server-side tick runs timers before the
 * vanilla goal selector; goals share state through fields such as watchingPlayer, pauseTicks and
 * windowPosition, which idle() combines. watchSounds counts nights watched and, as familiarity,
 * unlocks the threat, shy and door goals.
 */
package com.pridedex.lidarvision;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

public final class BodilessEntity extends PathfinderMob {
    /**
     * Synced flag, true while WatchGoal holds a sleeping owner; exposed to clients through
     * isWatching().
     */
    private static final EntityDataAccessor<Boolean> WATCHING = SynchedEntityData.defineId(BodilessEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced flag mirroring whether windowPosition is set, so clients can read isWindowWatching().
     */
    private static final EntityDataAccessor<Boolean> WINDOW_WATCHING = SynchedEntityData.defineId(BodilessEntity.class, EntityDataSerializers.BOOLEAN);
    private UUID owner;
    private BlockPos homeBed;
    private boolean natural;
    /**
     * Day time passed to BodilessState.watchNight to decide which nights qualify.
     */
    private long appeared;
    /**
     * Day index (day time floor-divided by 24000) of the latest night a watch started, or -1 if
     * none yet.
     */
    private long lastWatchNight = -1;
    /**
     * Earliest day index allowed for a new watch: a watch on day 10 sets this to 12 or 13.
     */
    private long nextWatchNight = -1;
    private UUID watchingPlayer;
    /**
     * A sleep click by the owner is held here for 40 game ticks, so sleepingPlayer() can accept
     * them before watchingPlayer is set.
     */
    private UUID pendingPlayer;
    private long pendingUntil;
    /**
     * Countdown in ticks to the next chest search; it only runs while not watching and not at a
     * window.
     */
    private int chestTimer = 600;
    /**
     * Ticks left in the pause after a chest opens; reaching zero plays the close sound at
     * closingChest.
     */
    private int pauseTicks;
    private BlockPos closingChest;
    private int watchSounds;
    /**
     * Game time at which the window pose ends; windowPosition is the spot it is pinned to until
     * then.
     */
    private long windowUntil;
    private Vec3 windowPosition;
    /**
     * Ticks before DoorRoutineGoal may pick another door.
     */
    private int doorCooldown;

    /**
     * Until home() runs, the spawn day time serves as appeared. Persistence keeps the mob from
     * despawning, and the cast assumes ground navigation so doors can be opened on paths.
     */
    public BodilessEntity(EntityType<? extends BodilessEntity> type, Level level) {
        super(type, level);
        appeared = level.getDayTime();
        setPersistenceRequired();
        ((GroundPathNavigation) getNavigation()).setCanOpenDoors(true);
    }

    static AttributeSupplier.Builder attributes() {
        return createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20)
            .add(Attributes.MOVEMENT_SPEED, .18)
            .add(Attributes.FOLLOW_RANGE, 24);
    }

    /**
     * Natural is the flag belongsTo() requires and the one that makes death get reported;
     * restrictTo with radius 12 is what ReturnHomeGoal pulls back into.
     */
    void home(UUID owner, BlockPos bed, long appeared, boolean natural) {
        this.owner = owner;
        homeBed = bed.immutable();
        this.appeared = appeared;
        this.natural = natural;
        restrictTo(homeBed, 12);
    }

    /**
     * Matches only a natural, living, AI-enabled mob whose owner and bed both equal the arguments.
     */
    boolean belongsTo(ServerPlayer player, BlockPos bed) {
        return natural && isAlive() && !isNoAi()
            && player.getUUID().equals(owner)
            && bed.equals(homeBed);
    }

    /**
     * Teleports with pitch 0 and holds the pose for 600 ticks; tick() then re-pins the position
     * every tick until an end condition hits.
     */
    void observeWindow(ServerPlayer player, Vec3 position) {
        moveTo(position.x, position.y, position.z, getYRot(), 0);
        entityData.set(WINDOW_WATCHING, true);
        windowPosition = position;
        windowUntil = level().getGameTime() + 600;
        getNavigation().stop();
        lookAt(player, 360, 360);
        yBodyRot = yHeadRot;
    }

    /**
     * Passes on overworld nights picked by watchNight, either during the same night as the last
     * watch, so an interrupted watch can resume, or once nextWatchNight is reached. With last 10
     * and next 12, day 10 passes, 11 fails, 12 passes; with both at -1, any day index of zero or
     * more passes.
     */
    boolean eligibleNight() {
        return level() instanceof ServerLevel level
            && level.dimension() == Level.OVERWORLD
            && level.isNight()
            && BodilessState.watchNight(appeared, level.getDayTime())
            && (Math.floorDiv(level.getDayTime(), 24000) == lastWatchNight
                || Math.floorDiv(level.getDayTime(), 24000) >= nextWatchNight);
    }

    /**
     * Within 3 blocks of the bed centre (squared distance 9).
     */
    boolean nearBed() {
        return homeBed != null && distanceToSqr(Vec3.atCenterOf(homeBed)) <= 9;
    }

    /**
     * Every guard must pass, including visibility of the player, before a pending watch is
     * recorded; nothing happens otherwise.
     */
    void sleepAttempt(ServerPlayer player, BlockPos clicked) {
        if (!isAlive() || isNoAi() || !eligibleNight() || !clicked.equals(homeBed)
            || !player.getUUID().equals(owner) || !nearBed() || !hasLineOfSight(player)) return;
        pendingPlayer = player.getUUID();
        pendingUntil = level().getGameTime() + 40;
    }

    /**
     * Returns the owner only while asleep in this mob's home bed, in the same level and in sight.
     * Beyond that, the owner must already be the watched player or be pending within the 40-tick
     * window, so a new watch can only begin through sleepAttempt.
     */
    private ServerPlayer sleepingPlayer() {
        if (!eligibleNight() || !nearBed() || homeBed == null || owner == null
            || !(level() instanceof ServerLevel level)) return null;
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        if (player == null || player.level() != level() || !player.isAlive()
            || !player.isSleeping()
            || !homeBed.equals(BodilessSpawns.bedHead(level, player.getSleepingPos().orElse(null)))
            || !hasLineOfSight(player)) return null;
        if (player.getUUID().equals(watchingPlayer)) return player;
        if (player.getUUID().equals(pendingPlayer) && level.getGameTime() <= pendingUntil) return player;
        return null;
    }

    public boolean isWindowWatching() { return entityData.get(WINDOW_WATCHING); }
    public boolean isWatching() { return entityData.get(WATCHING); }
    int watchSoundCount() { return watchSounds; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(WATCHING, false);
        builder.define(WINDOW_WATCHING, false);
    }

    /**
     * Lower numbers win when goals share flags, so watching (MOVE, LOOK, JUMP) overrides every
     * movement goal below it.
     */
    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new WatchGoal());
        goalSelector.addGoal(2, new PauseGoal());
        goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Monster.class, 10, .9, 1.15));
        goalSelector.addGoal(4, new ThreatSenseGoal());
        // Vanilla door opening, extended with its own scan: after the normal check fails it
        // searches at most every 20 ticks, and after each use it waits 60 ticks.
        goalSelector.addGoal(5, new OpenDoorGoal(this, true) {
            private int nextTry;

            @Override public boolean canUse() {
                if (isWatching() || tickCount < nextTry) return false;
                if (super.canUse() && !isOpen()) return true;
                nextTry = tickCount + 20;
                BlockPos origin = blockPosition();
                // Scans a 5x2x5 box for a closed wooden door whose centre lies within 2.5 blocks
                // (squared 6.25), filling the inherited doorPos and hasDoor fields.
                for (BlockPos nearby : BlockPos.betweenClosed(origin.offset(-2, 0, -2),
                        origin.offset(2, 1, 2))) {
                    if (!level().hasChunkAt(nearby)
                        || !DoorBlock.isWoodenDoor(level(), nearby)
                        || level().getBlockState(nearby).getValue(DoorBlock.OPEN)
                        || distanceToSqr(Vec3.atCenterOf(nearby)) > 6.25) continue;
                    doorPos = nearby.immutable();
                    hasDoor = true;
                    return true;
                }
                return false;
            }

            @Override public void stop() {
                super.stop();
                nextTry = tickCount + 60;
            }
        });
        goalSelector.addGoal(6, new BedApproachGoal());
        goalSelector.addGoal(7, new DoorRoutineGoal());
        goalSelector.addGoal(8, new ShyGoal());
        goalSelector.addGoal(9, new ReturnHomeGoal());
        goalSelector.addGoal(10, new WaterAvoidingRandomStrollGoal(this, .8));
        goalSelector.addGoal(11, new RandomLookAroundGoal(this));
    }

    /**
     * Server-side bookkeeping runs before super.tick() so the goals see the updated flags in the
     * same tick.
     */
    @Override public void tick() {
        if (!level().isClientSide && !isNoAi() && isAlive()) {
            if (doorCooldown > 0) doorCooldown--;
            // Every 100 ticks a homeless mob adopts the respawn bed of the nearest player within
            // 24 blocks if that bed is within 24 blocks (576 squared) too; such homes are not
            // natural.
            if (homeBed == null && tickCount % 100 == 0
                && level() instanceof ServerLevel level
                && level.getNearestPlayer(this, 24) instanceof ServerPlayer nearest
                && nearest.getRespawnDimension() == level.dimension()) {
                BlockPos bed = BodilessSpawns.bedHead(level, nearest.getRespawnPosition());
                if (bed != null && distanceToSqr(Vec3.atCenterOf(bed)) < 576) {
                    home(nearest.getUUID(), bed, appeared, false);
                }
            }
            // Drops the watch as soon as the sleeper no longer qualifies, even between goal
            // updates.
            if (watchingPlayer != null && sleepingPlayer() == null) {
                watchingPlayer = null;
                entityData.set(WATCHING, false);
            }
            // Pre-decrement: the close sound plays on the tick the count hits zero, 20 ticks after
            // the open.
            if (pauseTicks > 0 && --pauseTicks == 0 && closingChest != null) {
                playChest(closingChest, SoundEvents.CHEST_CLOSE);
                closingChest = null;
            }
            if (!isWatching() && windowPosition == null && --chestTimer <= 0) {
                // Next search in 600 to 1200 ticks.
                chestTimer = 600 + random.nextInt(601);
                findChest();
            }
        }
        super.tick();
        // Window handling runs after the AI so the pinned position overrides whatever movement the
        // goals produced.
        if (level().isClientSide || windowPosition == null) return;
        // The pose ends on expiry, at daybreak, when a watch starts or on death.
        if (level().getGameTime() >= windowUntil || !level().isNight() || isWatching() || !isAlive()) {
            windowPosition = null;
            entityData.set(WINDOW_WATCHING, false);
            return;
        }
        ServerPlayer player = ((ServerLevel) level()).getServer().getPlayerList().getPlayer(owner);
        // It also ends if the owner is offline, in another level, dead, asleep or farther than 40
        // blocks (squared 1600).
        if (player == null || player.level() != level() || !player.isAlive()
            || player.isSleeping() || player.distanceToSqr(this) > 1600) {
            windowPosition = null;
            entityData.set(WINDOW_WATCHING, false);
            return;
        }
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        setPos(windowPosition.x, windowPosition.y, windowPosition.z);
        lookAt(player, 360, 360);
        yBodyRot = yHeadRot;
    }

    /**
     * Imitates the first chest found in a 7x3x7 box whose centre is within 3 blocks; the iteration
     * order of betweenClosed decides which one.
     */
    private void findChest() {
        BlockPos origin = blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-3, -1, -3), origin.offset(3, 1, 3))) {
            if (!level().hasChunkAt(pos) || !(level().getBlockState(pos).getBlock() instanceof ChestBlock)
                || distanceToSqr(Vec3.atCenterOf(pos)) > 9) continue;
            imitateChest(pos.immutable());
            return;
        }
    }

    /**
     * Returns false and does nothing off the server, while watching or when the block is not a
     * chest; otherwise it starts the 20-tick pause that ends in the close sound.
     */
    boolean imitateChest(BlockPos chest) {
        if (!(level() instanceof ServerLevel) || isWatching()
            || !(level().getBlockState(chest).getBlock() instanceof ChestBlock)) return false;
        playChest(chest, SoundEvents.CHEST_OPEN);
        closingChest = chest.immutable();
        pauseTicks = 20;
        getNavigation().stop();
        return true;
    }

    private void playChest(BlockPos chest, SoundEvent sound) {
        if (level() instanceof ServerLevel level) {
            // A null player argument sends the sound to all nearby listeners, at volume .35 and
            // pitch .9.
            level.playSound(null, chest, sound, SoundSource.BLOCKS, .35F, .9F);
        }
    }

    /**
     * Holds only the MOVE flag and has no tick; while pauseTicks is positive it keeps lower
     * movement goals from running.
     */
    private final class PauseGoal extends Goal {
        PauseGoal() { setFlags(EnumSet.of(Flag.MOVE)); }
        @Override public boolean canUse() { return pauseTicks > 0 && !isWatching(); }
        @Override public void start() { getNavigation().stop(); }
    }

    /**
     * Runs while outside the restriction set by home(); repath starts at 0, so the first tick
     * paths at once and later ticks re-path about every 40 ticks.
     */
    private final class ReturnHomeGoal extends Goal {
        private int repath;
        ReturnHomeGoal() { setFlags(EnumSet.of(Flag.MOVE)); }
        @Override public boolean canUse() {
            return hasRestriction() && !isWithinRestriction();
        }
        @Override public void start() { repath = 0; }
        @Override public void tick() {
            if (--repath > 0) return;
            repath = adjustedTickDelay(40);
            BlockPos center = getRestrictCenter();
            getNavigation().moveTo(center.getX() + .5, center.getY(), center.getZ() + .5, 1);
        }
        @Override public void stop() { getNavigation().stop(); }
    }

    /**
     * On eligible nights walks beside the bed. Within 2 blocks (squared 4) it stops and looks at
     * the bed top; otherwise it tries each horizontal side until navigation accepts a path.
     */
    private final class BedApproachGoal extends Goal {
        private int repath;
        BedApproachGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override public boolean canUse() {
            return eligibleNight() && homeBed != null && !isWatching()
                && level().hasChunkAt(homeBed)
                && level().getBlockState(homeBed).getBlock() instanceof BedBlock;
        }
        @Override public void start() { repath = 0; }
        @Override public void tick() {
            if (distanceToSqr(Vec3.atCenterOf(homeBed)) <= 4) {
                getNavigation().stop();
                setDeltaMovement(0, getDeltaMovement().y, 0);
                getLookControl().setLookAt(homeBed.getX() + .5, homeBed.getY() + .7,
                    homeBed.getZ() + .5);
                return;
            }
            if (--repath > 0) return;
            repath = adjustedTickDelay(40);
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos approach = homeBed.relative(side);
                if (getNavigation().moveTo(approach.getX() + .5, approach.getY(),
                        approach.getZ() + .5, .8)) return;
            }
        }
        @Override public void stop() { getNavigation().stop(); }
    }

    /**
     * Continues exactly as long as it could start, so any lapse in sleepingPlayer() ends it.
     */
    private final class WatchGoal extends Goal {
        WatchGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }
        @Override public boolean canUse() { return sleepingPlayer() != null; }
        @Override public boolean canContinueToUse() { return canUse(); }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            ServerPlayer player = sleepingPlayer();
            if (player == null) return;
            watchingPlayer = player.getUUID();
            pendingPlayer = null;
            entityData.set(WATCHING, true);
            getNavigation().stop();
            // The per-night bookkeeping runs once per day index: it counts the watch, plays the
            // scan sound and schedules the next allowed night 2 or 3 days later.
            long night = Math.floorDiv(level().getDayTime(), 24000);
            if (lastWatchNight != night) {
                lastWatchNight = night;
                nextWatchNight = night + 2 + random.nextInt(2);
                watchSounds++;
                playSound(LidarSounds.SCAN, .7F, 1);
            }
        }

        @Override public void tick() {
            ServerPlayer player = sleepingPlayer();
            if (player == null) return;
            getNavigation().stop();
            setDeltaMovement(0, getDeltaMovement().y, 0);
            getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0);
            // Converts atan2 to degrees and subtracts 90 to match entity yaw: a player straight
            // toward +Z gives 90 - 90 = 0.
            float yaw = (float) (Mth.atan2(player.getZ() - getZ(), player.getX() - getX())
                * 180.0 / Math.PI) - 90;
            setYRot(yaw);
            yHeadRot = yaw;
            yBodyRot = yaw;
            getLookControl().setLookAt(player.getX(), player.getY() + .3, player.getZ());
        }

        /**
         * Clears both the synced flag and the pending click so a fresh sleepAttempt is needed next
         * time.
         */
        @Override public void stop() {
            entityData.set(WATCHING, false);
            watchingPlayer = null;
            pendingPlayer = null;
        }
    }

    /**
     * Null unless the owner is online, in this level, alive and not a spectator.
     */
    private ServerPlayer ownerPlayer() {
        if (owner == null || !(level() instanceof ServerLevel level)) return null;
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        return player == null || player.level() != level() || !player.isAlive()
            || player.isSpectator() ? null : player;
    }

    /**
     * Idle means not watching, not at a window and not in a chest pause; the owner-related goals
     * require it.
     */
    private boolean idle() { return !isWatching() && windowPosition == null && pauseTicks <= 0; }
    /**
     * Nights watched, capped at 3; 1 unlocks ThreatSenseGoal and ShyGoal, 2 unlocks
     * DoorRoutineGoal.
     */
    int familiarity() { return Math.min(3, watchSounds); }

    // True when the player is looking roughly straight at this entity from within 20 blocks.
    private boolean beingWatched(ServerPlayer player) {
        Vec3 toSelf = getEyePosition().subtract(player.getEyePosition());
        // The lower bound avoids normalising a near-zero vector, 400 is 20 blocks squared, and a
        // dot above .85 means within about 32 degrees of the look direction.
        return toSelf.lengthSqr() > .0001 && toSelf.lengthSqr() < 400
            && player.getLookAngle().dot(toSelf.normalize()) > .85
            && player.hasLineOfSight(this);
    }

    /**
     * Stares at the nearest SnidderEntity or EchoEaterEntity within 20 blocks (best starts at 400
     * squared) and keeps staring until it dies, leaves 24 blocks (576) or the mob stops being
     * idle.
     */
    private final class ThreatSenseGoal extends Goal {
        private LivingEntity threat;
        ThreatSenseGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override public boolean canUse() {
            // Adding the entity id spreads the 10-tick checks of different mobs across ticks.
            if (!idle() || familiarity() < 1 || (tickCount + getId()) % 10 != 0 || ownerPlayer() == null) return false;
            threat = null;
            double best = 400;
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(20), entity -> entity.isAlive()
                        && (entity instanceof SnidderEntity || entity instanceof EchoEaterEntity))) {
                double distance = distanceToSqr(living);
                if (distance < best) {
                    best = distance;
                    threat = living;
                }
            }
            return threat != null;
        }
        @Override public boolean canContinueToUse() {
            return idle() && threat != null && threat.isAlive() && distanceToSqr(threat) < 576;
        }
        @Override public void tick() {
            getNavigation().stop();
            getLookControl().setLookAt(threat, 30, 30);
        }
        @Override public void stop() { threat = null; }
    }

    /**
     * Needs familiarity 2, a home and an awake owner within 30 blocks (900) who cannot be seen. It
     * walks to a random wooden door and toggles it, then sets a 1200 to 2399 tick cooldown.
     */
    private final class DoorRoutineGoal extends Goal {
        private BlockPos door;
        private int giveUp;
        DoorRoutineGoal() { setFlags(EnumSet.of(Flag.MOVE)); }
        @Override public boolean canUse() {
            if (familiarity() < 2 || !idle() || doorCooldown > 0 || homeBed == null
                || (tickCount + getId()) % 20 != 0) return false;
            ServerPlayer owner = ownerPlayer();
            if (owner == null || owner.isSleeping() || distanceToSqr(owner) > 900
                || hasLineOfSight(owner)) return false;
            door = findDoor(owner);
            return door != null;
        }
        @Override public boolean canContinueToUse() {
            // Decrementing here caps the attempt at about 400 checks before it is abandoned.
            return door != null && idle() && --giveUp > 0;
        }
        @Override public void start() {
            giveUp = 400;
            moveToDoor();
        }
        @Override public void tick() {
            // After the toggle door is null, so canContinueToUse fails and stop() runs.
            if (door == null) return;
            if (distanceToSqr(Vec3.atCenterOf(door)) > 4) {
                if ((tickCount + getId()) % 20 == 0) moveToDoor();
                return;
            }
            BlockState state = level().getBlockState(door);
            if (state.getBlock() instanceof DoorBlock block && DoorBlock.isWoodenDoor(state)) {
                block.setOpen(BodilessEntity.this, level(), state, door,
                    !state.getValue(DoorBlock.OPEN));
            }
            doorCooldown = 1200 + random.nextInt(1200);
            door = null;
        }
        @Override public void stop() {
            door = null;
            getNavigation().stop();
        }
        private void moveToDoor() {
            if (door != null) getNavigation().moveTo(door.getX() + .5, door.getY(), door.getZ() + .5, .8);
        }
        /**
         * Collects the lower halves of wooden doors in a 17x4x17 box that lie more than 4 blocks
         * from the owner, then picks one at random.
         */
        private BlockPos findDoor(ServerPlayer owner) {
            BlockPos origin = blockPosition();
            List<BlockPos> doors = new ArrayList<>();
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-8, -1, -8),
                    origin.offset(8, 2, 8))) {
                if (!level().hasChunkAt(pos)) continue;
                BlockState state = level().getBlockState(pos);
                if (state.getBlock() instanceof DoorBlock && DoorBlock.isWoodenDoor(state)
                    && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                    && pos.distToCenterSqr(owner.position()) > 16) doors.add(pos.immutable());
            }
            return doors.isEmpty() ? null : doors.get(random.nextInt(doors.size()));
        }
    }

    /**
     * Shadows an awake owner from within 28 blocks (784) and keeps going until 32 (1024). It
     * freezes under the owner's gaze and flees after 80 watched ticks or when closer than 4
     * blocks.
     */
    private final class ShyGoal extends Goal {
        private ServerPlayer player;
        private int repath;
        private int eyeContact;
        private int withdraw;
        private boolean watched;
        ShyGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            if (familiarity() < 1 || !idle() || (tickCount + getId()) % 10 != 0) return false;
            player = ownerPlayer();
            return player != null && !player.isSleeping() && distanceToSqr(player) < 784;
        }

        @Override public boolean canContinueToUse() {
            return idle() && player != null && player.isAlive() && !player.isSleeping()
                && player.level() == level() && distanceToSqr(player) < 1024;
        }

        @Override public void start() {
            repath = 0;
            eyeContact = 0;
            withdraw = 0;
            watched = false;
        }

        @Override public void stop() {
            getNavigation().stop();
            player = null;
        }

        @Override public void tick() {
            double distance = distanceTo(player);
            // Gaze is sampled every 10 ticks, but eyeContact grows on every tick the last sample
            // was true.
            if ((tickCount + getId()) % 10 == 0) watched = beingWatched(player);
            // Withdraw suspends everything, letting a flee path play out for 80 or 40 ticks.
            if (withdraw > 0) {
                withdraw--;
                return;
            }
            if (watched) {
                getNavigation().stop();
                getLookControl().setLookAt(player, 30, 30);
                if (++eyeContact >= 80) {
                    eyeContact = 0;
                    withdraw = 80;
                    flee();
                }
                return;
            }
            // Unwatched ticks drain eyeContact one at a time, so brief glances do not accumulate.
            eyeContact = Math.max(0, eyeContact - 1);
            if (distance < 4) {
                withdraw = 40;
                flee();
                return;
            }
            if (--repath > 0) return;
            repath = adjustedTickDelay(30);
            // Between 4 and 11 blocks it holds still; farther out it picks a spot up to 8 blocks
            // toward the owner within a 60-degree cone.
            if (distance > 11) {
                Vec3 target = DefaultRandomPos.getPosTowards(BodilessEntity.this, 8, 3,
                    player.position(), Math.PI / 3);
                if (target != null) getNavigation().moveTo(target.x, target.y, target.z, .7);
            }
        }

        /**
         * Targets a spot up to 10 blocks horizontally and 4 vertically away from the owner; if
         * none is found it stays put.
         */
        private void flee() {
            Vec3 target = DefaultRandomPos.getPosAway(BodilessEntity.this, 10, 4, player.position());
            if (target != null) getNavigation().moveTo(target.x, target.y, target.z, .9);
        }
    }

    /**
     * While watching, pushes in both directions are refused so the mob keeps its place beside the
     * bed.
     */
    @Override public boolean isPushable() { return !isWatching() && super.isPushable(); }
    @Override protected void doPush(Entity entity) { if (!isWatching()) super.doPush(entity); }
    @Override public void push(Entity entity) { if (!isWatching()) super.push(entity); }
    @Override protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.PIGLIN_STEP, .1F, .9F);
    }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PIGLIN_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.PIGLIN_DEATH; }
    /**
     * Only natural mobs report their death with UUID and game time.
     */
    @Override public void die(DamageSource source) {
        if (natural && level() instanceof ServerLevel level) {
            BodilessState.get(level).died(getUUID(), level.getGameTime());
        }
        super.die(source);
    }

    /**
     * Null fields are skipped; pendingPlayer, pauseTicks, closingChest and doorCooldown are not
     * written, so after loading they start from their defaults.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("HomeOwner", owner);
        if (homeBed != null) tag.putLong("HomeBed", homeBed.asLong());
        tag.putBoolean("Natural", natural);
        tag.putLong("Appeared", appeared);
        tag.putLong("LastWatchNight", lastWatchNight);
        tag.putLong("NextWatchNight", nextWatchNight);
        if (watchingPlayer != null) tag.putUUID("WatchingPlayer", watchingPlayer);
        tag.putInt("WatchSounds", watchSounds);
        tag.putLong("WindowUntil", windowUntil);
        if (windowPosition != null) {
            tag.putDouble("WindowX", windowPosition.x);
            tag.putDouble("WindowY", windowPosition.y);
            tag.putDouble("WindowZ", windowPosition.z);
        }
        tag.putInt("ChestTimer", chestTimer);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        owner = tag.hasUUID("HomeOwner") ? tag.getUUID("HomeOwner") : null;
        homeBed = tag.contains("HomeBed") ? BlockPos.of(tag.getLong("HomeBed")) : null;
        natural = tag.getBoolean("Natural");
        appeared = tag.getLong("Appeared");
        lastWatchNight = tag.contains("LastWatchNight") ? tag.getLong("LastWatchNight") : -1;
        // Older data without NextWatchNight derives it: last 10 gives 12 or 13.
        nextWatchNight = tag.contains("NextWatchNight") ? tag.getLong("NextWatchNight")
            : lastWatchNight < 0 ? -1 : lastWatchNight + 2 + random.nextInt(2);
        watchingPlayer = tag.hasUUID("WatchingPlayer") ? tag.getUUID("WatchingPlayer") : null;
        watchSounds = tag.getInt("WatchSounds");
        windowUntil = tag.getLong("WindowUntil");
        windowPosition = tag.contains("WindowX")
            ? new Vec3(tag.getDouble("WindowX"), tag.getDouble("WindowY"),
                tag.getDouble("WindowZ")) : null;
        // The synced window flag is rebuilt from the loaded position; WATCHING is not, and tick()
        // clears a stale watchingPlayer once no sleeper qualifies.
        entityData.set(WINDOW_WATCHING, windowPosition != null);
        // A missing tag reads 0 and clamps to 1, so a chest search happens on the next eligible
        // tick.
        chestTimer = Math.clamp(tag.getInt("ChestTimer"), 1, 1200);
        // The home restriction is set again from the loaded bed.
        if (homeBed != null) restrictTo(homeBed, 12);
    }
}
