/*
 * Drives the server-side lichen colony logic through scans every 100 ticks and checks what it
 * places and records. Helpers build a bed at the player's home, a saved colony with lichen laid in
 * rows, a cave and an Ancient City structure start. Tests change the colonies in
 * WorldAnomalyState, the blocks and sounds near origin, the clock and the mob-spawning rule. Each
 * test's changes are undone in cleanUp, so the next test starts with no colony, home or city near
 * origin.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Lichen colonies and their heart and lichen blocks, on the flat grass around origin. */
class ColonyTest extends WorldTest {
    /**
     * One growth interval, used as the unit for growth catch-up and for the threat cooldown.
     */
    static final long DAY = BedLichenEvent.GROWTH_INTERVAL;
    long dayTime;
    StructureStart city;

    @BeforeEach
    void keepTime() {
        // Saved before each test so cleanUp can put the clock back after tests that jump to a
        // given day or to midnight.
        dayTime = level().getDayTime();
    }

    /** This area's colonies (their hearts beat on), mobs and city go, and the player's bed and home. */
    @AfterEach
    void cleanUp() {
        level().setDayTime(dayTime);
        // Two tests turn mob spawning off, so it is switched back on for the tests that follow.
        level().getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(true, null);
        // The distance test runs first and short-circuits, so only colonies within 200 blocks of
        // origin (40000 squared) lose their heart block. The "| true" then makes each of those
        // return true whatever setBlock returns, so every nearby colony is dropped from the map.
        state().colonies.values().removeIf(c -> BlockPos.of(c.heart).distSqr(origin) < 40000
                && level().setBlock(BlockPos.of(c.heart), Blocks.AIR.defaultBlockState(), 3) | true);
        state().homes.remove(player().getUUID());
        state().bedEventPlayers.remove(player().getUUID());
        player().setRespawnPosition(Level.OVERWORLD, null, 0, false, false);
        // Discards the defenders and mimics spawned within 64 blocks of origin.
        level().getEntitiesOfClass(Mob.class, new AABB(origin).inflate(64)).forEach(Entity::discard);
        // Drops the city start added by city(), so later scans don't find an Ancient City here.
        level().structureStarts.remove(city);
    }

    static WorldAnomalyState state() {
        return WorldAnomalyState.get(host.level());
    }

    static Block heart() {
        return BedLichenEvent.HEART.get();
    }

    /** Runs ticks up to the next colony scan (every 100 game ticks). */
    void scan() {
        // Ticks to the next multiple of 100. At game time 1234 it runs 66 ticks, to 1300; at an
        // exact multiple it runs a full 100 rather than 0.
        tick((int) (100 - level().getGameTime() % 100));
    }

    /** How often the sound played in this area since the level's sound number from. */
    long played(int from, SoundEvent sound) {
        // Sounds are matched by identity, and only those within 32 blocks (1024 squared) of
        // origin's centre count.
        return level().sounds.subList(from, level().sounds.size()).stream()
                .filter(s -> s.sound() == sound && Vec3.atCenterOf(origin).distanceToSqr(s.x(), s.y(), s.z()) < 1024).count();
    }

