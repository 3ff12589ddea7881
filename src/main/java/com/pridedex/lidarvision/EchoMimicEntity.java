/*
 * Runs a monster that spawns in dark, covered overworld spots, shadows the nearest survival
 * player, and plays fake sounds back at that player from a few blocks away. Player STEP game
 * events within 24 blocks and onLidarScan both go through scheduleEcho, which rate-limits and
 * queues an Echo; hurt queues a burst of three without that cooldown. tick counts down both
 * cooldowns, plays each echo when its delay runs out, and calls hearEchoArrow on nearby idle
 * SnidderEntity and EchoEaterEntity mobs. ShadowGoal keeps the mob near its prey, freezes while
 * watched and backs off when too close.
 */
package com.pridedex.lidarvision;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EchoMimicEntity extends Monster {
  private static final boolean LURE_HUNTERS = true;
  private static final double LURE_RADIUS = 24.0;
  private static final double LURE_CHANCE = 0.40;
  /**
   * ShadowGoal picks prey within this many blocks, but keeps following one it already has out to
   * 38 blocks (1444 = 38²).
   */
  private static final int SHADOW_RANGE = 30;
  private static final double RETREAT_DISTANCE = 6.5;
  /**
   * ShadowGoal keeps about this distance, switching to CURIOUS_DISTANCE once the prey has stood
   * still for CURIOUS_TICKS (160 ticks, 8 seconds).
   */
  private static final double COMFORT_DISTANCE = 13.0;
  private static final double CURIOUS_DISTANCE = 8.5;
  private static final int CURIOUS_TICKS = 160;
  /**
   * Ticks after a queued game-event or scan echo before scheduleEcho accepts another; hurt bursts
   * use burstCooldown instead.
   */
  private static final int ECHO_COOLDOWN = 360;
  private int echoCooldown;
  private int burstCooldown;
  /**
   * A sound waiting to be played: where it plays, which player it answers, and the ticks left,
   * which tick counts down.
   */
  private static final class Echo {
    final Vec3 origin;
    final SoundEvent sound;
    final ServerPlayer target;
    int delay;
    Echo(final Vec3 origin, final SoundEvent sound, final ServerPlayer target, final int delay) {
      this.origin = origin; this.sound = sound; this.target = target; this.delay = delay;
    }
  }
  /**
   * Server-side only and not saved; readAdditionalSaveData clears it.
   */
  private final ArrayList<Echo> pendingEchoes = new ArrayList<>();
  /**
   * Counts echoes actually played, not queued; read through echoCount.
   */
  private int echoes;
  /**
   * Follows the entity with a 1.0 height offset and reacts only to STEP events from living players
   * who are not creative or spectators; returning true reports the event as handled.
   */
  private final DynamicGameEventListener<GameEventListener> listener = new DynamicGameEventListener<>(new GameEventListener() {
    private final PositionSource source = new EntityPositionSource(EchoMimicEntity.this, 1.0F);
    public PositionSource getListenerSource() { return this.source; }
    public int getListenerRadius() { return 24; }
    public boolean handleGameEvent(final ServerLevel level, final Holder<GameEvent> event, final GameEvent.Context context, final Vec3 position) {
      if (context.sourceEntity() instanceof final ServerPlayer player && !player.isSpectator() && !player.isCreative() && player.isAlive() && event.is(GameEvent.STEP)) {
        return scheduleEcho(player, SoundEvents.STONE_STEP, position);
      }
      return false;
    }
  });

  public EchoMimicEntity(final EntityType<? extends EchoMimicEntity> type, final Level level) { super(type, level); }

  /**
   * 18 health, a slow 0.16 movement speed and a 24-block follow range.
   */
  static AttributeSupplier.Builder attributes() {
    return Monster.createMobAttributes().add(Attributes.MAX_HEALTH, 18).add(Attributes.MOVEMENT_SPEED, 0.16).add(Attributes.FOLLOW_RANGE, 24);
  }

  /**
   * Every condition must hold: overworld, no sky view, not peaceful, block light at most 3, below
   * sea level, a valid floor, and a bounding box at the spot with no collision and no liquid.
   */
  static boolean canSpawn(final EntityType<EchoMimicEntity> type, final ServerLevelAccessor level, final MobSpawnType spawn, final BlockPos pos, final RandomSource random) {
    final var bounds = type.getDimensions().makeBoundingBox(Vec3.atBottomCenterOf(pos));
    return level.getLevel().dimension() == Level.OVERWORLD && !level.canSeeSky(pos) && level.getDifficulty() != Difficulty.PEACEFUL && level.getBrightness(LightLayer.BLOCK, pos) <= 3 && pos.getY() < level.getSeaLevel() && level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), type) && level.noCollision(bounds) && !level.containsAnyLiquid(bounds);
  }

  /**
   * Rejects only natural spawns on peaceful; any other spawn type passes.
   */
  public boolean checkSpawnRules(final LevelAccessor level, final MobSpawnType spawn) {
    return spawn != MobSpawnType.NATURAL || level.getDifficulty() != Difficulty.PEACEFUL;
  }

  public int getMaxSpawnClusterSize() { return 1; }

  void onLidarScan(final ServerPlayer player) {
    this.scheduleEcho(player, LidarSounds.SCAN, player.position());
  }

  /**
   * Refuses off-server, when dead or NoAI, during cooldown, or when the player is over 32 blocks
   * away (1024 = 32²). It then also refuses when nextFloat exceeds 0.65, so about 35% of events
   * are ignored.
   */
  private boolean scheduleEcho(final ServerPlayer player, final SoundEvent sound, final Vec3 position) {
    if (!(this.level() instanceof ServerLevel) || !this.isAlive() || this.isNoAi() || this.echoCooldown > 0 || this.distanceToSqr(player) > 1024.0) return false;
    if (this.random.nextFloat() > 0.65F) return false;
    // The cooldown starts only once an echo is queued, so a failed roll leaves the next event free
    // to try.
    this.echoCooldown = ECHO_COOLDOWN;
    // Plays 35 to 80 ticks later, 8 to 14 blocks from the event position.
    this.queueEcho(player, sound, position, Mth.nextInt(this.random, 35, 80), 8, 14);
    return true;
  }

  private void queueEcho(final ServerPlayer player, final SoundEvent sound, final Vec3 position, final int delay, final int minDistance, final int maxDistance) {
    final var angle = this.random.nextDouble() * Math.PI * 2;
    // X and z draw separate radii, but the horizontal distance still falls between minDistance and
    // maxDistance: angle 0 with radii 8 and 14 gives an offset of (8, 0). Height is 0.5, 1.5 or
    // 2.5 above position.
    final var pos = position.add(Math.cos(angle) * Mth.nextInt(this.random, minDistance, maxDistance), 0.5 + this.random.nextInt(3), Math.sin(angle) * Mth.nextInt(this.random, minDistance, maxDistance));
    this.pendingEchoes.add(new Echo(pos, sound, player, delay));
  }

  private void lureHunters(final Vec3 position) {
    // The box is the echo's block grown 24 blocks each way, so it spans 49 blocks per side.
    final var area = new AABB(BlockPos.containing(position)).inflate(LURE_RADIUS);
    for (final var snidder : this.level().getEntitiesOfClass(SnidderEntity.class, area, s -> s.isAlive() && s.getTarget() == null)) {
      // Each idle hunter rolls independently, so with 40% several, one or none may respond.
      if (this.random.nextFloat() < LURE_CHANCE) snidder.hearEchoArrow(position);
    }
    for (final var eater : this.level().getEntitiesOfClass(EchoEaterEntity.class, area, e -> e.isAlive() && e.getTarget() == null)) {
      if (this.random.nextFloat() < LURE_CHANCE) eater.hearEchoArrow(position);
    }
  }

  @Override
  public boolean hurt(final DamageSource source, final float amount) {
    // The burst below needs super.hurt to report damage actually taken.
    final var hurt = super.hurt(source, amount);
    // getEntity is the attacker behind the damage, so a player's projectile also counts;
    // burstCooldown allows one burst per 200 ticks.
    if (hurt && !this.level().isClientSide && this.isAlive() && this.burstCooldown <= 0 && source.getEntity() instanceof final ServerPlayer player) {
      this.burstCooldown = 200;
      for (int index = 0; index < 3; index++) {
        // Scan, step, scan at delays 6, 17 and 28 ticks, each 8 to 15 blocks around the player's
        // position at the time of the hit.
        this.queueEcho(player, index % 2 == 0 ? LidarSounds.SCAN : SoundEvents.STONE_STEP, player.position(), 6 + index * 11, 8, 15);
      }
    }
    return hurt;
  }

  public void updateDynamicGameEventListener(final BiConsumer<DynamicGameEventListener<?>, ServerLevel> register) {
    // Registers the listener only on the server level.
    if (this.level() instanceof final ServerLevel level) register.accept(this.listener, level);
  }

  int echoCount() { return this.echoes; }

  @Override
  public void tick() {
    super.tick();
    // While NoAI, queued echoes are kept but their delays are frozen.
    if (this.level().isClientSide || !this.isAlive() || this.isNoAi()) return;
    if (this.echoCooldown > 0) this.echoCooldown--;
    if (this.burstCooldown > 0) this.burstCooldown--;
    for (final var iterator = this.pendingEchoes.iterator(); iterator.hasNext();) {
      final var echo = iterator.next();
      // Pre-decrement means an echo queued with delay 1 plays on the next tick.
      if (--echo.delay > 0) continue;
      // The echo leaves the queue before the checks, so an echo aimed at a dead player, a missing
      // player, or a player in another level is dropped without sound.
      iterator.remove(); if (echo.target == null || !echo.target.isAlive() || echo.target.level() != this.level()) continue;
      // A null player makes the sound audible to everyone in range, at volume 0.75 and pitch 0.72.
      this.level().playSound(null, BlockPos.containing(echo.origin), echo.sound, SoundSource.HOSTILE, 0.75F, 0.72F);
      // The mob turns toward the player, not toward the echo's spot.
      this.echoes++; this.lookAt(echo.target, 30, 30); this.lureHunters(echo.origin);
    }
  }

  @Override
  public void addAdditionalSaveData(final CompoundTag tag) {
    // Only echoCooldown is stored.
    super.addAdditionalSaveData(tag); tag.putInt("EchoCooldown", this.echoCooldown);
  }

  @Override
  public void readAdditionalSaveData(final CompoundTag tag) {
    // A missing key reads as 0, and the clamp keeps stored values within 0 to ECHO_COOLDOWN.
    // Pending echoes are discarded because they are never saved.
    super.readAdditionalSaveData(tag); this.echoCooldown = Math.clamp(tag.getInt("EchoCooldown"), 0, ECHO_COOLDOWN); this.pendingEchoes.clear();
  }

  @Override
  protected void registerGoals() {
    // Lower numbers take precedence, so ShadowGoal at 2 holds MOVE ahead of AvoidEntityGoal at 3,
    // which flees players within 6 blocks.
    this.goalSelector.addGoal(0, new FloatGoal(this));
    this.goalSelector.addGoal(2, new ShadowGoal());
    this.goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Player.class, 6, 0.90, 1.10));
    this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.65));
    this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
  }

  /**
   * Stalks one player. Holds still while being looked at, retreats under RETREAT_DISTANCE, and
   * otherwise drifts to stay within a band around the comfort distance.
   */
  private final class ShadowGoal extends Goal {
    /**
     * stillTicks grows in steps of 10 per sample, repath counts ticks until the next movement
     * decision, and watched is refreshed every 10 ticks.
     */
    private Player prey; private Vec3 lastPreyPos = Vec3.ZERO; private int stillTicks; private int repath; private boolean watched;
    ShadowGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }
    @Override public boolean canUse() {
      // Searches only on every tenth tick, staggered by entity id so mobs don't all search on the
      // same tick.
      if ((EchoMimicEntity.this.tickCount + EchoMimicEntity.this.getId()) % 10 != 0) return false;
      this.prey = EchoMimicEntity.this.level().getNearestPlayer(EchoMimicEntity.this.getX(), EchoMimicEntity.this.getY(), EchoMimicEntity.this.getZ(), SHADOW_RANGE, e -> e instanceof Player p && p.isAlive() && !p.isCreative() && !p.isSpectator());
      return this.prey != null;
    }
    @Override public boolean canContinueToUse() { return this.prey != null && this.prey.isAlive() && !this.prey.isSpectator() && EchoMimicEntity.this.distanceToSqr(this.prey) < 1444.0; }
    @Override public void start() { this.repath = 0; this.stillTicks = 0; this.watched = false; this.lastPreyPos = this.prey.position(); }
    @Override public void stop() { EchoMimicEntity.this.getNavigation().stop(); this.prey = null; }
    @Override public void tick() {
      final var distance = EchoMimicEntity.this.distanceTo(this.prey); EchoMimicEntity.this.getLookControl().setLookAt(this.prey, 30, 30);
      if ((EchoMimicEntity.this.tickCount + EchoMimicEntity.this.getId()) % 10 == 0) {
        // A move under 0.5 blocks between samples (0.25 = 0.5²) counts as standing still; 16 such
        // samples reach CURIOUS_TICKS.
        this.stillTicks = this.prey.position().distanceToSqr(this.lastPreyPos) < 0.25 ? this.stillTicks + 10 : 0;
        // to points from the prey's eyes to this mob's eyes, so the dot product measures how
        // directly the prey faces it.
        this.lastPreyPos = this.prey.position(); final var to = EchoMimicEntity.this.getEyePosition().subtract(this.prey.getEyePosition());
        // watched: the prey is close, looking roughly towards us and can see us
        this.watched = distance < 22.0 && to.lengthSqr() > 0.0001 && this.prey.getLookAngle().dot(to.normalize()) > 0.80 && this.prey.hasLineOfSight(EchoMimicEntity.this);
      }
      // While the countdown runs the goal waits, except when watched at 6.5 blocks or more, so it
      // stops the instant it is spotted. A retreat already under way finishes its 10 ticks first.
      if (--this.repath > 0 && (!this.watched || distance < EchoMimicEntity.RETREAT_DISTANCE)) return;
      if (distance < EchoMimicEntity.RETREAT_DISTANCE) {
        // Flees up to 12 blocks horizontally and 6 vertically away from the prey, faster than it
        // approaches.
        this.repath = 10; final var away = DefaultRandomPos.getPosAway(EchoMimicEntity.this, 12, 6, this.prey.position());
        if (away != null) EchoMimicEntity.this.getNavigation().moveTo(away.x, away.y, away.z, 1.15);
      } else if (this.watched) {
        // repath is not reset, so while watched the stop is reapplied on each tick.
        EchoMimicEntity.this.getNavigation().stop();
      } else {
        // With comfort 13 it approaches beyond 15 and backs off under 10. After the prey stands
        // still, comfort 8.5 gives 10.5 and 5.5, and between those it stays put.
        this.repath = adjustedTickDelay(20); final var comfort = this.stillTicks >= CURIOUS_TICKS ? CURIOUS_DISTANCE : COMFORT_DISTANCE;
        if (distance > comfort + 2.0) {
          // Picks a spot within 10 blocks horizontally and 4 vertically, inside 40 degrees of the
          // direction to the prey.
          final var pos = DefaultRandomPos.getPosTowards(EchoMimicEntity.this, 10, 4, this.prey.position(), Math.toRadians(40));
          if (pos != null) EchoMimicEntity.this.getNavigation().moveTo(pos.x, pos.y, pos.z, 0.75);
        } else if (distance < comfort - 3.0) {
          final var pos = DefaultRandomPos.getPosAway(EchoMimicEntity.this, 8, 4, this.prey.position());
          if (pos != null) EchoMimicEntity.this.getNavigation().moveTo(pos.x, pos.y, pos.z, 0.70);
        }
      }
    }
  }
}
