/*
 * Keeps phantom appearances on the client: a persisted PhantomState lists each appearance by id,
 * dimension and position, and frame turns the ones in the current level into local PhantomEntity
 * instances held in LIVE, each with a repeating breathing sound. frame also counts down a spawn
 * timer in unpaused real time, tries a natural spawn when it reaches zero, and saves every five
 * seconds. open or bind must run first, because a null state makes frame, useEgg and
 * colonyAppearance return early. Spawns add to both state and LIVE, and onRay removes a phantom
 * from both when it is hit close to the player.
 */
package com.pridedex.lidarvision;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

final class PhantomAnomaly {
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Attached entities keyed by appearance UUID, which is also set as the entity's UUID; detach
     * empties it, but the saved appearances remain.
     */
    private static final Map<UUID, LiveAppearance> LIVE = new HashMap<>();
    private static PhantomState state;
    private static ClientLevel level;
    private static Path directory;
    private static long previousTime;
    /**
     * Unpaused nanoseconds since open, used only for breath timing; bind and dimensionChanged
     * leave it alone, so pending breath times stay comparable.
     */
    private static long elapsedNs;
    /**
     * Sub-millisecond leftover carried between frames: two frames of 0.6 ms give 0 ms and then 1
     * ms, with 0.2 ms kept.
     */
    private static long timerRemainderNs;
    private static long sinceSaveMs;
    /**
     * resetClock sets this to 500, so the first unpaused frame after it runs the restore pass at
     * once.
     */
    private static long sinceRestoreMs;
    /**
     * When true, the next frame's delta is forced to 0, so time spent paused or loading never
     * reaches the timers.
     */
    private static boolean wasPaused;
    private static int nextEntityId = -1;

    private static final class LiveAppearance {
        final PhantomEntity entity;
        PhantomBreathingSound sound;
        long nextBreathNs;
        boolean waitingForEnd;

        LiveAppearance(PhantomEntity entity) {
            this.entity = entity;
            // The first breath is due at creation time, so the next unpaused frame plays it.
            this.nextBreathNs = elapsedNs;
        }
    }

    private PhantomAnomaly() {}

    /**
     * close saves and detaches any previous state before the new one loads, and all counters
     * restart at zero.
     */
    static void open(Path persistentDirectory) {
        close();
        directory = persistentDirectory;
        state = PhantomState.open(directory);
        sinceSaveMs = 0;
        timerRemainderNs = 0;
        elapsedNs = 0;
        resetClock();
    }

    /**
     * A full open happens unless a state is already open with a null directory; in that case the
     * directory's saved state is loaded and the earlier state is merged into it.
     */
    static void bind(Path persistentDirectory) {
        if (directory != null || state == null) {
            open(persistentDirectory);
            return;
        }
        PhantomState early = state;
        state = PhantomState.open(persistentDirectory);
        directory = persistentDirectory;
        // Merging happens only if the earlier state recorded an appearance; otherwise the loaded
        // state is kept as is.
        if (state.canSpawn() && early.firstAppearance) {
            state.firstAppearance = true;
            state.remainingMs = early.remainingMs;
            for (PhantomState.Appearance appearance : early.appearances) {
                // Appearances are matched by id, so ones present in both states are not added
                // twice.
                if (state.appearances.stream().noneMatch(a -> a.id().equals(appearance.id()))) {
                    state.appearances.add(appearance);
                }
            }
            state.save();
        }
        // Entities built from the earlier state are dropped; the next restore pass re-attaches
        // them from the merged list.
        detach();
        resetClock();
    }

    /**
     * Entities belong to the old level, so they are discarded; their appearances stay saved and
     * return when the player is back in their dimension.
     */
    static void dimensionChanged() {
        detach();
        resetClock();
    }

    static void close() {
        if (state != null) {
            state.save();
        }
        detach();
        state = null;
        directory = null;
    }

    /**
     * Sets wasPaused so the next frame adds no time, and primes the restore pass to run on that
     * frame.
     */
    private static void resetClock() {
        previousTime = System.nanoTime();
        wasPaused = true;
        sinceRestoreMs = 500;
    }

    private static void detach() {
        Minecraft mc = Minecraft.getInstance();
        for (LiveAppearance live : LIVE.values()) {
            if (live.sound != null) {
                mc.getSoundManager().stop(live.sound);
            }
            live.entity.discard();
        }
        LIVE.clear();
        // A null level makes frame treat the current level as new on its next call.
        level = null;
    }