    /** A colony as a save holds it: a heart on the grass and n lichen on the ground in rows beside it. */
    WorldAnomalyState.Colony colony(BlockPos heart, int n) {
        set(heart, heart().defaultBlockState());
        // The heart's packed position is passed twice, and the second value is one DAY past the
        // current clock.
        WorldAnomalyState.Colony colony = new WorldAnomalyState.Colony(heart.asLong(), level().getDayTime() + DAY, heart.asLong());
        for (int i = 0; i < n; i++) {
            // Nine lichen per row, x from -4 to +4, with rows starting one block south of the
            // heart. For n = 14 the first row holds 9 and the second holds 5, at x -4 to 0.
            BlockPos pos = heart.offset(i % 9 - 4, 0, i / 9 + 1);
            set(pos, BedLichenEvent.LICHEN.get().defaultBlockState().setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true)
                    .setValue(ScarletLichenBlock.MATURITY, BedLichenEvent.maturity(n)));
            colony.blocks.add(pos.asLong());
        }
        colony.maturity = BedLichenEvent.maturity(n);
        // Stored under colony.bed, which is the key the tests and cleanUp use to look colonies up.
        state().colonies.put(colony.bed, colony);
        return colony;
    }

    /**
     * Scans the whole cube of side 2 * radius + 1 around center. immutable() is needed because
     * betweenClosed reuses one mutable position.
     */
    List<BlockPos> blocks(BlockPos center, int radius, Block kind) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius)))
            if (level().getBlockState(pos).is(kind))
                found.add(pos.immutable());
        return found;
    }

    /** A bed ahead, the player's spawn, and the player's home at stage 1 on day nine. */
    BlockPos bedAtHome() {
        // The head is four blocks south of origin, with the foot one block north of it, since the
        // bed faces south.
        BlockPos head = origin.offset(0, 0, 4);
        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH);
        set(head.north(), bed.setValue(BedBlock.PART, BedPart.FOOT));
        set(head, bed.setValue(BedBlock.PART, BedPart.HEAD));
        // The respawn point is set directly on the bed head, without the player using the bed.
        player().setRespawnPosition(Level.OVERWORLD, head, 0, false, false);
        WorldAnomalyState.Home home = new WorldAnomalyState.Home(head.asLong());
        home.stage = 1;
        state().homes.put(player().getUUID(), home);
        // Moves the clock to BedLichenEvent's first event day, so the first scan can start the
        // bedside event.
        level().setDayTime(BedLichenEvent.FIRST_DAY);
        return head;
    }

    /** A stone post three high beside the bed: footing for a heart (and no roof for a Bodiless to spawn under). */
    void post(BlockPos bed) {
        // Fills x + 3 from y 0 to 2, so the top of the post is y 3, where the heart is expected.
        for (int y = 0; y < 3; y++)
            set(bed.offset(3, y, 0), Blocks.STONE.defaultBlockState());
    }

    @Test
    void j44BedsideColonyGrowsAHeartOverTheBedWithTwoLichen() {
        BlockPos bed = bedAtHome();
        post(bed);
        scan();
        // The heart must sit on top of the post, and be the only heart within 8 blocks.
        assertEquals(List.of(bed.offset(3, 3, 0)), blocks(bed, 8, heart()));
        assertEquals(2, blocks(bed, 8, BedLichenEvent.LICHEN.get()).size());
        // The two placed lichen must be the ones recorded in the bed's colony.
        assertEquals(2, state().colonies.get(bed.asLong()).blocks.size());
        assertTrue(state().bedEventPlayers.contains(player().getUUID()));
    }

    @Test
    void j44NoFootingForTheHeartLeavesNothingAndIsTriedAgain() {
        BlockPos bed = bedAtHome();
        scan();
        assertTrue(blocks(bed, 8, heart()).isEmpty());
        // The player isn't marked as having had the event, which is what lets the next scan try
        // again once the post exists.
        assertFalse(state().bedEventPlayers.contains(player().getUUID()));
        post(bed);
        scan();
        assertTrue(level().getBlockState(bed.offset(3, 3, 0)).is(heart()));
        assertTrue(state().bedEventPlayers.contains(player().getUUID()));
    }

    @Test
    void j45ColonyCatchesUpMaturesBudsChildHeartsAndBeats() {
        BlockPos heart = origin.offset(0, 0, 6);
        WorldAnomalyState.Colony colony = colony(heart, 14);
        // The compound assignment returns the new value, so due is ten intervals in the past.
        long due = colony.nextGrowth -= 10 * DAY;
        int before = level().sounds.size();
        scan();
        // Three of the ten owed batches per scan, one or two lichen each.
        assertEquals(due + 3 * DAY, colony.nextGrowth);
        assertTrue(colony.blocks.size() >= 17 && colony.blocks.size() <= 20, "size " + colony.blocks.size());
        // After catch-up, every recorded lichen, old and new, reads maturity 1.
        colony.blocks.forEach(pos -> assertEquals(1, level().getBlockState(BlockPos.of(pos)).getValue(ScarletLichenBlock.MATURITY)));
        // Three more scans at three batches each make twelve batches, enough to cover the ten that
        // are owed.
        for (int i = 0; i < 3; i++)
            scan();
        assertTrue(played(before, BedLichenEvent.HEARTBEAT.get()) > 0);
        // Ten batches grew at least ten lichen, which pays for a child heart beside the colony.
        List<BlockPos> hearts = blocks(heart, 16, heart());
        assertTrue(hearts.size() >= 2, hearts.toString());
        // Each heart, the child included, must have its own colony under its own packed position,
        // with that colony's heart field pointing back at it.
        assertTrue(hearts.stream().allMatch(h -> state().colonies.get(h.asLong()).heart == h.asLong()));
    }

    @Test
    void j45ABrokenHeartPausesGrowth() {
        BlockPos heart = origin.offset(0, 0, 6);
        WorldAnomalyState.Colony colony = colony(heart, 14);
        // Breaks the heart through the server player's game mode, as a player would.
        player().gameMode.destroyBlock(heart);
        // Makes three intervals overdue, so a scan would grow if the broken heart did not stop it.
        long due = colony.nextGrowth -= 3 * DAY;
        scan();
        // Neither the lichen count nor the due time moves while the heart is gone.
        assertEquals(14, colony.blocks.size());
        assertEquals(due, colony.nextGrowth);
    }

    /** A colony of 48 lichen 6 blocks from the player, at midnight. */
    WorldAnomalyState.Colony grownColony() {
        // Rounds down to the start of the current day and adds 18000. Day time 30500 becomes 24000
        // + 18000 = 42000.
        level().setDayTime(level().getDayTime() / 24000 * 24000 + 18000);
        return colony(origin.offset(0, 0, 6), 48);
    }

    List<SnidderEntity> snidders() {
        // Counts defenders within 40 blocks of origin.
        return level().getEntitiesOfClass(SnidderEntity.class, new AABB(origin).inflate(40));
    }

    @Test
    void j46GrownColonySummonsADefenderAndAPhantomAtNight() {
        WorldAnomalyState.Colony colony = grownColony();
        Vec3 heart = Vec3.atCenterOf(BlockPos.of(colony.heart));
        List<Vec3> phantoms = new ArrayList<>();
        // Swaps the colony receiver for a list, so the phantom's position can be read after the
        // scan.
        LidarScanNetwork.setColonyReceiver(phantoms::add);
        scan();
        // The default receiver is put back before the asserts, so a failed assert doesn't leave
        // the list hooked in.
        LidarScanNetwork.setColonyReceiver(PhantomAnomaly::colonyAppearance);
        assertEquals(List.of(heart), phantoms);
        double distance = snidders().getFirst().position().distanceTo(heart);
        // The defender must stand 9.5 to 15.5 blocks from the heart's centre.
        assertTrue(distance >= 9.5 && distance <= 15.5, "distance " + distance);
        // The cooldown runs two intervals from this scan, so the second scan finds one defender
        // and doesn't add another.
        assertEquals(level().getGameTime() + 2 * DAY, colony.nextThreat);
        scan();
        assertEquals(1, snidders().size());
    }

    @Test
    void j46NoThreatsWhileMobSpawningIsOff() {
        WorldAnomalyState.Colony colony = grownColony();
        level().getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, null);
        scan();
        assertTrue(snidders().isEmpty());
        // nextThreat stays 0, so no cooldown is armed while spawning is off.
        assertEquals(0, colony.nextThreat);
    }

    /** The player in a cave at y 40 whose floor spreads under the seven chunks on each side. */
    void cave() {
        // Origin is at y 64 here, so the floor is 24 blocks down, at y 40.
        BlockPos floor = origin.below(24);
        // Clears a 114-by-114 sheet of air at floor height, from -49 to +64 on each axis. Flag 2
        // sends the change to clients without neighbour updates.
        for (int x = -49; x <= 64; x++)
            for (int z = -49; z <= 64; z++)
                level().setBlock(floor.offset(x, 0, z), Blocks.AIR.defaultBlockState(), 2);
        // A second air block above the floor gives the player head room at the arrival spot.
        level().setBlock(floor.above(), Blocks.AIR.defaultBlockState(), 2);
        player().teleportTo(level(), floor.getX() + 0.5, floor.getY(), floor.getZ() + 0.5, 0, 0);
    }

    List<WorldAnomalyState.Colony> naturalColonies() {
        // A natural colony is any colony within 200 blocks of origin, since none is made by hand
        // in these tests.
        return state().colonies.values().stream().filter(c -> BlockPos.of(c.heart).distSqr(origin) < 40000).toList();
    }

    @Test
    void j47PlayerDeepUndergroundFindsANaturalHeartNearby() {
        cave();
        // One try per 200 ticks on a random chunk of the 49 around, of which about one in eight may take a heart.
        for (int i = 0; i < 40000 && naturalColonies().isEmpty(); i++)
            tick(1);
        WorldAnomalyState.Colony colony = naturalColonies().getFirst();
        BlockPos heart = BlockPos.of(colony.heart);
        assertTrue(level().getBlockState(heart).is(heart()));
        // The heart sits on the cave floor's level, not up at the surface.
        assertEquals(origin.getY() - 24, heart.getY());
        assertEquals(4, colony.blocks.size());
    }

    @Test
    void j47ChunksTriedBeforeGetNoHeart() {
        cave();
        ChunkPos at = new ChunkPos(origin);
        // Marks the 7-by-7 square of 49 chunks around origin as already tried.
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++)
                state().naturalHeartChunks.add(ChunkPos.asLong(at.x + x, at.z + z));
        // 3200 ticks is sixteen tries, and none of them may place a heart.
        tick(3200);
        assertTrue(naturalColonies().isEmpty());
    }

    /** An Ancient City around the player: a 16 x 16 hall on the grass under a stone roof at y 67. */
    void city() {
        // X and z run from -8 to +7, which is 16 blocks, and y runs from 64 to 68.
        BoundingBox box = new BoundingBox(origin.getX() - 8, 64, origin.getZ() - 8, origin.getX() + 7, 68, origin.getZ() + 7);
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int z = box.minZ(); z <= box.maxZ(); z++)
                level().setBlock(new BlockPos(x, 67, z), Blocks.STONE.defaultBlockState(), 2);
        // Takes the built-in Ancient City structure from the registry and anchors it at origin's
        // chunk.
        city = new StructureStart(level().registryAccess().registryOrThrow(Registries.STRUCTURE).get(BuiltinStructures.ANCIENT_CITY),
                new ChunkPos(origin), box);
        level().structureStarts.add(city);
    }

    int hallHearts() {
        // Counts hearts in the cube of radius 8 around two blocks above origin, from y -6 to +10
        // relative to origin, so the whole hall is inside it.
        return blocks(origin.offset(0, 2, 0), 8, heart()).size();
    }

    @Test
    void j48AncientCityGetsThreeOrFourHeartsOnce() {
        city();
        scan();
        // The city's record is keyed by the chunk the structure start was anchored in.
        WorldAnomalyState.City record = state().heartCities.get(new ChunkPos(origin).toLong());
        assertTrue(record.desired == 3 || record.desired == 4);
        assertEquals(record.desired, record.spawned);
        assertEquals(record.desired, hallHearts());
        // A second scan adds nothing, since the record's spawned count already meets its desired
        // count.
        scan();
        assertEquals(record.desired, hallHearts());
    }

    @Test
    void j48NoCityHeartsWhileMobSpawningIsOff() {
        city();
        level().getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, null);
        scan();
        assertEquals(0, hallHearts());
    }

    /** A mimic at the spot, killed by the player. */
    void killMobAt(BlockPos pos) {
        // Creates the mimic through its registered entity type and adds it to the level as a fresh
        // entity.
        EchoMimicEntity mob = EchoMimicContent.ECHO_MIMIC.get().create(level());
        mob.moveTo(Vec3.atBottomCenterOf(pos));
        level().addFreshEntity(mob);
        // 1000 damage from a player attack kills it at once, with the death credited to the
        // player. The tick after lets the death be handled.
        mob.hurt(level().damageSources().playerAttack(player()), 1000);
        tick(1);
    }

    @Test
    void j49MobDeathNearLichenFeedsTheColony() {
        WorldAnomalyState.Colony colony = colony(origin.offset(0, 0, 6), 4);
        int before = level().sounds.size();
        // The colony's four lichen lie at z + 7, x -4 to -1. The death at (2, 9) is three blocks
        // across and two along from the nearest of them.
        killMobAt(origin.offset(2, 0, 9));
        assertTrue(colony.blocks.size() >= 6 && colony.blocks.size() <= 9, "size " + colony.blocks.size());
        // Exactly one sculk charge sound marks the feeding, however many lichen grew.
        assertEquals(1, played(before, SoundEvents.SCULK_BLOCK_CHARGE));
    }

    @Test
    void j49DeathFarFromLichenFeedsNothing() {
        WorldAnomalyState.Colony colony = colony(origin.offset(0, 0, 6), 4);
        // At z + 20 the death is thirteen blocks past the lichen row, so nothing grows.
        killMobAt(origin.offset(0, 0, 20));
        assertEquals(4, colony.blocks.size());
    }

    /** Issue 6: the lichen and heart items placed by the player give the mod's blocks, the heart beating. */
    @Test
    void heartAndLichenPlacedByThePlayer() {
        // The stone is two blocks ahead and one up; clicking its north face puts the lichen on the
        // block north of it, attached on its south side.
        BlockPos wall = origin.offset(0, 1, 2);
        set(wall, Blocks.STONE.defaultBlockState());
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BedLichenEvent.LICHEN_ITEM.get()));
        host.mc.gameMode.useItemOn(local(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(wall), Direction.NORTH, wall, false));
        BlockState lichen = level().getBlockState(wall.north());
        assertTrue(lichen.is(BedLichenEvent.LICHEN.get()) && MultifaceBlock.hasFace(lichen, Direction.SOUTH));
        // Player-placed lichen starts at maturity 0, not at a colony's maturity.
        assertEquals(0, lichen.getValue(ScarletLichenBlock.MATURITY));
        // One block below origin level is the grass; clicking its top places the heart on the
        // surface.
        BlockPos ground = origin.offset(2, -1, 2);
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BedLichenEvent.HEART_ITEM.get()));
        host.mc.gameMode.useItemOn(local(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        assertEquals(heart().defaultBlockState(), level().getBlockState(ground.above()));
        int before = level().sounds.size();
        // Exactly one pulse interval must give exactly one heartbeat.
        tick(ColonyHeartBlock.PULSE_INTERVAL_TICKS);
        assertEquals(1, played(before, BedLichenEvent.HEARTBEAT.get()));
        set(ground.above(), Blocks.AIR.defaultBlockState());
    }
}
