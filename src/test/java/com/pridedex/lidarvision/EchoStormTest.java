/*
 * Tests the echo storm on a running server and client: its nightly schedule, lightning around
 * players, the operator command, and the lidar's jamming message and shader uniforms. Before each
 * test a listener starts recording the lightning bolts that join the server level. After each test
 * the listener is removed, any storm is stopped and left to fade, the rain is waited out and the
 * day time is restored, so the next test starts calm at the same hour. Commands run with the
 * player's own command source, and their answer is read back as that source's first success
 * message.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL20;

class EchoStormTest extends WorldTest {
    /** Bolts that joined a server level. */
    private final List<LightningBolt> bolts = new ArrayList<>();
    /**
     * Join events from the client level are skipped, so each bolt is counted once, from the
     * server.
     */
    private final Consumer<EntityJoinLevelEvent> strikes = event -> {
        if (event.getEntity() instanceof LightningBolt bolt && !event.getLevel().isClientSide())
            bolts.add(bolt);
    };

    /**
     * Day time saved when each test starts; calm() sets it back.
     */
    private long dayTime;

    @BeforeEach
    void watch() {
        dayTime = level().getDayTime();
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, strikes);
    }

    /** Ends any storm, lets the client hear it and the rain stop, and turns the clock back. */
    @AfterEach
    void calm() {
        NeoForge.EVENT_BUS.unregister(strikes);
        // The status command needs permission, and a test may have deopped the player.
        host.server.getPlayerList().op(player().getUUID());
        // The stop command runs only while a storm is active; the 340 ticks let the fade-out
        // finish.
        if (!said(run("echostorm status")).startsWith("No storm")) {
            run("echostorm stop");
            tick(340);
        }
        // Waits at most 120 ticks for the rain to clear.
        for (int i = 0; i < 120 && level().getRainLevel(1.0F) > 0; i++)
            tick(1);
        level().setDayTime(dayTime);
    }

    /** Runs a command as the player types it; returns the player's source with its feedback. */
    private CommandSourceStack run(String command) {
        CommandSourceStack source = player().createCommandSourceStack();
        // performPrefixedCommand takes the leading slash, as the chat box sends it.
        host.server.getCommands().performPrefixedCommand(source, "/" + command);
        return source;
    }

    private static String said(CommandSourceStack source) {
        // Returns an empty string when the command reported no success, as a refused command does.
        return source.getSuccesses().stream().map(Component::getString).findFirst().orElse("");
    }

    @Test
    void j30StormComesOnALaterNightStrikesAroundPlayersAndFadesInDaylight() {
        // A new world's storm state: the next storm is planned from today.
        level().getDataStorage().set("lidarvision_echo_storm", new EchoStorm());
        tick(20);
        long day = level().getDayTime() / 24000;
        // Day length is 24000 ticks and 16000 falls at night, so day 3 becomes 10 * 24000 + 16000
        // = 256000.
        level().setDayTime((day + 7) * 24000 + 16000);
        tick(200);
        assertTrue(level().isRaining() && level().isThundering());
        assertFalse(bolts.isEmpty());
        for (LightningBolt bolt : bolts) {
            // Distance is horizontal only, and each bolt must land 24 to 81 blocks from the
            // player.
            double distance = Math.hypot(bolt.getX() - player().getX(), bolt.getZ() - player().getZ());
            assertTrue(distance >= 24 && distance <= 81, "bolt at " + distance);
        }
        assertTrue(EchoStorm.hearingFactor(level()) < 0.8F);
        assertTrue(EchoStormClient.intensity() > 0.3F);
        // The night is slept through: morning, and waking clears the weather.
        level().setDayTime((day + 8) * 24000 + 1000);
        // Morning of the next day with clear weather, as sleeping leaves it; the 460 ticks let the
        // storm end and the client intensity fall to zero.
        level().setWeatherParameters(12000, 0, false, false);
        tick(460);
        assertTrue(said(run("echostorm status")).startsWith("No storm"));
        assertEquals(1.0F, EchoStorm.hearingFactor(level()));
        assertEquals(0.0F, EchoStormClient.intensity());
    }

    @Test
    void j30NoBoltWhileNoPlayerCanBeStruck() {
        run("echostorm start");
        // A spectator cannot be struck, so 300 ticks of storm must pass without a single bolt.
        player().setGameMode(GameType.SPECTATOR);
        tick(300);
        assertTrue(bolts.isEmpty());
    }

    @Test
    void j31OperatorStartsReadsAndStopsTheStorm() {
        assertEquals("Echo storm started (ignores daylight).", said(run("echostorm start")));
        tick(150);
        // Intensity is printed with two decimals and the time left in whole seconds.
        assertTrue(said(run("echostorm status")).matches("Echo storm active, intensity 0\\.\\d\\d, ends in \\d+ s\\."));
        assertEquals("Echo storm is fading out.", said(run("echostorm stop")));
        tick(320);
        assertTrue(said(run("echostorm status")).startsWith("No storm. Next one after day time "));
    }

    @Test
    void j31RefusedWithoutPermission() {
        // Without op the command is hidden, so the player sees "Unknown command" rather than a
        // permission error.
        host.server.getPlayerList().deop(player().getUUID());
        CommandSourceStack source = run("echostorm start");
        assertTrue(source.getFailures().getFirst().getString().startsWith("Unknown command"));
        host.server.getPlayerList().op(player().getUUID());
        assertTrue(said(run("echostorm status")).startsWith("No storm"));
    }

    /** A uniform of the point shader, the one program that has StormIntensity, as the last draw left it. */
    private static float pointUniform(String name) {
        // Searches program names from 1 upward; a frame must already have drawn points, because
        // the loop stops only on a match.
        for (int program = 1; ; program++) {
            if (GL20.glIsProgram(program) && GL20.glGetUniformLocation(program, "StormIntensity") >= 0)
                return GL20.glGetUniformf(program, GL20.glGetUniformLocation(program, name));
        }
    }

    @Test
    void j32LidarShowsTheStormFlashesAndDistortsPoints() {
        // A 7-by-4 stone wall 5 blocks south of the origin gives the scan surfaces to return
        // points from.
        for (int x = -3; x <= 3; x++)
            for (int y = 0; y < 4; y++)
                set(origin.offset(x, y, 5), Blocks.STONE.defaultBlockState());
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        run("echostorm start");
        // Waits up to 80 ticks for the jamming overlay message.
        for (int i = 0; i < 80 && host.mc.gui.getOverlayMessage() == null; i++)
            tick(1);
        assertEquals("[СИСТЕМА] Эхо-помехи. Показания лидара недостоверны.", host.mc.gui.getOverlayMessage().getString());
        JammingTest.scan();
        for (int i = 0; i < 200 && bolts.isEmpty(); i++)
            tick(1);
        // One more tick and a frame after the bolt, so the uniforms carry the current intensity
        // and the flash.
        tick(1);
        host.frame();
        assertTrue(EchoStormClient.intensity() > 0.3F);
        assertEquals(EchoStormClient.intensity(), pointUniform("StormIntensity"));
        assertTrue(pointUniform("StormFlash") > 0.0F);
        run("echostorm stop");
        tick(340);
        assertEquals("[СИСТЕМА] Помехи рассеялись.", host.mc.gui.getOverlayMessage().getString());
    }

    @Test
    void j32WithoutLidarNoMessage() {
        // Without an equipped lidar the client still sees the storm rise, but no overlay message
        // appears.
        run("echostorm start");
        for (int i = 0; i < 80 && EchoStormClient.intensity() <= 0.02F; i++)
            tick(1);
        assertTrue(EchoStormClient.intensity() > 0.02F);
        assertNull(host.mc.gui.getOverlayMessage());
    }
}