    static void frame(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        long now = System.nanoTime();
        boolean paused = mc.isPaused() || mc.level == null || mc.player == null
                || mc.getOverlay() != null || mc.screen instanceof ReceivingLevelScreen;
        // After a pause the first delta is 0: paused at 0 s and resumed at 5 s adds nothing for
        // those 5 s.
        long delta = wasPaused || paused ? 0 : Math.max(0, now - previousTime);
        previousTime = now;
        wasPaused = paused;
        if (state == null || paused) {
            return;
        }
        // A level swap with no dimensionChanged call still drops the old entities, and this frame
        // adds no time.
        if (level != mc.level) {
            detach();
            level = mc.level;
            delta = 0;
        }

        elapsedNs += delta;
        timerRemainderNs += delta;
        // Whole milliseconds go to the counters: a remainder of 2.7 ms gives deltaMs 2 and keeps
        // 0.7 ms.
        long deltaMs = timerRemainderNs / 1_000_000L;
        timerRemainderNs %= 1_000_000L;
        state.remainingMs = Math.max(0, state.remainingMs - deltaMs);
        sinceSaveMs += deltaMs;
        sinceRestoreMs += deltaMs;
        // Twice a second, live entities that were removed or whose chunk is unloaded are dropped,
        // and each saved appearance in this dimension that is not live is attached if its spot
        // passes safePosition; a blocked spot is retried on the next pass.
        if (sinceRestoreMs >= 500) {
            sinceRestoreMs = 0;
            LIVE.entrySet().removeIf(entry -> {
                LiveAppearance live = entry.getValue();
                if (live.entity.isRemoved() || !loaded(level, live.entity.blockPosition())) {
                    if (live.sound != null) {
                        mc.getSoundManager().stop(live.sound);
                    }
                    live.entity.discard();
                    return true;
                }
                return false;
            });
            for (PhantomState.Appearance appearance : state.appearances) {
                if (appearance.dimension().equals(level.dimension().location().toString())
                        && !LIVE.containsKey(appearance.id())) {
                    Vec3 position = new Vec3(appearance.x(), appearance.y(), appearance.z());
                    if (safePosition(mc, position)) {
                        attach(mc, appearance);
                    }
                }
            }
        }

        // The timer is reset to 10 s whether or not a spawn is tried; a successful spawn then
        // overwrites it with 5 to 10 minutes, so a failed spawn is retried in 10 s.
        if (state.canSpawn() && state.remainingMs == 0) {
            state.remainingMs = 10_000L;
            if (mc.player.isAlive() && !mc.player.isSpectator() && nearbyCount(mc) < 2) {
                tryNaturalSpawn(mc);
            }
        }

        // Breath cycle: play, wait at least 1 s and until the sound ends, then pause 10 s. A
        // breath started at 20 s that lasts 3 s ends at 23 s, so the next one plays at 33 s.
        for (LiveAppearance live : LIVE.values()) {
            if (live.entity.isRemoved()) {
                continue;
            }
            if (live.waitingForEnd) {
                if (elapsedNs >= live.nextBreathNs && !mc.getSoundManager().isActive(live.sound)) {
                    live.waitingForEnd = false;
                    live.nextBreathNs = elapsedNs + 10_000_000_000L;
                }
            } else if (elapsedNs >= live.nextBreathNs) {
                live.sound = new PhantomBreathingSound(live.entity);
                mc.getSoundManager().play(live.sound);
                live.waitingForEnd = true;
                live.nextBreathNs = elapsedNs + 1_000_000_000L;
            }
        }
        // Saves after every 5 s of unpaused time.
        if (sinceSaveMs >= 5_000) {
            state.save();
            sinceSaveMs = 0;
        }
    }

    /**
     * Counts saved appearances in the player's dimension within 64 blocks (compared squared,
     * 4096), including ones not currently attached.
     */
    private static long nearbyCount(Minecraft mc) {
        String dimension = mc.level.dimension().location().toString();
        return state.appearances.stream()
                .filter(a -> a.dimension().equals(dimension)
                        && mc.player.position().distanceToSqr(new Vec3(a.x(), a.y(), a.z())) <= 64.0 * 64.0)
                .count();
    }

