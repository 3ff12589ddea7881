package com.pridedex.lidarvision;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Builds the martyr's shrine and tends the infection around it.
 *
 * Once per player, an altar is built some distance from their Overworld
 * respawn point: a wooden cross with a martyr bound to it. The infection
 * around it then spreads over time, and killing the martyr tears down the
 * cross and summons wraiths.
 */
final class MartyrAltarEvent {

    /** Earliest world day time at which an altar may be built. */
    static final long EARLIEST_DAY_TIME = 312000L;

    /** How far from the player the shrine is found, horizontally. */
    static final int MIN_DIST = 15;
    static final int MAX_DIST = 25;

    /** Most infection blocks an altar plants before it stops growing. */
    static final int GROWTH_CAP = 72;
    private static final long GROWTH_INTERVAL = 1200L; // minute per breeding
    private static final int BATCH_BUDGET = 24;

    /** Height of the martyr's feet above the cross's base block. */
    static final double MARTYR_Y_OFFSET = 1.0625;

    private static final SoundEvent WRAITH_HISS = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "echo_breath"));

    private MartyrAltarEvent() {}

    static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 100L != 0) return;
        if (level.dimension() != Level.OVERWORLD) return;
        trySpawn(level);
        grow(level);
    }

    private static void trySpawn(ServerLevel level) {
        if (level.getDayTime() < EARLIEST_DAY_TIME) return;
        WorldAnomalyState state = WorldAnomalyState.get(level);
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator()) continue;
            if (state.martyrPlayers.contains(player.getUUID())) continue;
            // Only players with an Overworld respawn point get an altar.
            BlockPos respawn = player.getRespawnDimension() == Level.OVERWORLD
                    ? player.getRespawnPosition() : null;
            if (respawn == null) continue;
            BlockPos cross = findSpot(level, respawn);
            if (cross == null || !buildAltar(level, cross, respawn)) continue;
            state.martyrPlayers.add(player.getUUID());
            state.setDirty();
        }
    }

    /** Raise the shrine now, for whoever asked - no test waits for the time of day. */
    static BlockPos forceSpawn(ServerLevel level, ServerPlayer player) {
        BlockPos respawn = player.getRespawnDimension() == Level.OVERWORLD
                ? player.getRespawnPosition() : null;
        BlockPos faceTo = respawn != null ? respawn : player.blockPosition();
        BlockPos cross = findSpot(level, faceTo);
        if (cross == null || !buildAltar(level, cross, faceTo)) return null;
        return cross;
    }

    // =========================================================================
    // Where the shrine goes
    // =========================================================================

    /**
     * A flat, clear lot near the player: open sky and solid ground. Falls
     * back to any spot with sky above solid ground if no flat pad is found.
     */
    private static BlockPos findSpot(ServerLevel level, BlockPos player) {
        int yLo = Math.max(level.getMinBuildHeight(), player.getY() - 12);
        int yHi = Math.min(level.getMaxBuildHeight(), player.getY() + 24);
        // Two passes: first insist on a flat pad, then accept any clear spot.
        for (int pass = 0; pass < 2; pass++) {
            for (int attempt = 0; attempt < 96; attempt++) {
                BlockPos cross = scanSpot(level, player, yLo, yHi);
                if (cross == null) continue;
                if (pass == 0 && !isFlatPad(level, cross, facingToward(cross, player))) continue;
                return cross;
            }
        }
        return null;
    }

    /** One random ring position, scanned down for sky above solid ground. */
    private static BlockPos scanSpot(ServerLevel level, BlockPos player, int yLo, int yHi) {
        double angle = level.random.nextDouble() * Math.PI * 2;
        double dist = MIN_DIST + level.random.nextDouble() * (MAX_DIST - MIN_DIST);
        int x = player.getX() + (int) Math.round(Math.cos(angle) * dist);
        int z = player.getZ() + (int) Math.round(Math.sin(angle) * dist);
        for (int y = yHi; y > yLo; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.hasChunkAt(pos)) return null;
            BlockPos below = pos.below();
            if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) continue;
            if (!level.canSeeSky(pos)) continue;
            double gap = Math.sqrt(pos.distSqr(player));
            if (gap < MIN_DIST || gap > MAX_DIST) continue;
            return pos;
        }
        return null;
    }

    /** A 5×5 all-replaceable pad on solid ground, with room for the arms and crown. */
    private static boolean isFlatPad(ServerLevel level, BlockPos cross, Direction facing) {
        Direction right = facing.getCounterClockWise();
        for (int s = -2; s <= 2; s++) {
            for (int f = -2; f <= 2; f++) {
                BlockPos pos = cross.relative(right, s).relative(facing, f);
                BlockPos under = pos.below();
                if (!level.getBlockState(under).isFaceSturdy(level, under, Direction.UP)) return false;
                if (!isClear(level, pos) || !isClear(level, pos.above())) return false;
            }
        }
        // The arm row and the crown must be clear too.
        for (int s = -2; s <= 2; s++) {
            if (!isClear(level, cross.relative(right, s).above(2))) return false;
        }
        return isClear(level, cross.above(3));
    }

    private static boolean isClear(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced();
    }

    // =========================================================================
    // The shrine
    // =========================================================================

    /**
     * The pad: a 5×5 area. Up to three blocks below each cell, non-sturdy
     * blocks are filled with dirt until solid ground or a block entity is met;
     * whatever stands in the pad, arm row and crown is then cleared.
     */
    private static void preparePad(ServerLevel level, BlockPos cross, Direction facing) {
        Direction right = facing.getCounterClockWise();
        for (int s = -2; s <= 2; s++) {
            for (int f = -2; f <= 2; f++) {
                BlockPos c = cross.relative(right, s).relative(facing, f);
                for (int d = 1; d <= 3; d++) {
                    BlockPos under = c.below(d);
                    BlockState state = level.getBlockState(under);
                    if (state.isFaceSturdy(level, under, Direction.UP)) break;
                    if (level.getBlockEntity(under) != null) break;
                    level.setBlock(under, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
                }
                clearCell(level, c);
                clearCell(level, c.above());
            }
        }
        for (int s = -2; s <= 2; s++) clearCell(level, cross.relative(right, s).above(2));
        clearCell(level, cross.above(3));
    }

    /** Removes a block without drops, leaving air and block entities alone. */
    private static void clearCell(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos).isAir()) return;
        if (level.getBlockEntity(pos) != null) return;
        level.removeBlock(pos, false);
    }

    private static boolean buildAltar(ServerLevel level, BlockPos cross, BlockPos faceTo) {
        Direction facing = facingToward(cross, faceTo);

        BlockPos upper = cross.above(2);
        BlockPos left  = cross.relative(facing.getCounterClockWise(), 2).above(2);
        BlockPos right = cross.relative(facing.getClockWise(), 2).above(2);
        // The pad cannot clear a block entity, so one where the altar stands stops the build
        // before anything is cleared.
        for (BlockPos pos : new BlockPos[] {cross, cross.above(), upper, cross.above(3), left, right})
            if (level.getBlockEntity(pos) != null) return false;
        preparePad(level, cross, facing);
        if (!isClear(level, cross) || !isClear(level, cross.above())
                || !isClear(level, upper) || !isClear(level, cross.above(3))
                || !isClear(level, left) || !isClear(level, right)) return false;

        MartyrCrossBlock block = MartyrContent.CROSS.get();
        if (!level.setBlock(cross, block.pieceState(facing, MartyrCrossBlock.PIECE_BASE), Block.UPDATE_ALL)) return false;
        level.setBlock(upper, block.pieceState(facing, MartyrCrossBlock.PIECE_UPPER), Block.UPDATE_ALL);
        level.setBlock(left,  block.pieceState(facing, MartyrCrossBlock.PIECE_ARM_W), Block.UPDATE_ALL);
        level.setBlock(right, block.pieceState(facing, MartyrCrossBlock.PIECE_ARM_E), Block.UPDATE_ALL);

        MartyrEntity martyr = MartyrContent.MARTYR.get().create(level);
        if (martyr != null) {
            double x = cross.getX() + 0.5 + facing.getStepX() * 0.16;
            double z = cross.getZ() + 0.5 + facing.getStepZ() * 0.16;
            float yaw = yawOf(facing);
            martyr.moveTo(x, cross.getY() + MARTYR_Y_OFFSET, z, yaw, 0);
            martyr.setYBodyRot(yaw);
            martyr.setYHeadRot(yaw);
            martyr.bindCross(cross);
            martyr.setNoAi(true);
            martyr.setPersistenceRequired();
            if (level.addFreshEntity(martyr)) {
                level.playSound(null, cross, SoundEvents.SCULK_BLOCK_CHARGE, SoundSource.BLOCKS, 0.7f, 0.45f);
            }
        }

        WorldAnomalyState state = WorldAnomalyState.get(level);
        WorldAnomalyState.Altar altar =
                new WorldAnomalyState.Altar(cross.asLong(), level.getDayTime() + 600L, 0);
        state.martyrAltars.put(cross.asLong(), altar);
        state.setDirty();

        // Seed the first patch of infection around the cross.
        plantInfected(level, cross, 10 + level.random.nextInt(5));

        // Spores burst around the new altar.
        level.sendParticles(ParticleTypes.CRIMSON_SPORE,
                cross.getX() + 0.5, cross.getY() + 1.2, cross.getZ() + 0.5,
                90, 3.0, 1.0, 3.0, 0.01);
        return true;
    }

    /** The arms run perpendicular to the line between cross and player. */
    static Direction facingToward(BlockPos cross, BlockPos player) {
        int dx = player.getX() - cross.getX();
        int dz = player.getZ() - cross.getZ();
        if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? Direction.EAST : Direction.WEST;
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** body.yBodyRot convention: 0 faces +z (south), 90 faces -x (west)... */
    static float yawOf(Direction facing) {
        return switch (facing) {
            case SOUTH -> 0f;
            case WEST  -> 90f;
            case NORTH -> 180f;
            default    -> 270f;
        };
    }

    // =========================================================================
    // The field tended
    // =========================================================================

    /** Spreads the infection around loaded altars that are due, within a per-call budget. */
    private static void grow(ServerLevel level) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        if (state.martyrAltars.isEmpty()) return;
        long now = level.getDayTime();
        int budget = BATCH_BUDGET;
        List<WorldAnomalyState.Altar> altars = new ArrayList<>(state.martyrAltars.values());
        for (WorldAnomalyState.Altar altar : altars) {
            if (budget <= 0) break;
            BlockPos cross = BlockPos.of(altar.cross);
            if (!level.hasChunkAt(cross) || altar.planted >= GROWTH_CAP || now < altar.nextGrowth) continue;
            if (!level.getBlockState(cross).is(MartyrContent.CROSS.get())) {
                altar.planted = GROWTH_CAP; // cross is gone; stop growing
                state.setDirty();
                continue;
            }
            altar.nextGrowth = now + GROWTH_INTERVAL;
            int want = 2 + level.random.nextInt(3);
            altar.planted += plantInfected(level, cross, want);
            state.setDirty();
            budget -= 4;
        }
    }

    private static int plantInfected(ServerLevel level, BlockPos cross, int want) {
        int placed = 0;
        for (int attempt = 0; attempt < want * 12 && placed < want; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            double dist = 3 + level.random.nextDouble() * 7;
            int x = cross.getX() + (int) Math.round(Math.cos(angle) * dist);
            int z = cross.getZ() + (int) Math.round(Math.sin(angle) * dist);
            BlockPos spot = findGround(level, x, cross.getY() + 6, z, cross.getY() - 6);
            if (spot == null
                    || spot.equals(cross) || spot.equals(cross.above())
                    || spot.equals(cross.above(2)) || spot.equals(cross.above(3))) {
                continue;
            }
            if (level.setBlock(spot, pickSpecies(level), Block.UPDATE_ALL)) placed++;
        }
        return placed;
    }

    /** Mostly vein, then nodules, flesh, and rarely eyes. */
    private static BlockState pickSpecies(ServerLevel level) {
        int r = level.random.nextInt(100);
        Block block;
        if (r < 55)      block = MartyrContent.VEIN.get();
        else if (r < 75) block = MartyrContent.NODULE.get();
        else if (r < 93) block = MartyrContent.FLESH.get();
        else             block = MartyrContent.EYE.get();
        return block.defaultBlockState();
    }

    private static BlockPos findGround(ServerLevel level, int x, int yHi, int z, int yLo) {
        for (int y = yHi; y > yLo; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.hasChunkAt(pos)) return null;
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.canBeReplaced()) continue;
            BlockPos below = pos.below();
            if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return pos;
        }
        return null;
    }

    // =========================================================================
    // Its death and its wraiths
    // =========================================================================

    /**
     * The martyr died: it screams, the cross is torn down, the altar stops
     * growing after a last burst of infection, and wraiths rise. If a player
     * killed it and wraiths came, nearby idle mobs turn on the killer.
     */
    static void onMartyrDeath(ServerLevel level, MartyrEntity martyr, LivingEntity killer) {
        BlockPos at = martyr.blockPosition();
        level.playSound(null, at, MartyrEntity.SCREAM, SoundSource.HOSTILE, 1.6f, 0.82f);
        level.setBlock(at, BedLichenEvent.HEART.get().defaultBlockState(), Block.UPDATE_ALL);
        BedLichenEvent.plantedHeart(level, at);

        long crossLong = martyr.crossPosition();
        if (crossLong != 0) {
            BlockPos cross = BlockPos.of(crossLong);
            BlockState state = level.getBlockState(cross);
            if (state.is(MartyrContent.CROSS.get())) {
                Direction facing = state.getValue(MartyrCrossBlock.FACING);
                if (facing == null) facing = facingToward(cross, at);
                level.destroyBlock(cross, false);
                level.destroyBlock(cross.above(2), false);
                level.destroyBlock(cross.relative(facing.getCounterClockWise(), 2).above(2), false);
                level.destroyBlock(cross.relative(facing.getClockWise(), 2).above(2), false);
                level.playSound(null, cross, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 1.0f, 0.65f);
            }
        }

        // The altar stops growing once its martyr is dead.
        WorldAnomalyState state = WorldAnomalyState.get(level);
        BlockPos origin = crossLong != 0 ? BlockPos.of(crossLong) : at;
        WorldAnomalyState.Altar altar = state.martyrAltars.get(origin.asLong());
        if (altar != null) {
            altar.planted = GROWTH_CAP;
            state.setDirty();
        }
        // A last burst of infection, planted at once.
        plantInfected(level, origin, 12 + level.random.nextInt(5));

        int wraiths = summonWraiths(level, Vec3.atCenterOf(at), 2 + level.random.nextInt(2));
        if (wraiths > 0 && killer instanceof ServerPlayer) {
            for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(at).inflate(24))) {
                if (!entity.isAlive()) continue;
                if (entity instanceof Mob mob && mob.getTarget() == null) mob.setTarget(killer);
            }
        }
    }

    /** Spawns up to count wraiths on the ground around center; returns how many appeared. */
    static int summonWraiths(ServerLevel level, Vec3 center, int count) {
        int summoned = 0;
        for (int attempt = 0; attempt < 96 && summoned < count; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            double dist = 4 + level.random.nextDouble() * 7;
            double x = center.x + Math.cos(angle) * dist;
            double z = center.z + Math.sin(angle) * dist;
            BlockPos at = findGround(level, (int) Math.floor(x),
                    (int) Math.floor(center.y) + 4, (int) Math.floor(z),
                    (int) Math.floor(center.y) - 4);
            if (at == null) continue;
            Vec3 vec = Vec3.atBottomCenterOf(at);
            Entity wraith = ScanWraithContent.SCAN_WRAITH.get().create(level);
            if (wraith == null) continue;
            wraith.moveTo(vec.x, vec.y, vec.z, level.random.nextFloat() * 360f, 0);
            if (!level.addFreshEntity(wraith)) continue;
            summoned++;
            level.sendParticles(ParticleTypes.POOF, vec.x, vec.y + 1.2, vec.z,
                    24, 0.4, 1.0, 0.4, 0.01);
            level.sendParticles(ParticleTypes.CRIMSON_SPORE, vec.x, vec.y + 0.8, vec.z,
                    45, 0.8, 1.0, 0.8, 0.01);
            level.playSound(null, BlockPos.containing(vec), WRAITH_HISS,
                    SoundSource.HOSTILE, 0.7f, 0.5f);
        }
        return summoned;
    }
}
