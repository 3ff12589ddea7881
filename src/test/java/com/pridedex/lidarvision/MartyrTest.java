/*
 * Exercises the martyr anomaly in a running world. The /martyr command spawns a martyr held above
 * a cross altar, and the infection blocks around the altar grow and act on players and mobs.
 * Breaking the cross kills the martyr and bursts the infection outward. The command is refused to
 * the console and to a player who is not an operator. Small helpers run a command and tick once,
 * list martyrs near the origin, and count chosen blocks in a box around a point. The last test
 * calls the private altar builder by reflection to check that it gives up before changing the pad.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class MartyrTest extends WorldTest {
    /**
     * Runs "/martyr <sub>" as the given source and ticks once so the command's effects exist
     * before any assertion. It returns the same source so callers can read the failures it
     * collected.
     */
    private CommandSourceStack martyr(CommandSourceStack source, String sub) {
        host.server.getCommands().performPrefixedCommand(source, "/martyr " + sub);
        tick(1);
        return source;
    }

    private List<MartyrEntity> martyrs() {
        // Searches an 81-block-wide cube centred on the origin block, which is wide enough for the
        // 15 to 25 block altar distance asserted below.
        return level().getEntitiesOfClass(MartyrEntity.class, new AABB(origin).inflate(40));
    }

    /**
     * Counts positions whose block is one of kinds, from r below to r above center horizontally
     * and 7 below to 7 above vertically, inclusive. For example, r = 11 checks 23 × 15 × 23 = 7935
     * positions.
     */
    private int count(BlockPos center, int r, List<Block> kinds) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -7, -r), center.offset(r, 7, r)))
            if (kinds.contains(level().getBlockState(pos).getBlock()))
                n++;
        return n;
    }

    private int infected(BlockPos cross) {
        // The four infection blocks within 11 blocks of the cross. The growth assertions compare
        // this count before and after an event.
        return count(cross, 11, List.of(MartyrContent.VEIN.get(), MartyrContent.NODULE.get(), MartyrContent.FLESH.get(), MartyrContent.EYE.get()));
    }

    @Test
    void martyrAltar() {
        CommandSourceStack source = martyr(player().createCommandSourceStack(), "spawn");
        // An empty failure list means the player's spawn command succeeded.
        assertEquals(List.of(), source.getFailures());
        MartyrEntity martyr = martyrs().getFirst();
        // crossPosition is a packed long, unpacked here with BlockPos.of.
        BlockPos cross = BlockPos.of(martyr.crossPosition());
        double distance = Math.sqrt(cross.distSqr(origin));
        assertTrue(distance >= 15 && distance <= 25, "distance " + distance);
        assertTrue(level().getBlockState(cross).is(MartyrContent.CROSS.get()));
        // The block two above the cross is the piece with PIECE 1. The
        // martyrDiesWhenItsCrossIsBroken test breaks this same piece.
        assertEquals(1, level().getBlockState(cross.above(2)).getValue(MartyrCrossBlock.PIECE));
        assertTrue(martyr.isNoAi() && martyr.getY() > cross.getY() + 1);
        // The renderer is looked up for the client's copy of the entity, found by the server
        // entity's id.
        assertInstanceOf(MartyrRenderer.class, host.mc.getEntityRenderDispatcher().getRenderer(host.mc.level.getEntity(martyr.getId())));
        int seeded = infected(cross);
        assertTrue(seeded >= 10, "seeded " + seeded);
        // The infection spreads once its growth time has come.
        WorldAnomalyState.get(level()).martyrAltars.get(cross.asLong()).nextGrowth = level().getDayTime();
        tick(100);
        assertTrue(infected(cross) > seeded);

        // Past the altar's day a player with a respawn point is sought by a new one, until reset.
        long day = level().getDayTime();
        player().setRespawnPosition(Level.OVERWORLD, origin, 0, true, false);
        // Setting the day time to EARLIEST_DAY_TIME and resetting, with a respawn point set, lets
        // a second martyr appear within 100 ticks. The player is then listed in martyrPlayers.
        level().setDayTime(MartyrAltarEvent.EARLIEST_DAY_TIME);
        martyr(player().createCommandSourceStack(), "reset");
        tick(100);
        assertEquals(2, martyrs().size());
        assertTrue(WorldAnomalyState.get(level()).martyrPlayers.contains(player().getUUID()));
        // Restores the day time and clears the respawn point that were set above.
        level().setDayTime(day);
        player().setRespawnPosition(Level.OVERWORLD, null, 0, true, false);
    }

    @Test
    void martyrInfectionBlocks() {
        // A vein hurts and slows whoever stands in it.
        set(origin, MartyrContent.VEIN.get().defaultBlockState());
        tick(12);
        assertTrue(player().getHealth() < player().getMaxHealth());
        assertTrue(player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // Hitting flesh turns idle monsters on the player.
        ScanWraithEntity watcher = ScanWraithContent.SCAN_WRAITH.get().create(level());
        // With no AI the watcher picks no target by itself, so the target asserted below can only
        // come from the hit on the flesh.
        watcher.setNoAi(true);
        watcher.moveTo(origin.getX() + 6.5, origin.getY(), origin.getZ() + 6.5);
        level().addFreshEntity(watcher);
        set(origin.offset(0, 1, 2), MartyrContent.FLESH.get().defaultBlockState());
        tick(1);
        press(host.mc.options.keyAttack);
        assertEquals(player(), watcher.getTarget());
        // A broken nodule bursts into a blinding cloud and wraiths.
        BlockPos nodule = origin.offset(2, 0, 0);
        set(nodule, MartyrContent.NODULE.get().defaultBlockState());
        // The block is broken through the server player's game mode. The two ticks that follow let
        // the burst's effect and wraiths appear.
        player().gameMode.destroyBlock(nodule);
        tick(2);
        assertTrue(player().hasEffect(MobEffects.BLINDNESS));
        // At least three wraiths must appear within 12 blocks of the nodule.
        assertTrue(level().getEntitiesOfClass(ScanWraithEntity.class, new AABB(nodule).inflate(12)).size() >= 3);
        // An eye carries its block entity.
        set(origin.offset(-2, 0, 0), MartyrContent.EYE.get().defaultBlockState());
        assertInstanceOf(MartyrEyeBlockEntity.class, level().getBlockEntity(origin.offset(-2, 0, 0)));
    }

    @Test
    void martyrDiesWhenItsCrossIsBroken() {
        martyr(player().createCommandSourceStack(), "spawn");
        MartyrEntity martyr = martyrs().getFirst();
        BlockPos cross = BlockPos.of(martyr.crossPosition());
        // The body's block is recorded before death because the heart is asserted to grow at that
        // spot.
        BlockPos body = martyr.blockPosition();
        int seeded = infected(cross);
        // Marks the sound list's size so only sounds played after the break are searched.
        int sounds = level().sounds.size();
        // Breaking only the PIECE 1 block is enough to kill the martyr.
        player().gameMode.destroyBlock(cross.above(2));
        tick(1);
        assertFalse(martyr.isAlive());
        assertTrue(level().getBlockState(body).is(BedLichenEvent.HEART.get()));
        assertTrue(level().sounds.subList(sounds, level().sounds.size()).stream().anyMatch(s -> s.sound() == MartyrEntity.SCREAM));
        // No cross block within 3 blocks means the whole cross went, not just the broken piece.
        assertEquals(0, count(cross, 3, List.of(MartyrContent.CROSS.get())));
        assertTrue(infected(cross) >= seeded + 12);
        assertTrue(level().getEntitiesOfClass(ScanWraithEntity.class, new AABB(cross).inflate(16)).size() >= 2);
        // After death the altar's planted count is at GROWTH_CAP.
        assertEquals(MartyrAltarEvent.GROWTH_CAP, WorldAnomalyState.get(level()).martyrAltars.get(cross.asLong()).planted);
    }

    @Test
    void martyrSpawnIsRefusedToTheConsoleAndToAPlayerWithoutPermission() {
        // The server's own source stands for the console, which has no player.
        CommandSourceStack source = martyr(host.server.createCommandSourceStack(), "spawn");
        assertEquals(List.of(Component.literal("Only a player can call the martyr.")), source.getFailures());
        host.server.getPlayerList().deop(player().getUUID());
        source = martyr(player().createCommandSourceStack(), "spawn");
        // Op is restored right after the command, so the rest of the test and the later tests keep
        // an operator player.
        host.server.getPlayerList().op(player().getUUID());
        // Without permission the command is not offered to the player, so the dispatcher reports
        // it as unknown instead of giving the martyr's own message.
        assertTrue(source.getFailures().getFirst().getString().startsWith("Unknown command"));
        assertTrue(martyrs().isEmpty());
    }

    /** A chest where the altar must stand stops the build before any of the pad is cleared. */
    @Test
    void altarIsNotBuiltOverAChestAndLeavesThePadAlone() throws Exception {
        BlockPos cross = origin.offset(20, 0, 0);
        // Direction in which the altar at cross faces the origin.
        Direction facing = MartyrAltarEvent.facingToward(cross, origin);
        set(cross.relative(facing.getClockWise(), 2).above(2), Blocks.CHEST.defaultBlockState());
        // The stone is one step toward the origin, a pad block that a build would clear.
        BlockPos stone = cross.relative(facing);
        set(stone, Blocks.STONE.defaultBlockState());
        // buildAltar is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method build = MartyrAltarEvent.class.getDeclaredMethod("buildAltar", ServerLevel.class, BlockPos.class, BlockPos.class);
        build.setAccessible(true);
        // false means the build refused, and the stone still standing shows nothing was cleared
        // first.
        assertEquals(false, build.invoke(null, level(), cross, origin));
        assertTrue(level().getBlockState(stone).is(Blocks.STONE));
    }
}
