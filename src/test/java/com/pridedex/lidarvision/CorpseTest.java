package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The player corpse. */
class CorpseTest extends WorldTest {
    private List<PlayerCorpseEntity> corpses() {
        return level().getEntitiesOfClass(PlayerCorpseEntity.class, new AABB(origin).inflate(8, 200, 8));
    }

    private int lichen() {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-12, -4, -12), origin.offset(12, 8, 12)))
            if (level().getBlockState(pos).is(BedLichenEvent.LICHEN.get()))
                n++;
        return n;
    }

    /**
     * Presses the scan key, runs beforeReply once the request is on its way to the server, then renders frames
     * until the scan's work and sweep are over.
     */
    static void scan(Runnable beforeReply) throws ReflectiveOperationException {
        KeyMapping.click(LidarVisionClient.SCAN_KEY.getKey());
        host.tick(1);
        beforeReply.run();
        host.tick(1);
        Field work = LidarVisionClient.class.getDeclaredField("scanWork");
        work.setAccessible(true);
        for (int i = 0; i < 1000 && (LidarScanSweep.active() || work.get(null) != null); i++)
            host.frame();
    }

    /** The corpse as if it had lain there for the given number of ticks (saved and loaded). */
    private static void age(PlayerCorpseEntity corpse, int ticks) {
        CompoundTag tag = new CompoundTag();
        corpse.addAdditionalSaveData(tag);
        tag.putInt("CorpseAge", ticks);
        corpse.readAdditionalSaveData(tag);
    }

    @Test
    void playerCorpse() throws Exception {
        player().hurt(level().damageSources().generic(), 1000.0F);
        tick(1);
        PlayerCorpseEntity corpse = corpses().getFirst();
        assertEquals(origin.getX() + 0.5, corpse.getX(), 1e-6);
        host.respawn();
        player().moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() - 3.5, 0.0F, 20.0F);
        equip(new ItemStack(LidarVision.LIDAR_SCANNER_IMPROVED.get()));
        tick(2);
        // A scan takes the body's faces from its renderer.
        scan(() -> {});
        assertTrue(CorpseScanCache.get((LivingEntity) host.mc.level.getEntity(corpse.getId())) instanceof LidarMobSurface surface
                && surface.faceCount() > 0);

        // Infected near lichen, it grows that colony, and later feeds it again.
        set(origin.offset(3, 0, 0), BedLichenEvent.HEART.get().defaultBlockState());
        int before = lichen();
        age(corpse, PlayerCorpseEntity.INFECTION_AGE - 1);
        tick(2);
        assertTrue(corpse.isInfectedState());
        assertTrue(host.mc.level.getEntity(corpse.getId()) instanceof PlayerCorpseEntity c && c.isInfectedState());
        int infected = lichen();
        assertTrue(infected >= before + 3, before + " -> " + infected);
        age(corpse, PlayerCorpseEntity.INFECTION_AGE + PlayerCorpseEntity.FEED_INTERVAL - 1);
        tick(2);
        assertTrue(lichen() >= infected + 2);
        // No heart or body is left beating and feeding for later tests.
        set(origin.offset(3, 0, 0), Blocks.AIR.defaultBlockState());
        corpse.discard();
    }

    @Test
    void playerCorpseNotLeftBelowTheWorld() {
        player().moveTo(origin.getX() + 0.5, level().getMinBuildHeight() - 10, origin.getZ() + 0.5);
        player().hurt(level().damageSources().generic(), 1000.0F);
        tick(1);
        assertTrue(corpses().isEmpty());
    }
}
