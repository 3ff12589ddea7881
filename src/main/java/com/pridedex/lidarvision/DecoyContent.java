/*
 * Makes thrown decoys pull nearby mobs toward a point for a limited time. attract stamps each
 * eligible mob within a 24-block sphere with a persistent NBT record of the point, its expiry tick
 * and its dimension, then steers the mob at once. The tick listener steers again every fifth tick
 * and drops the record once noise reports it stale. NoiseGoal, added when a mob joins a level,
 * holds MOVE and LOOK while a record is live, so the mob's other movement goals wait. register
 * must run so the entity type and both listeners exist.
 */
package com.pridedex.lidarvision;

import java.util.EnumSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class DecoyContent {
    static final int RADIUS = 24;
    /**
     * Key of the compound kept in each mob's persistent data; it holds X, Y, Z, Until and
     * Dimension as written by attract and read by noise.
     */
    private static final String NOISE = "SonarisDecoyNoise";

    private static final DeferredRegister<EntityType<?>> TYPES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "lidarvision");

    public static final DeferredItem<DecoyItem> ITEM = LidarVision.ITEMS.register("decoy",
        () -> new DecoyItem(new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<EntityType<?>, EntityType<DecoyEntity>> ENTITY =
        TYPES.register("decoy", () -> EntityType.Builder.<DecoyEntity>of(DecoyEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            .clientTrackingRange(8)
            .updateInterval(1)
            .build("lidarvision:decoy"));

    static void register(IEventBus bus) {
        TYPES.register(bus);
        NeoForge.EVENT_BUS.addListener(DecoyContent::join);
        NeoForge.EVENT_BUS.addListener(DecoyContent::tick);
    }

    /**
     * noise also checks this, so a mob that dies or loses its AI while lured has its record
     * dropped on the next check.
     */
    static boolean eligible(Mob mob) {
        return mob.isAlive() && !mob.isNoAi()
            && !(mob instanceof EnderDragon)
            && !(mob instanceof WitherBoss)
            && !(mob instanceof PhantomEntity)
            && !(mob instanceof BodilessEntity);
    }

    static void attract(ServerLevel level, Vec3 position) {
        // The box query only narrows the search to a 48-block cube, and the predicate then keeps
        // the sphere: a mob offset by 24 blocks on both x and z is inside the box but left out,
        // since 1152 > 576.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(position, position).inflate(RADIUS),
            mob -> eligible(mob) && mob.position().distanceToSqr(position) <= RADIUS * RADIUS)) {
            CompoundTag data = new CompoundTag();
            data.putDouble("X", position.x);
            data.putDouble("Y", position.y);
            data.putDouble("Z", position.z);
            // Expiry is 100 ticks ahead: stamped at game time 1000, the lure holds while the time
            // is below 1100. A later pulse overwrites the record with a fresh expiry.
            data.putLong("Until", level.getGameTime() + 100);
            data.putString("Dimension", level.dimension().location().toString());
            mob.getPersistentData().put(NOISE, data);
            guide(mob, position);
        }
    }

    /**
     * Returns the lure point, or null when there is no record, the mob is no longer eligible, the
     * expiry tick has been reached, or the mob is in another dimension than the one stored.
     */
    private static Vec3 noise(Mob mob) {
        if (!mob.getPersistentData().contains(NOISE)) return null;
        CompoundTag data = mob.getPersistentData().getCompound(NOISE);
        if (!eligible(mob) || data.getLong("Until") <= mob.level().getGameTime()
            || !data.getString("Dimension").equals(mob.level().dimension().location().toString())) return null;
        return new Vec3(data.getDouble("X"), data.getDouble("Y"), data.getDouble("Z"));
    }

    private static void guide(Mob mob, Vec3 position) {
        // Clearing the target first stops a hostile mob from staying locked on what it was
        // chasing. Brain-based mobs get the point as a walk target only when their brain registers
        // that memory; goal-based mobs are moved through navigation below.
        mob.setTarget(null);
        if (mob instanceof SnidderEntity snidder) snidder.hearEchoArrow(position);
        if (mob instanceof EchoEaterEntity eater) eater.hearEchoArrow(position);
        Brain<?> brain = mob.getBrain();
        if (brain.checkMemory(MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED)) {
            brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(position, 1.1F, 1));
        }
        mob.getLookControl().setLookAt(position.x, position.y + 0.2, position.z);
        // 2.25 is 1.5 squared: beyond 1.5 blocks the mob paths to the point at speed 1.1, and
        // within it navigation stops so the mob stays put.
        if (mob.position().distanceToSqr(position) > 2.25) mob.getNavigation().moveTo(position.x, position.y, position.z, 1.1);
        else mob.getNavigation().stop();
    }

    private static void join(EntityJoinLevelEvent event) {
        // Only server-side mobs get the goal, and the duplicate check keeps one NoiseGoal per mob
        // when the same mob joins a level again. Priority -1 puts it ahead of goals registered at
        // 0 and above.
        if (!event.getLevel().isClientSide && event.getEntity() instanceof Mob mob && eligible(mob)
            && mob.goalSelector.getAvailableGoals().stream().noneMatch(goal -> goal.getGoal() instanceof NoiseGoal)) {
            mob.goalSelector.addGoal(-1, new NoiseGoal(mob));
        }
    }

    private static void tick(EntityTickEvent.Post event) {
        // Runs on every fifth tick of each mob, so a 100-tick lure is applied again about 20
        // times. When noise returns null the stale record is removed, which also makes the goal's
        // canUse false.
        if (event.getEntity().level().isClientSide || !(event.getEntity() instanceof Mob mob) || mob.tickCount % 5 != 0) return;
        Vec3 position = noise(mob);
        if (position != null) guide(mob, position);
        else mob.getPersistentData().remove(NOISE);
    }

    private static final class NoiseGoal extends Goal {
        private final Mob mob;

        NoiseGoal(Mob mob) {
            this.mob = mob;
            // With the MOVE and LOOK flags, the goal selector holds back other goals that need
            // them while this goal runs.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return noise(mob) != null;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void tick() {
            // The target is cleared on every tick because target goals, which don't share these
            // flags, may set it again.
            mob.setTarget(null);
            Vec3 position = noise(mob);
            if (position != null) mob.getLookControl().setLookAt(position.x, position.y + 0.2, position.z);
        }

        @Override
        public void stop() {
            // Navigation is halted when the lure ends so the mob doesn't keep walking to the old
            // point.
            mob.getNavigation().stop();
        }
    }
}
