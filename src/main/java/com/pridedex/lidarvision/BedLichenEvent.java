/*
 * Drives the pulsing-lichen colonies: it registers the lichen and heart blocks, their items and
 * the heartbeat sound, and runs a scan from tick at game times divisible by 100. In the overworld
 * that scan starts a colony above a player's bed once their home record has reached stage 1 and
 * its next-stage time, and every 200 ticks it may plant a natural heart underground near players
 * at low height. Each colony is stored in WorldAnomalyState keyed by its bed field and grows from
 * its heart through place, which keeps lichen within HABITAT_RADIUS and under MAX_COLONY_BLOCKS.
 * Maturity stages, threats and defender spawns all follow from a colony's lichen count.
 */
package com.pridedex.lidarvision;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

final class BedLichenEvent {
    /**
     * Compared with level day time in update; before it, no player gets a bed colony.
     */
    static final long FIRST_DAY = 216_000L;        // nine days in
    /**
     * Spacing between growth batches of one colony; a new colony's first batch is due one interval
     * after creation, and twice this value is the threat cooldown in game ticks.
     */
    static final long GROWTH_INTERVAL = 12_000L;   // half a Minecraft day
    /**
     * Most growth batches one colony may catch up on in a single scan, so a colony far behind
     * schedule spreads its backlog over several scans.
     */
    static final int CATCH_UP_BATCHES = 3;
    /**
     * Shared by all colonies in one scan; once spent, the remaining colonies wait for a later
     * scan.
     */
    private static final int GROWTH_BUDGET = 24;   // growth batches per scan
    /**
     * Per-axis limit, not a sphere: place rejects any spot more than 16 blocks from the origin on
     * X, Y or Z, so the habitat is a 33-block cube.
     */
    static final int HABITAT_RADIUS = 16;
    /**
     * Lichen count at which place refuses new blocks and grow hands the colony to
     * ScarletColonyFeeding.reproduce instead.
     */
    static final int MAX_COLONY_BLOCKS = 256;
    /**
     * At this many lichen blocks a colony reaches maturity stage 2 and threats may fire.
     */
    static final int THREAT_THRESHOLD = 48;

