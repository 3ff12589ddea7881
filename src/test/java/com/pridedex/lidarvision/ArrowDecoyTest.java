/*
 * Tests the echo arrow and the decoy in a running world. An arrow that hits a stone wall must
 * leave one point cloud in EchoArrowClient's private deque, read by field name. Within earshot the
 * hit must play warden sounds, and nothing may be left to pick up. A thrown decoy must land, pulse
 * and draw a hunting echo mimic toward it, then its noise tag must expire. After each test the
 * cloud deque is emptied and mobs within 64 blocks are discarded, so no test sees another's
 * leftovers.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The echo arrow and the decoy. The stand-in has no bow: arrows come from the item's createArrow. */
class ArrowDecoyTest extends WorldTest {
    static ArrayDeque<?> clouds() {
        // Read by field name, so renaming the deque in EchoArrowClient breaks every test here.
        return (ArrayDeque<?>) field(EchoArrowClient.class, "clouds");
    }

    @AfterEach
    void cleanUp() {
        clouds().clear();
        // Mobs left within 64 blocks of the origin would otherwise carry targets into the next
        // test.
        level().getEntitiesOfClass(Mob.class, new AABB(origin).inflate(64)).forEach(Entity::discard);
    }

    /** A 5 x 4 stone wall across the way, its near face at z = at.z. */
    void wall(BlockPos at) {
        // Five blocks wide, x -2 to 2, and four high, y 0 to 3.
        for (int x = -2; x <= 2; x++)
            for (int y = 0; y < 4; y++)
                set(at.offset(x, y, 0), Blocks.STONE.defaultBlockState());
    }

    long warden() {
        // Counts played sounds whose path starts with entity.warden; tests use the difference.
        return host.mc.getSoundManager().getPlayed().stream().filter(p -> p.location().getPath().startsWith("entity.warden")).count();
    }

    /** Waits for the arrow to burst, then renders until the cloud has cast all its rays. */
    Object burst(AbstractArrow arrow, boolean cast) {
        level().addFreshEntity(arrow);
        // The 40-tick cap stops a missed arrow from looping; the size check below then fails
        // instead.
        for (int i = 0; i < 40 && !arrow.isRemoved(); i++)
            tick(1);
        tick(1);
        assertEquals(1, clouds().size());
        Object cloud = clouds().getFirst();
        // Renders up to 2000 frames until the cloud's ray counter reaches EchoArrowClient.RAYS;
        // with cast false no rays are waited for.
        for (int i = 0; cast && i < 2000 && (int) field(cloud, "ray") < EchoArrowClient.RAYS; i++)
            host.frame();
        return cloud;
    }

    @Test
    void j52EchoArrowBurstsIntoAPointCloudAndWardenSounds() {
        // The wall's near face is 8 blocks south of the origin.
        wall(origin.offset(0, 0, 8));
        AbstractArrow arrow = assertInstanceOf(EchoArrowEntity.class,
                EchoArrowContent.ITEM.get().createArrow(level(), new ItemStack(EchoArrowContent.ITEM.get()), player(), null));
        assertSame(player(), arrow.getOwner());
        // Yaw and pitch 0 send the arrow along +z at speed 3, straight at the wall.
        arrow.shootFromRotation(player(), 0, 0, 0, 3.0F, 0);
        long before = warden();
        Object cloud = burst(arrow, true);
        // A burst within earshot plays exactly two warden sounds.
        assertEquals(before + 2, warden());
        Vec3 center = (Vec3) field(cloud, "center");
        // The burst centre sits on the wall's near face, 8 blocks south.
        assertEquals(origin.getZ() + 8, center.z, 1e-6);
        List<Vec3> points = ((List<?>) field(cloud, "points")).stream().map(p -> (Vec3) field(p, "position")).toList();
        assertTrue(points.size() > 4000, "points " + points.size());
        // No point may lie beyond RADIUS from the centre, with a 1e-6 margin for rounding.
        assertTrue(points.stream().allMatch(p -> p.distanceTo(center) <= EchoArrowContent.RADIUS + 1e-6));
        // Over 500 points lie in the wall's plane, within 1e-3 of the centre's z.
        assertTrue(points.stream().filter(p -> Math.abs(p.z - center.z) < 1e-3).count() > 500);
        // Nothing is left to pick up.
        assertTrue(level().getEntitiesOfClass(Entity.class, new AABB(center, center).inflate(3),
                e -> e instanceof EchoArrowEntity || e instanceof ItemEntity).isEmpty());
    }

