/*
 * Tests that a lidar scan under a stone roof is answered by a scan sound at pitch 0.5 and volume
 * 0.5, together with a system message. The answer comes after 39 ticks and within 100 when the
 * level random is seeded to answer. The same seed brings no answer under open sky. Answers are
 * counted from the client's played sounds, so only new ones after a mark are compared.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Random;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The reverse pulse: a scan away from the open sky may be answered a few seconds later. */
class ReversePulseTest extends WorldTest {
    /** A seed whose first roll of one in eight answers the scan. */
    private static final long ANSWERING = java.util.stream.LongStream.iterate(0, s -> s + 1)
            .filter(s -> new Random(s).nextInt(8) == 0).findFirst().getAsLong();

    @BeforeEach
    void lidarAndNoEarlierAnswer() {
        // Clears the player's SonarisReversePulseTime entry so each test starts without one; the
        // open-sky test checks that none is written.
        player().getPersistentData().remove("SonarisReversePulseTime");
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
    }

    private static long answers() {
        return host.mc.getSoundManager().getPlayed().stream().filter(ReversePulseTest::answer).count();
    }

    private static boolean answer(SoundManager.Played played) {
        return played.location().equals(LidarSounds.SCAN.getLocation()) && played.pitch() == 0.5F && played.volume() == 0.5F;
    }

    @Test
    void reversePulse() throws Exception {
        // A 3 × 3 stone roof three blocks above the player puts it away from the open sky.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                set(origin.offset(x, 3, z), Blocks.STONE.defaultBlockState());
        long before = answers();
        // The seed is set by the scan helper's callback.
        CorpseTest.scan(() -> level().random.setSeed(ANSWERING));
        // After 39 ticks there is still no answer; by tick 100 exactly one has played.
        tick(39);
        assertEquals(before, answers());
        tick(61);
        assertEquals(before + 1, answers());
        assertEquals("[СИСТЕМА] Получен ответный импульс.", host.mc.gui.getOverlayMessage().getString());
    }

    @Test
    void reversePulseNotUnderOpenSky() throws Exception {
        long before = answers();
        CorpseTest.scan(() -> level().random.setSeed(ANSWERING));
        tick(100);
        assertEquals(before, answers());
        assertFalse(player().getPersistentData().contains("SonarisReversePulseTime"));
    }
}
