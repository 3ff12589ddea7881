package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class EchoMimicTest extends MobTest {
    @Test
    void echoMimicShadowsThePlayerFreezesWhenWatchedAndEchoesItsSteps() {
        EchoMimicEntity mimic = egg(EchoMimicContent.EGG.get(), origin.offset(21, -1, 0), EchoMimicEntity.class);
        // Its echoes and strolls roll chances; a fixed seed makes them the same in every run.
        mimic.getRandom().setSeed(1);
        // Watched, it freezes where it stands.
        local().setYRot(-90.0F);
        tick(100);
        assertTrue(mimic.distanceTo(player()) > 20.0, "at " + mimic.distanceTo(player()));
        // Unwatched, it closes in to its comfort distance, but not too close.
        local().setYRot(90.0F);
        tick(250);
        assertTrue(mimic.distanceTo(player()) < 16.0 && mimic.distanceTo(player()) > 6.5, "at " + mimic.distanceTo(player()));

        int from = level().sounds.size();
        walk(20);
        tick(80);
        assertEquals(1, mimic.echoCount());
        assertTrue(heard(from, "block.stone.step"));
        // The next echo waits out the cooldown.
        walk(20);
        tick(80);
        assertEquals(1, mimic.echoCount());
    }

    @Test
    void echoMimicIgnoresCreativeStepsAndLuresHuntersWhenHurt() {
        player().setGameMode(GameType.CREATIVE);
        EchoMimicEntity mimic = egg(EchoMimicContent.EGG.get(), origin.offset(10, -1, 0), EchoMimicEntity.class);
        mimic.getRandom().setSeed(1);
        walk(20);
        tick(80);
        assertEquals(0, mimic.echoCount());

        List<SnidderEntity> hunters = new ArrayList<>();
        for (int i = 0; i < 6; i++)
            hunters.add(egg(SnidderContent.EGG.get(), origin.offset(-4 * i, -1, 8), SnidderEntity.class));
        EchoMimicEntity seen = (EchoMimicEntity) host.mc.level.getEntity(mimic.getId());
        host.mc.gameMode.attack(local(), seen);
        tick(30);
        assertEquals(3, mimic.echoCount());
        assertTrue(hunters.stream().anyMatch(SnidderEntity::isSearching));
    }
}