    @Test
    void j52ImpactBeyondEarshotShowsTheCloudSilently() {
        // The wall face is 46 blocks south, farther than the warden sounds carry.
        BlockPos far = origin.offset(0, 0, 40);
        wall(far.offset(0, 0, 6));
        long before = warden();
        AbstractArrow arrow = (AbstractArrow) EchoArrowContent.ITEM.get().asProjectile(level(), Vec3.atCenterOf(far),
                new ItemStack(EchoArrowContent.ITEM.get()), Direction.SOUTH);
        // Shot along +z at 1.5 from the far point, 6 blocks before the wall.
        arrow.shoot(0, 0, 1, 1.5F, 0);
        burst(arrow, false);
        assertEquals(before, warden());
    }

    EchoMimicEntity mob;
    DecoyEntity decoy;

    /** A mimic 10 blocks away hunts the player, who throws a decoy ahead; it lands. */
    void throwDecoy() {
        mob = EchoMimicContent.ECHO_MIMIC.get().create(level());
        // Offset 8 east and 6 south: sqrt(64 + 36) = 10 blocks from the player.
        mob.moveTo(Vec3.atBottomCenterOf(origin.offset(8, 0, 6)));
        level().addFreshEntity(mob);
        mob.setTarget(player());
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DecoyContent.ITEM.get(), 2));
        tick(1);
        // Pitch 15 aims slightly down so the decoy lands ahead of the player.
        local().setXRot(15);
        press(host.mc.options.keyUse);
        // One use throws one decoy, so two become one.
        assertEquals(1, player().getMainHandItem().getCount());
        decoy = level().getEntitiesOfClass(DecoyEntity.class, new AABB(origin).inflate(8)).getFirst();
        assertSame(DecoyContent.ITEM.get(), decoy.getItem().getItem());
        // The decoy going invisible is taken as its landing; the loop stops after 40 ticks at
        // most.
        for (int i = 0; i < 40 && !decoy.isInvisible(); i++)
            tick(1);
    }

    @Test
    void j53DecoyPulsesThriceAndPullsMobsToIt() {
        throwDecoy();
        // On landing the decoy floats without gravity and the mimic drops its target.
        assertTrue(decoy.isNoGravity());
        Vec3 at = decoy.position();
        assertNull(mob.getTarget());
        double start = mob.position().distanceTo(at);
        // Only sounds played after this index are counted.
        int sounds = level().sounds.size();
        tick(45);
        assertTrue(decoy.isRemoved());
        // Two sonic booms play in the 45 ticks after landing, and the decoy is gone by then.
        assertEquals(2, level().sounds.subList(sounds, level().sounds.size()).stream().filter(s -> s.sound() == SoundEvents.WARDEN_SONIC_BOOM).count());
        assertNull(mob.getTarget());
        // The mimic must end at least 2 blocks closer to the decoy than it began.
        assertTrue(mob.position().distanceTo(at) < start - 2, start + " -> " + mob.position().distanceTo(at));
    }

    @Test
    void j53NoiseExpiresAHundredTicksAfterTheLastPulse() {
        throwDecoy();
        assertTrue(mob.getPersistentData().contains("SonarisDecoyNoise"));
        // 40 ticks are taken as the pulse span, then the hundred-tick expiry and five spare ticks.
        tick(40 + 100 + 5);
        assertFalse(mob.getPersistentData().contains("SonarisDecoyNoise"));
    }
}