    /**
     * Both registers use the lidarvision namespace and take effect only once register attaches
     * them to the mod bus.
     */
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("lidarvision");
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "lidarvision");

    /**
     * A variable-range sound, so how far it carries scales with the volume it is played at.
     */
    static final DeferredHolder<SoundEvent, SoundEvent> HEARTBEAT = SOUNDS.register(
            "colony_heartbeat",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("lidarvision", "colony_heartbeat"))
    );

    /**
     * Copies glow lichen's behaviour, swaps in sculk-vein sounds and a red map colour, and drops
     * nothing when broken.
     */
    static final DeferredBlock<GlowLichenBlock> LICHEN = BLOCKS.register(
            "pulsing_lichen",
            () -> new ScarletLichenBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GLOW_LICHEN)
                            .sound(SoundType.SCULK_VEIN)
                            .mapColor(MapColor.COLOR_RED)
                            .lightLevel(GlowLichenBlock.emission(15))
                            .noLootTable()
            )
    );
    /**
     * The heart is a separate sculk-based block that glows at full level in every state;
     * noOcclusion keeps neighbouring faces rendered.
     */
    static final DeferredBlock<ColonyHeartBlock> HEART = BLOCKS.register(
            "pulsing_lichen_heart",
            () -> new ColonyHeartBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SCULK)
                            .sound(SoundType.SCULK)
                            .mapColor(MapColor.COLOR_RED)
                            .lightLevel(state -> 15)
                            .noOcclusion()
                            .noLootTable()
            )
    );

    /**
     * Items go on LidarVision.ITEMS, so register below does not cover them.
     */
    static final DeferredItem<BlockItem> LICHEN_ITEM =
            LidarVision.ITEMS.registerSimpleBlockItem(LICHEN);

    static final DeferredItem<BlockItem> HEART_ITEM =
            LidarVision.ITEMS.registerSimpleBlockItem(HEART);

    private BedLichenEvent() {
    }

    /**
     * Must be given the mod event bus during mod construction so the deferred blocks and sound
     * exist before anything calls LICHEN.get() or HEART.get().
     */
    static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        SOUNDS.register(modBus);
    }

    /**
     * A heart has been placed at {@code pos}: register its colony immediately, with
     * a first block beside it so the next tick continues growth without waiting.
     */
    static void plantedHeart(ServerLevel level, BlockPos pos) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        // Duplicates are found by scanning every colony's heart, so planting the same spot twice
        // changes nothing.
        for (WorldAnomalyState.Colony colony : state.colonies.values()) {
            if (colony.heart == pos.asLong()) {
                return; // already known
            }
        }
        // The first scheduled growth is one interval away; the immediate grow call below gives the
        // colony its first lichen now.
        WorldAnomalyState.Colony colony =
                new WorldAnomalyState.Colony(pos.asLong(), level.getDayTime() + GROWTH_INTERVAL, pos.asLong());
        state.colonies.put(colony.bed, colony);
        // grow restarts an empty colony on the first horizontal side of the heart that takes
        // lichen; if none does, the colony is stored with no lichen yet.
        grow(level, colony, 1);
        state.setDirty();
    }

    /**
     * Places a heart at {@code pos} on sturdy ground and starts a fresh colony there,
     * with lichen on the heart's four sides.
     */
    static boolean plantWildHeart(ServerLevel level, BlockPos pos) {
        // The same checks as placeHeart, so a refused spot returns before any colony is looked up.
        if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)
                || !level.getBlockState(pos).isAir()
                || !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
            return false;
        }
        WorldAnomalyState state = WorldAnomalyState.get(level);
        for (WorldAnomalyState.Colony colony : state.colonies.values()) {
            if (colony.heart == pos.asLong()) {
                return false;
            }
        }
        WorldAnomalyState.Colony colony =
                new WorldAnomalyState.Colony(pos.asLong(), level.getDayTime() + GROWTH_INTERVAL);
        // placeHeart sets colony.heart only on success, and the colony is stored only if the heart
        // block went in.
        if (!placeHeart(level, pos, colony)) {
            return false;
        }
        // Each side takes lichen only if place accepts it, so a heart in a tight spot may start
        // with fewer than four blocks.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            place(level, pos.relative(direction), colony, LICHEN.get(), false);
        }
        state.colonies.put(colony.bed, colony);
        state.setDirty();
        return true;
    }

    /**
     * Ignores client levels and every game time not divisible by 100, so the scan runs once per
     * 100 ticks.
     */
    static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.getGameTime() % 100L != 0) {
            return;
        }
        if (level.dimension() == Level.OVERWORLD) {
            HomeAtmosphere.update(level);
        }
        update(level);
        // Both checks use game time, so natural spawning runs on every second scan, e.g. at 200
        // and 400 but not 300.
        if (level.dimension() == Level.OVERWORLD && level.getGameTime() % 200L == 0L) {
            naturalSpawn(level);
        }
    }

    static void update(ServerLevel level) {
        // Day time drives bed scheduling and growth timing, while threat cooldowns use game time.
        long now = level.getDayTime();
        WorldAnomalyState state = WorldAnomalyState.get(level);
        if (level.dimension() == Level.OVERWORLD) {
            for (ServerPlayer player : level.players()) {
                // A player is handled once: bedEventPlayers records who already has an established
                // colony, and the respawn point must be in the overworld.
                if (now < FIRST_DAY || !player.isAlive() || player.isSpectator()
                        || state.bedEventPlayers.contains(player.getUUID())
                        || player.getRespawnDimension() != Level.OVERWORLD) {
                    continue;
                }
                BlockPos bed = BodilessSpawns.bedHead(level, player.getRespawnPosition());
                if (bed == null) {
                    continue; // no usable bed
                }

                WorldAnomalyState.Home home = state.homes.get(player.getUUID());
                // The home record must have reached stage 1 and its nextStage time before a colony
                // appears.
                if (home == null || home.stage < 1 || now < home.nextStage) {
                    continue;
                }
                // If a colony already sits at this bed, the player is only marked below.
                if (state.colonies.get(bed.asLong()) == null) {
                    WorldAnomalyState.Colony colony =
                            new WorldAnomalyState.Colony(bed.asLong(), now + GROWTH_INTERVAL);
                    // A failed heart search leaves the player unmarked, so the next scan tries
                    // again.
                    if (!createHeart(level, colony)) {
                        continue;
                    }
                    // seedHome relies on colony.heart set by createHeart, since place measures its
                    // habitat from the heart.
                    seedHome(level, bed, colony);
                    // No lichen could be seeded: the new heart is removed again and the player
                    // stays unmarked for a retry.
                    if (colony.blocks.isEmpty()) {
                        if (colony.heart != 0L && level.hasChunkAt(BlockPos.of(colony.heart))) {
                            level.removeBlock(BlockPos.of(colony.heart), false);
                        }
                        continue;
                    }
                    state.colonies.put(colony.bed, colony);
                }
                // One way or another the colony is established now: the bedside
                // scene is spent.
                state.bedEventPlayers.add(player.getUUID());
                state.setDirty();
            }
        }

        // Grow every established colony at its own half-day pace: at most
        // CATCH_UP_BATCHES per colony and GROWTH_BUDGET overall per scan, starting
        // from an offset that rotates between scans.
        ArrayList<WorldAnomalyState.Colony> colonies = new ArrayList<>(state.colonies.values());
        int budget = GROWTH_BUDGET;
        // With 5 colonies at game time 1200 the scan index is 12, so start is 2 and the order is
        // 2, 3, 4, 0, 1; floorMod keeps it non-negative.
        int start = colonies.isEmpty() ? 0 : Math.floorMod(level.getGameTime() / 100L, colonies.size());
        for (int i = 0; i < colonies.size(); i++) {
            WorldAnomalyState.Colony colony = colonies.get((start + i) % colonies.size());
            if (colony.rootless) {
                continue; // rootless colonies do not grow
            }
            // A zero heart means none has been placed yet; if the search fails the colony is
            // skipped until a later scan.
            if (colony.heart == 0L) {
                if (createHeart(level, colony)) {
                    state.setDirty();
                } else {
                    continue;
                }
            }
            // A heart in an unloaded chunk, or one that is no longer a heart block, stops growth,
            // maturity and threats for this colony.
            if (!level.hasChunkAt(BlockPos.of(colony.heart))
                    || !level.getBlockState(BlockPos.of(colony.heart)).is(HEART.get())) {
                continue;
            }
            // Schedules the heart's pulse only when none is pending, so repeated scans never stack
            // ticks.
            if (!level.getBlockTicks().hasScheduledTick(BlockPos.of(colony.heart), HEART.get())) {
                level.scheduleTick(
                        BlockPos.of(colony.heart),
                        HEART.get(),
                        ColonyHeartBlock.PULSE_INTERVAL_TICKS
                );
            }

            // Runs before growth so pruning and the stage reflect blocks lost since the last scan;
            // threats then see the pruned size.
            updateMaturity(level, colony);
            threats(level, colony);

            int batches = 0;
            int grown = 0;
            // Example: nextGrowth 10000 and now 50000 give batches at 10000, 22000 and 34000,
            // stopping at CATCH_UP_BATCHES with nextGrowth 46000, still behind, so the next scan
            // continues.
            while (now >= colony.nextGrowth && batches < CATCH_UP_BATCHES && budget > 0) {
                // Each batch asks for one or two blocks.
                grown += grow(level, colony, 1 + level.random.nextInt(2));
                colony.nextGrowth += GROWTH_INTERVAL;
                batches++;
                budget--;
            }
            if (grown > 0) {
                level.playSound(null, BlockPos.of(colony.heart), SoundEvents.SCULK_BLOCK_CHARGE,
                        SoundSource.BLOCKS, 0.5f, 0.65f);
            }
            // A second maturity pass applies the stage reached by the new blocks in the same scan.
            if (batches > 0) {
                updateMaturity(level, colony);
                state.setDirty();
            }
        }
    }

    /**
     * Normal growth refuses to run unless the heart block is present.
     */
    static int grow(ServerLevel level, WorldAnomalyState.Colony colony, int desired) {
        return grow(level, colony, desired, false);
    }

    /**
     * Fed growth skips the up-front heart check, though restarting an empty colony still needs the
     * heart.
     */
    static int growFed(ServerLevel level, WorldAnomalyState.Colony colony, int desired) {
        return grow(level, colony, desired, true);
    }

    private static int grow(
            ServerLevel level, WorldAnomalyState.Colony colony, int desired, boolean fed) {
        if (desired <= 0) {
            return 0;
        }
        if (!fed && (colony.heart == 0L || !level.hasChunkAt(BlockPos.of(colony.heart))
                || !level.getBlockState(BlockPos.of(colony.heart)).is(HEART.get()))) {
            return 0;
        }
        // Drops recorded blocks whose loaded position no longer holds lichen; entries in unloaded
        // chunks are kept because their state can't be read.
        colony.blocks.removeIf(packed -> level.hasChunkAt(BlockPos.of(packed))
                && !level.getBlockState(BlockPos.of(packed)).is(LICHEN.get()));
        if (colony.blocks.size() >= MAX_COLONY_BLOCKS) {
            // At the size cap the colony reproduces instead of growing.
            ScarletColonyFeeding.reproduce(level, colony);
            return 0;
        }
        int placed = 0;
        if (colony.blocks.isEmpty()) {
            // No lichen left: restart from a block beside the heart.
            if (colony.heart == 0L || !level.hasChunkAt(BlockPos.of(colony.heart))
                    || !level.getBlockState(BlockPos.of(colony.heart)).is(HEART.get())) {
                return 0;
            }
            BlockPos heart = BlockPos.of(colony.heart);
            // Takes the first horizontal side that accepts lichen, and that block counts toward
            // desired.
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos base = heart.relative(direction);
                if (place(level, base, colony, LICHEN.get(), false)) {
                    placed++;
                    break;
                }
            }
            if (placed == 0) {
                return 0;
            }
        }
        // Up to 48 tries, each picking a random existing lichen block and trying its six
        // neighbours from a random start; with first NORTH the order is north, south, west, east,
        // down, up, following Direction.values().
        for (int attempt = 0; attempt < 48 && placed < desired; attempt++) {
            BlockPos base = BlockPos.of(colony.blocks.get(level.random.nextInt(colony.blocks.size())));
            // A pick in an unloaded chunk uses up an attempt.
            if (!level.hasChunkAt(base)) {
                continue;
            }
            Direction first = Direction.values()[level.random.nextInt(6)];
            for (int i = 0; i < 6; i++) {
                BlockPos candidate = base.relative(Direction.values()[(first.ordinal() + i) % 6]);
                if (place(level, candidate, colony, LICHEN.get(), false)) {
                    placed++;
                    break;
                }
            }
        }
        // The cap may have been reached during this growth.
        ScarletColonyFeeding.reproduce(level, colony);
        // setDirty only when something was placed; place itself does not mark the state.
        if (placed > 0) {
            WorldAnomalyState.get(level).setDirty();
        }
        return placed;
    }

    /** Places a heart in rings above the colony's bed, where the sky is visible. */
    private static boolean createHeart(ServerLevel level, WorldAnomalyState.Colony colony) {
        // Search order: height 3 first, then up to 8, and within each height square rings of
        // Chebyshev distance 3 to 8; ring d holds 8d positions, so 264 per height and 1584 in all.
        BlockPos bed = BlockPos.of(colony.bed);
        for (int dy = 3; dy <= 8; dy++) {
            for (int distance = 3; distance <= 8; distance++) {
                for (int dx = -distance; dx <= distance; dx++) {
                    for (int dz = -distance; dz <= distance; dz++) {
                        // Keeps only the border of the square, e.g. at distance 3 the 24 cells
                        // where |dx| or |dz| is 3.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != distance) {
                            continue;
                        }
                        BlockPos heart = bed.offset(dx, dy, dz);
                        // The first spot with sky view, air and a sturdy floor wins, and
                        // placeHeart records it in colony.heart.
                        if (level.hasChunkAt(heart) && level.canSeeSky(heart)
                                && placeHeart(level, heart, colony)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    static void seedHome(ServerLevel level, BlockPos bed, WorldAnomalyState.Colony colony) {
        // Seed up to two lichen blocks in rings above the bed, under a solid
        // ceiling or open sky.
        for (int dy = 2; dy <= 6 && colony.blocks.size() < 2; dy++) {
            for (int distance = 2; distance <= 7 && colony.blocks.size() < 2; distance++) {
                for (int dx = -distance; dx <= distance && colony.blocks.size() < 2; dx++) {
                    for (int dz = -distance; dz <= distance && colony.blocks.size() < 2; dz++) {
                        // Same ring walk as createHeart, starting 2 above the bed in the ring at
                        // distance 2 (16 cells) and stopping once two blocks exist.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != distance) {
                            continue;
                        }
                        BlockPos pos = bed.offset(dx, dy, dz);
                        if (!level.hasChunkAt(pos)) {
                            continue;
                        }
                        BlockPos roof = pos.above();
                        // A roof whose lower face is sturdy or a view of the sky qualifies; place
                        // may still refuse the spot, and the search then moves on.
                        if (level.getBlockState(roof).isFaceSturdy(level, roof, Direction.DOWN)
                                || level.canSeeSky(pos)) {
                            place(level, pos, colony, LICHEN.get(), false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: 15 blocks give stage 0, 16 to 47 give stage 1, and 48 or more give stage 2.
     */
    static int maturity(int colonySize) {
        return colonySize >= THREAT_THRESHOLD ? 2 : colonySize >= 16 ? 1 : 0;
    }

    static void updateMaturity(ServerLevel level, WorldAnomalyState.Colony colony) {
        // Same pruning as in grow, so the stage counts lichen still standing plus entries in
        // unloaded chunks.
        colony.blocks.removeIf(packed -> level.hasChunkAt(BlockPos.of(packed))
                && !level.getBlockState(BlockPos.of(packed)).is(LICHEN.get()));

        int stage = maturity(colony.blocks.size());
        // Skips the rewrite when the stored stage already matches; a stored -1 never matches,
        // forcing another pass.
        if (colony.maturity == stage) {
            return;
        }

        // Blocks in unloaded chunks can't be updated yet; leave the stored
        // maturity unset (-1) so a later pass retries them.
        boolean complete = true;
        for (long packed : colony.blocks) {
            BlockPos pos = BlockPos.of(packed);
            if (!level.hasChunkAt(pos)) {
                complete = false;
                continue;
            }
            BlockState current = level.getBlockState(pos);
            // UPDATE_CLIENTS sends the new MATURITY to clients without neighbour updates.
            if (current.is(LICHEN.get())
                    && current.getValue(ScarletLichenBlock.MATURITY) != stage) {
                level.setBlock(
                        pos,
                        current.setValue(ScarletLichenBlock.MATURITY, stage),
                        Block.UPDATE_CLIENTS
                );
            }
        }
        colony.maturity = complete ? stage : -1;
    }

    static void threats(ServerLevel level, WorldAnomalyState.Colony colony) {
        // Needs at least THREAT_THRESHOLD blocks, an expired cooldown in game time, night, a
        // non-peaceful difficulty and mob spawning enabled.
        if (colony.blocks.size() < THREAT_THRESHOLD || level.getGameTime() < colony.nextThreat
                || !level.isNight() || level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return;
        }
        Vec3 source = Vec3.atCenterOf(BlockPos.of(colony.heart));
        // Only an alive, non-spectator player within 32 blocks of the heart centre triggers
        // anything.
        Player player = level.getNearestPlayer(
                source.x, source.y, source.z, 32.0,
                entity -> entity.isAlive() && !entity.isSpectator()
        );
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // The cooldown starts only once a player is near.
        colony.nextThreat = level.getGameTime() + GROWTH_INTERVAL * 2L;
        WorldAnomalyState.get(level).setDirty();
        // Counts snidders in the heart's block box grown by 28 in every direction; with fewer than
        // two, one non-loyal defender is summoned.
        if (level.getEntitiesOfClass(SnidderEntity.class, new AABB(BlockPos.of(colony.heart)).inflate(28.0))
                .size() < 2) {
            summonDefenders(level, source, 1);
        }
        // The phantom packet goes only to the nearest player found above and carries the heart
        // centre.
        PacketDistributor.sendToPlayer(serverPlayer, new LidarScanNetwork.ColonyPhantom(
                source.x, source.y, source.z));
    }

    static boolean placeHeart(ServerLevel level, BlockPos heart, WorldAnomalyState.Colony colony) {
        // Requires a loaded, in-border air block on a sturdy upward face; colony.heart changes
        // only when setBlock succeeds, so a failed call leaves the colony as it was.
        if (!level.hasChunkAt(heart) || !level.getWorldBorder().isWithinBounds(heart)
                || !level.getBlockState(heart).isAir()
                || !level.getBlockState(heart.below()).isFaceSturdy(level, heart.below(), Direction.UP)) {
            return false;
        }
        if (!level.setBlock(
                heart,
                HEART.get().defaultBlockState(),
                Block.UPDATE_ALL
        )) {
            return false;
        }
        colony.heart = heart.asLong();
        return true;
    }

    static int summonDefenders(ServerLevel level, Vec3 center) {
        // Two loyal defenders.
        return summonDefenders(level, center, 2, true);
    }

    static int summonDefenders(ServerLevel level, Vec3 center, int count) {
        // count defenders, not loyal.
        return summonDefenders(level, center, count, false);
    }

    static int summonDefenders(ServerLevel level, Vec3 center, int count, boolean loyal) {
        int summoned = 0;
        // Up to 192 attempts, each at a random point 10 to 15 blocks out horizontally, then
        // heights from 4 below to 4 above it.
        for (int attempt = 0; attempt < 192 && summoned < count; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double distance = 10.0 + level.random.nextDouble() * 5.0;
            BlockPos around = BlockPos.containing(
                    center.x + Math.cos(angle) * distance,
                    center.y,
                    center.z + Math.sin(angle) * distance
            );
            for (int dy = -4; dy <= 4; dy++) {
                BlockPos pos = around.above(dy);
                Vec3 spawnPos = Vec3.atBottomCenterOf(pos);
                // The vertical offset adds to the straight-line distance, so near the outer edge
                // the higher and lower heights fall outside 10 to 15 and are rejected.
                double centerDistance = spawnPos.distanceTo(center);
                EntityType<SnidderEntity> type = SnidderContent.SNIDDER.get();
                AABB box = type.getDimensions().makeBoundingBox(spawnPos);
                if (centerDistance < 10.0 || centerDistance > 15.0 || !level.hasChunkAt(pos)
                        || !level.getWorldBorder().isWithinBounds(pos)
                        || !level.getBlockState(pos.below())
                        .isValidSpawn(level, pos.below(), type)
                        || !level.noCollision(box)
                        || level.containsAnyLiquid(box)) {
                    continue;
                }
                SnidderEntity defender = type.create(level);
                // A null entity ends this attempt's height scan; the outer loop keeps trying.
                if (defender == null) {
                    break;
                }
                defender.moveTo(
                        spawnPos.x,
                        spawnPos.y,
                        spawnPos.z,
                        level.random.nextFloat() * 360.0f,
                        0.0f
                );
                // guard runs only once the entity has joined the level; either way the attempt
                // ends at the first valid height.
                if (level.addFreshEntity(defender)) {
                    summoned++;
                    defender.guard(center, loyal);
                }
                break;
            }
        }
        return summoned;
    }

    static void naturalSpawn(ServerLevel level) {
        // With mob spawning off, no natural hearts appear.
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return;
        }
        WorldAnomalyState state = WorldAnomalyState.get(level);
        // For each living player at or below Y 48, try one random chunk within
        // three chunks of them.
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator() || player.getY() > 48.0) {
                continue;
            }
            // nextInt(7) - 3 gives -3 to 3, so one of the 49 chunks around the player.
            int neighbourX = player.chunkPosition().x + level.random.nextInt(7) - 3;
            int neighbourZ = player.chunkPosition().z + level.random.nextInt(7) - 3;
            long neighbour = ChunkPos.asLong(neighbourX, neighbourZ);
            // Chunks already recorded are never tried again, and an unloaded chunk is skipped.
            if (state.naturalHeartChunks.contains(neighbour) || !level.hasChunk(neighbourX, neighbourZ)) {
                continue;
            }
            // Only one chunk in eight, chosen by position and world seed, may host a natural heart.
            if (Math.floorMod(Mth.getSeed(neighbourX, 0, neighbourZ) ^ level.getSeed(), 8) != 0) {
                continue;
            }
            populateNaturalChunk(level, neighbourX, neighbourZ);
        }
    }

    static boolean populateNaturalChunk(ServerLevel level, int chunkX, int chunkZ) {
        if (!level.hasChunk(chunkX, chunkZ)) {
            return false;
        }
        WorldAnomalyState state = WorldAnomalyState.get(level);
        long packed = ChunkPos.asLong(chunkX, chunkZ);
        // The chunk is recorded before any placement, so even a chunk where no heart fits is never
        // tried again; an already recorded chunk returns false.
        if (!state.naturalHeartChunks.add(packed)) {
            return false;
        }
        state.setDirty();
        // Sixteen random columns, each scanned upward from one above the build floor to below Y 48
        // or the build height, whichever is lower.
        for (int attempt = 0; attempt < 16; attempt++) {
            int x = chunkX * 16 + level.random.nextInt(16);
            int z = chunkZ * 16 + level.random.nextInt(16);
            for (int y = level.getMinBuildHeight() + 1; y < Math.min(48, level.getMaxBuildHeight());
                    y++) {
                BlockPos heart = new BlockPos(x, y, z);
                // Covered air only; placeHeart then demands a sturdy floor, so the lowest such
                // spot in a column wins.
                if (!level.getBlockState(heart).isAir() || level.canSeeSky(heart)) {
                    continue;
                }
                // Built before placeHeart, which fills in colony.heart; the colony is stored only
                // if that placement works.
                WorldAnomalyState.Colony colony =
                        new WorldAnomalyState.Colony(heart.asLong(), level.getDayTime() + GROWTH_INTERVAL);
                if (placeHeart(level, heart, colony)) {
                    // Start the colony with lichen on the heart's four sides.
                    for (Direction direction : Direction.Plane.HORIZONTAL) {
                        place(level, heart.relative(direction), colony, LICHEN.get(), false);
                    }
                    state.colonies.put(colony.bed, colony);
                    state.setDirty();
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean place(
            ServerLevel level,
            BlockPos pos,
            WorldAnomalyState.Colony colony,
            GlowLichenBlock block,
            boolean heart
    ) {
        // Rootless colonies measure their habitat from the bed position, all others from the
        // heart.
        BlockPos origin = BlockPos.of(colony.rootless ? colony.bed : colony.heart);
        // Example: with the origin at x 100, x 116 is accepted and x 117 refused.
        if (colony.blocks.size() >= MAX_COLONY_BLOCKS
                || Math.abs(pos.getX() - origin.getX()) > HABITAT_RADIUS
                || Math.abs(pos.getZ() - origin.getZ()) > HABITAT_RADIUS
                || Math.abs(pos.getY() - origin.getY()) > HABITAT_RADIUS
                || !level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)
                || !level.getBlockState(pos).isAir()
                || pos.getY() < level.getMinBuildHeight()
                || pos.getY() >= level.getMaxBuildHeight()) {
            return false;
        }

        // Tries attachment faces in Direction.values() order, DOWN first, and keeps the first face
        // whose state can survive and is set.
        for (Direction face : Direction.values()) {
            if (!level.hasChunkAt(pos.relative(face))) {
                continue;
            }
            BlockState state = block.getStateForPlacement(level.getBlockState(pos), level, pos, face);
            if (state != null) {
                // The stage is computed for the size after adding this block, e.g. a colony
                // holding 15 places its 16th at stage 1.
                state = state.setValue(
                        ScarletLichenBlock.MATURITY,
                        maturity(colony.blocks.size() + 1)
                );
            }
            if (state != null
                    && state.canSurvive(level, pos)
                    && level.setBlock(pos, state, Block.UPDATE_ALL)) {
                // Every call in this class passes false, adding to blocks; growthSinceHeart counts
                // those additions.
                if (heart) {
                    colony.heart = pos.asLong();
                } else {
                    colony.blocks.add(pos.asLong());
                    colony.growthSinceHeart++;
                }
                return true;
            }
        }
        return false;
    }
}