    /**
     * Up to 48 random candidates in a ring 10 to 20 blocks around the player, within 6 blocks up
     * or down; the first one that passes the checks and attaches ends the search, and if none
     * does, nothing happens.
     */
    private static void tryNaturalSpawn(Minecraft mc) {
        for (int attempt = 0; attempt < 48; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            double radius = 10.0 + RANDOM.nextDouble() * 10.0;
            BlockPos feet = BlockPos.containing(
                    mc.player.getX() + Math.cos(angle) * radius,
                    mc.player.getY() + RANDOM.nextInt(13) - 6.0,
                    mc.player.getZ() + Math.sin(angle) * radius);
            Vec3 position = Vec3.atBottomCenterOf(feet);
            double distance = mc.player.position().distanceToSqr(position);
            // Squared 3D distance must fall between 10 and 20 blocks, and a dot product above 0.3
            // rejects spots roughly ahead of the player's view. The spot must also be under cover,
            // at least 4 below the motion-blocking surface: with the surface at 64, feet must be
            // at 59 or lower.
            if (distance < 100.0 || distance > 400.0
                    || position.subtract(mc.player.position()).normalize().dot(mc.player.getLookAngle()) > 0.3
                    || !loaded(mc.level, feet) || mc.level.canSeeSky(feet)
                    || feet.getY() >= mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, feet.getX(), feet.getZ()) - 4
                    || !safePosition(mc, position)) {
                continue;
            }
            if (spawn(mc, position)) {
                return;
            }
        }
    }

    /**
     * Only the local player's egg use counts; feet go in the clicked block if it has no collision
     * shape, otherwise in the block beside the clicked face.
     */
    static void useEgg(UseOnContext context) {
        Minecraft mc = Minecraft.getInstance();
        if (state == null || !state.canSpawn() || mc.level == null || mc.player == null
                || context.getPlayer() != mc.player || nearbyCount(mc) >= 2) {
            return;
        }
        BlockPos clicked = context.getClickedPos();
        BlockPos feet = mc.level.getBlockState(clicked).getCollisionShape(mc.level, clicked).isEmpty()
                ? clicked : clicked.relative(context.getClickedFace());
        Vec3 position = Vec3.atBottomCenterOf(feet);
        if (safePosition(mc, position)) {
            spawn(mc, position);
        }
    }

    /**
     * Within 40 blocks of center, tries 32 angles at radius 6 to 14. For each it scans heights
     * from 8 below to 3 above, and stops at the first safe spot at least 4 blocks from the player,
     * whether or not the spawn succeeds.
     */
    static void colonyAppearance(Vec3 center) {
        Minecraft mc = Minecraft.getInstance();
        if (state == null || !state.canSpawn() || mc.player == null || mc.level == null
                || !mc.player.isAlive() || mc.player.isSpectator() || nearbyCount(mc) >= 2
                || mc.player.position().distanceToSqr(center) > 40.0 * 40.0) {
            return;
        }
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            double radius = 6.0 + RANDOM.nextDouble() * 8.0;
            BlockPos base = BlockPos.containing(center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius));
            for (int y = -8; y <= 3; y++) {
                Vec3 position = Vec3.atBottomCenterOf(base.above(y));
                if (position.distanceToSqr(mc.player.position()) >= 16.0 && safePosition(mc, position)) {
                    spawn(mc, position);
                    return;
                }
            }
        }
    }

    /**
     * The 0.6 by 2.9 box matches the entity size; the spot must be loaded, inside the world border
     * and build height, and stand on a sturdy, non-hazardous floor. The box must be free of
     * collisions, live entities, fluids, fire, powder snow and berry bushes.
     */
    private static boolean safePosition(Minecraft mc, Vec3 position) {
        BlockPos feet = BlockPos.containing(position);
        AABB box = new AABB(position.x - 0.3, position.y, position.z - 0.3,
                position.x + 0.3, position.y + 2.9, position.z + 0.3);
        if (!loaded(mc.level, feet) || !mc.level.getWorldBorder().isWithinBounds(box)
                || position.y < mc.level.getMinBuildHeight() || box.maxY > mc.level.getMaxBuildHeight()) {
            return false;
        }
        BlockPos below = feet.below();
        BlockState floor = mc.level.getBlockState(below);
        if (!floor.isFaceSturdy(mc.level, below, Direction.UP) || floor.is(Blocks.MAGMA_BLOCK)
                || floor.is(Blocks.CACTUS) || floor.is(Blocks.CAMPFIRE) || floor.is(Blocks.SOUL_CAMPFIRE)) {
            return false;
        }
        return mc.level.noCollision(box)
                && mc.level.getEntities((Entity) null, box, entity -> !entity.isRemoved()).isEmpty()
                && mc.level.getBlockStates(box).allMatch(block -> block.getFluidState().isEmpty()
                        && !block.is(Blocks.FIRE) && !block.is(Blocks.SOUL_FIRE)
                        && !block.is(Blocks.POWDER_SNOW) && !block.is(Blocks.SWEET_BERRY_BUSH));
    }

    private static boolean loaded(ClientLevel world, BlockPos position) {
        // Chunk coordinates come from shifting block coordinates by 4; the false flag means a
        // chunk that is not fully loaded yields null rather than being loaded.
        return world.getChunkSource().getChunk(
                position.getX() >> 4, position.getZ() >> 4, ChunkStatus.FULL, false) != null;
    }

    /**
     * The entity is attached before anything is recorded, so a failed attach leaves state
     * unchanged; the yaw is set opposite to the player's facing.
     */
    private static boolean spawn(Minecraft mc, Vec3 position) {
        PhantomState.Appearance appearance = new PhantomState.Appearance(UUID.randomUUID(),
                mc.level.dimension().location().toString(), position.x, position.y, position.z,
                mc.player.getYRot() + 180.0F);
        if (!attach(mc, appearance)) {
            return false;
        }
        // firstAppearance is saved, so the red overlay message and cave sound play only once per
        // saved state.
        boolean first = !state.firstAppearance;
        state.appearances.add(appearance);
        state.firstAppearance = true;
        // nextInt(300001) gives 0 to 300000, so the next natural spawn waits 300000 to 600000 ms.
        state.remainingMs = 300_000 + RANDOM.nextInt(300_001);
        state.save();
        if (first) {
            mc.gui.setOverlayMessage(Component.literal("[СИСТЕМА] Зарегистрировано неизвестное событие.")
                    .withStyle(ChatFormatting.RED), false);
            mc.getSoundManager().play(SimpleSoundInstance.forAmbientAddition(SoundEvents.AMBIENT_CAVE.value()));
        }
        return true;
    }

    private static boolean attach(Minecraft mc, PhantomState.Appearance appearance) {
        PhantomEntity phantom = PhantomContent.PHANTOM.get().create(mc.level);
        if (phantom == null) {
            return false;
        }
        // Client-only entities take negative ids so they never clash with server-assigned ones.
        while (mc.level.getEntity(nextEntityId) != null) {
            nextEntityId--;
        }
        phantom.setId(nextEntityId--);
        // The entity UUID equals the appearance id, which lets onRay and clearPhantomPoints match
        // the entity to its saved entry.
        phantom.setUUID(appearance.id());
        phantom.moveTo(appearance.x(), appearance.y(), appearance.z(), appearance.yaw(), 0.0F);
        phantom.yHeadRot = phantom.yHeadRotO = appearance.yaw();
        phantom.yBodyRot = phantom.yBodyRotO = appearance.yaw();
        mc.level.addEntity(phantom);
        // Success is confirmed by looking the id back up, so a level that rejected or replaced the
        // entity gives false.
        if (phantom.isRemoved() || mc.level.getEntity(phantom.getId()) != phantom) {
            return false;
        }
        LIVE.put(appearance.id(), new LiveAppearance(phantom));
        return true;
    }

    /**
     * Finds the nearest live phantom crossed by the segment from origin to endpoint, with an
     * origin inside a box counting as distance 0. If that phantom is within 4 blocks of the player
     * (squared 16), it is removed for good: its sound is stopped, it leaves LIVE and the saved
     * state, its lidar points are cleared, and the state is saved.
     */
    static void onRay(Minecraft mc, Vec3 origin, Vec3 endpoint) {
        LiveAppearance closest = null;
        // Starting from the segment's squared length means only hits before the endpoint count.
        double distance = origin.distanceToSqr(endpoint);
        for (LiveAppearance live : LIVE.values()) {
            if (live.entity.isRemoved() || live.entity.level() != mc.level) {
                continue;
            }
            AABB box = live.entity.getBoundingBox();
            Optional<Vec3> intersection = box.contains(origin) ? Optional.of(origin) : box.clip(origin, endpoint);
            if (intersection.isPresent() && intersection.get().distanceToSqr(origin) < distance) {
                closest = live;
                distance = origin.distanceToSqr(intersection.get());
            }
        }
        if (closest == null || mc.player.distanceToSqr(closest.entity) >= 16.0) {
            return;
        }
        UUID id = closest.entity.getUUID();
        if (closest.sound != null) {
            mc.getSoundManager().stop(closest.sound);
        }
        closest.entity.discard();
        LIVE.remove(id);
        state.appearances.removeIf(a -> a.id().equals(id));
        LidarVisionClient.clearPhantomPoints(id);
        state.save();
    }
}
