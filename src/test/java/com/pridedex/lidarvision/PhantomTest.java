/*
 * Tests the client-only phantom. Its egg makes one appear with a red system message and sounds,
 * and it creeps closer only while the player looks away. The egg is refused on magma and when two
 * phantoms are near. A scan ray dispels a phantom within 4 blocks for good. Its appearance, stored
 * in the world's phantom memory, comes back after the anomaly is closed and reopened. Each test
 * deletes phantom.json between closing and reopening PhantomAnomaly, so no phantom carries over
 * from another test.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PhantomTest extends MobTest {
    /** Where the client keeps the phantom's memory for this world and player. */
    private Path memory() {
        // lidarvision/maps/<player UUID> under the world's root, so the memory is kept separately
        // for each world and each player.
        return host.server.getWorldPath(LevelResource.ROOT).resolve("lidarvision/maps").resolve(local().getUUID().toString());
    }

    /** Each test starts, and leaves, with a phantom memory of its own: as on a first login to a world. */
    @BeforeEach
    @AfterEach
    void forget() throws IOException {
        // Closing before the delete and opening after it makes the anomaly start from an absent
        // file instead of from what it held in memory.
        PhantomAnomaly.close();
        Files.deleteIfExists(memory().resolve("phantom.json"));
        PhantomAnomaly.open(memory());
    }

    private List<PhantomEntity> phantoms(BlockPos at, double radius) {
        // Phantoms exist on the client level; removed ones are skipped because closing the anomaly
        // removes them.
        return host.mc.level.getEntitiesOfClass(PhantomEntity.class, new AABB(at).inflate(radius), e -> !e.isRemoved());
    }

    /** The phantom egg acts on the client only; the next frame keeps the appearance going. */
    private List<PhantomEntity> appear(BlockPos ground) {
        useEgg(PhantomContent.EGG.get(), ground);
        host.frame();
        // The egg puts the phantom one block above the ground block it was used on.
        return phantoms(ground.above(), 1.0);
    }

    @Test
    void phantomAppearsFromItsEggBreathesAndCreepsCloserWhenUnseen() {
        // Marks the client's played-sound count so only sounds played by this appearance are
        // checked.
        int played = host.mc.getSoundManager().getPlayed().size();
        PhantomEntity phantom = appear(origin.offset(8, -1, 0)).getFirst();
        assertEquals("[СИСТЕМА] Зарегистрировано неизвестное событие.", host.mc.gui.getOverlayMessage().getString());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), host.mc.gui.getOverlayMessage().getStyle().getColor());
        assertTrue(host.mc.getSoundManager().getPlayed().subList(played, host.mc.getSoundManager().getPlayed().size()).stream()
                .map(s -> s.location().getPath()).toList().containsAll(List.of("ambient.cave", "phantom_breath")));

        // Looking away, the player gets a visit: a step closer after five unseen seconds.
        local().setYRot(90.0F);
        // 110 ticks covers the five unseen seconds (100 ticks at 20 per second). One step closer
        // moves the phantom from 8 to 7 blocks away.
        tick(110);
        assertEquals(7.0, phantom.distanceTo(local()), 0.01);
        // Watched, it stays where it is.
        local().setYRot(-90.0F);
        // Facing the phantom (yaw -90 faces east) for 200 ticks leaves the distance at 7.
        tick(200);
        assertEquals(7.0, phantom.distanceTo(local()), 0.01);
    }

    @Test
    void phantomEggIsRefusedOnUnsafeGroundAndWhenTwoAreNear() {
        set(origin.offset(5, -1, 0), Blocks.MAGMA_BLOCK.defaultBlockState());
        // Magma under the chosen spot counts as unsafe, so nothing appears.
        assertTrue(appear(origin.offset(5, -1, 0)).isEmpty());
        assertEquals(1, appear(origin.offset(6, -1, 3)).size());
        assertEquals(1, appear(origin.offset(6, -1, -3)).size());
        // With two phantoms already out, a third about 12.4 blocks from each is still refused.
        assertTrue(appear(origin.offset(-6, -1, 0)).isEmpty());
    }

    @Test
    void phantomIsDispelledByAScanRayFromCloseBy() {
        // near is 3 blocks east of the player; far is 6 east and 2 along z, about 6.3 blocks away.
        BlockPos near = origin.offset(3, -1, 0), far = origin.offset(6, -1, 2);
        appear(far);
        appear(near);
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        local().setYRot(-90.0F);
        scan();
        // Waits until the sweep ends so all its rays have been cast before checking.
        finishScan();
        // Rays hit both; only the one within 4 blocks goes, with its stored appearance.
        assertTrue(phantoms(near.above(), 1.0).isEmpty());
        assertEquals(1, phantoms(far.above(), 1.0).size());
        // Reopening the memory and rendering a frame shows the dispel was stored: the near phantom
        // does not come back.
        PhantomAnomaly.close();
        PhantomAnomaly.open(memory());
        host.frame();
        assertTrue(phantoms(near.above(), 1.0).isEmpty());
    }

    @Test
    void phantomAppearanceIsReadBackAfterAClientRestart() {
        PhantomEntity phantom = appear(origin.offset(8, -1, 0)).getFirst();
        PhantomAnomaly.close();
        // Closing the memory removes the live phantom from the client level.
        assertTrue(phantom.isRemoved());
        PhantomAnomaly.open(memory());
        host.frame();
        // The phantom stands one above its ground block at y -1, so it is looked for at y 0.
        List<PhantomEntity> back = phantoms(origin.offset(8, 0, 0), 1.0);
        assertEquals(1, back.size());
        // The restored phantom keeps the same UUID, position and yaw, so it is the same appearance
        // and not a new one.
        assertEquals(phantom.getUUID(), back.getFirst().getUUID());
        assertEquals(phantom.position(), back.getFirst().position());
        assertEquals(phantom.getYRot(), back.getFirst().getYRot());
    }
}
