/*
 * Checks that the lidar scanner is jammed in two ways and recovers from it. Walking into an
 * interference-zone chunk jams it, and scanning an Echo Eater jams it too. Tests drive the shared
 * client and server through `WorldTest` ticks, count sounds in the sound manager's played log, and
 * read both the client-side `EchoInterferenceClient.blocked()` flag and the server-side
 * `EchoInterference.blocked(player)` flag. `scan()` is static because it works only through the
 * shared `host`. `unjam` runs after each test so that no jam, cooldown or running sweep carries
 * into the next one.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JammingTest extends WorldTest {
    /**
     * The registered scanner item, compared against cooldowns and used to build the stacks that
     * are equipped.
     */
    private final Item lidar = LidarVision.LIDAR_SCANNER.get();

    @AfterEach
    void unjam() {
        // Unequipping and clearing the cooldown first, then two ticks, lets the client and server
        // both see that no lidar is held before the sweep is cancelled.
        equip(ItemStack.EMPTY);
        player().getCooldowns().removeCooldown(lidar);
        tick(2);
        // A recovery refill runs on the wall clock past the test's end.
        LidarScanSweep.cancel(host.mc);
    }

    /** The middle of the nearest interference-zone chunk east of the origin. */
    private Vec3 zone() {
        // Shifting by 4 turns block coordinates into chunk coordinates. Because `cx` is
        // incremented before each check, the origin's own chunk is never picked, and the search
        // walks east one chunk at a time until `InterferenceZones.selected` accepts the seed,
        // dimension id and chunk.
        int cx = origin.getX() >> 4, cz = origin.getZ() >> 4;
        while (!InterferenceZones.selected(level().getSeed(), level().dimension().location().toString(), ++cx, cz)) {
        }
        // Chunk `cx` spans blocks `cx*16` to `cx*16+15`, so adding 8 lands in its middle. For
        // example, `cx` 3 gives x 56.
        return new Vec3(cx * 16 + 8, origin.getY(), cz * 16 + 8);
    }

    private void walkTo(Vec3 to) {
        // Yaw and pitch 0 keep the player facing +z. The two ticks give the server and client time
        // to see the new position and react to entering or leaving a zone.
        player().moveTo(to.x, to.y, to.z, 0.0F, 0.0F);
        tick(2);
    }

    private long played(ResourceLocation sound) {
        // Counts every play of the sound so far. Tests take a count before an action and compare
        // after it, so earlier plays cancel out.
        return host.mc.getSoundManager().getPlayed().stream().filter(p -> p.location().equals(sound)).count();
    }

    /** An Echo Eater standing still 6 blocks ahead (the player faces +z). */
    private EchoEaterEntity eater() {
        EchoEaterEntity eater = EchoEaterContent.ECHO_EATER.get().create(level());
        // With no AI the eater stays put. Yaw 180 turns it toward -z, back at the player.
        eater.setNoAi(true);
        eater.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 6.5, 180.0F, 0.0F);
        level().addFreshEntity(eater);
        // One tick lets the client receive the new entity before a scan can hit it.
        tick(1);
        return eater;
    }

    /**
     * Presses the scan key, then runs what each frame starts with (the scan's slice of rays, the sweep's wall clock,
     * the echo hit's report) about 200 times a second until the sweep is over, then a tick for the server to hear.
     */
    static void scan() {
        // Two ticks let the client handle the queued click and start the sweep, which the assert
        // then requires.
        KeyMapping.click(LidarVisionClient.SCAN_KEY.getKey());
        host.tick(2);
        assertTrue(LidarScanSweep.active());
        while (LidarScanSweep.active()) {
            NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(host.mc.getTimer()));
            // The sweep advances on the wall clock, so real time has to pass. Parking for 5 ms per
            // frame gives the rate of about 200 frames a second.
            LockSupport.parkNanos(5_000_000);
        }
        host.tick(1);
    }

    @Test
    void j33ZoneJamsTheLidarAndLeavingRecovers() {
        equip(new ItemStack(lidar));
        // Baseline count, so that only the failure sound from entering the zone is measured.
        long failures = played(EchoEaterContent.FAILURE.get().getLocation());
        walkTo(zone());
        assertTrue(EchoInterferenceClient.blocked());
        assertEquals(failures + 1, played(EchoEaterContent.FAILURE.get().getLocation()));
        tick(10);
        // Ten ticks inside the zone leave the HUD charge at zero.
        assertEquals(0.0, LidarStatusHud.charge(host.mc, 0));
        press(LidarVisionClient.SCAN_KEY);
        tick(1);
        // A scan key press while jammed does not start a sweep.
        assertFalse(LidarScanSweep.active());
        walkTo(Vec3.atBottomCenterOf(origin));
        assertFalse(EchoInterferenceClient.blocked());
        // Leaving the zone starts a recovery sweep and puts the scanner on cooldown, which must
        // end within 60 ticks.
        assertTrue(LidarScanSweep.active());
        assertTrue(player().getCooldowns().isOnCooldown(lidar));
        tick(60);
        assertFalse(player().getCooldowns().isOnCooldown(lidar));
    }

    @Test
    void j33UnequippingInsideTheZoneClearsTheJam() {
        equip(new ItemStack(lidar));
        walkTo(zone());
        assertTrue(EchoInterferenceClient.blocked());
        // The equipped lidar goes back into the inventory before the slot is emptied, so the test
        // unequips it rather than destroying it.
        player().getInventory().add(LidarEquipmentSlot.equipped(player()));
        equip(ItemStack.EMPTY);
        tick(1);
        // A single tick must clear both the server and client jam flags, and unequipping leaves no
        // cooldown behind.
        assertFalse(EchoInterference.blocked(player()));
        assertFalse(EchoInterferenceClient.blocked());
        assertFalse(player().getCooldowns().isOnCooldown(lidar));
    }

    @Test
    void j34ScannedEchoEaterJamsTheLidarAndHunts() {
        EchoEaterEntity eater = eater();
        equip(new ItemStack(lidar));
        long aggro = played(EchoEaterContent.AGGRO.get().getLocation());
        scan();
        assertTrue(EchoInterferenceClient.blocked());
        assertEquals(player(), eater.getTarget());
        assertEquals(aggro + 1, played(EchoEaterContent.AGGRO.get().getLocation()));
        // Waits at most 211 ticks for the jam to wear off, stopping early once it clears.
        for (int i = 0; i <= 210 && EchoInterferenceClient.blocked(); i++)
            tick(1);
        assertFalse(EchoInterferenceClient.blocked());
        // The cooldown is still running at the moment the echo jam ends.
        assertTrue(player().getCooldowns().isOnCooldown(lidar));
    }

    @Test
    void j34CreativeScannerIsJammedButNotHunted() {
        player().setGameMode(GameType.CREATIVE);
        EchoEaterEntity eater = eater();
        equip(new ItemStack(lidar));
        long aggro = played(EchoEaterContent.AGGRO.get().getLocation());
        scan();
        assertTrue(EchoInterferenceClient.blocked());
        // In creative mode the jam and the single aggro sound still happen, but the eater picks no
        // target.
        assertEquals(aggro + 1, played(EchoEaterContent.AGGRO.get().getLocation()));
        assertNull(eater.getTarget());
    }
}
