package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class EchoEaterTest extends MobTest {
    @Test
    void echoEaterHearsScansAndStrikes() {
        EchoEaterEntity eater = egg(EchoEaterContent.EGG.get(), origin.offset(36, -1, 0), EchoEaterEntity.class);
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        int from = level().sounds.size();
        scan();
        assertTrue(heard(from, "echo_breath"));
        tick(40);
        // Out of sight range it walks to the vague lead the scan gave it.
        assertNull(eater.getTarget());
        assertTrue(eater.getX() < origin.getX() + 34, "moved to " + eater.position());
        for (int i = 0; i < 400 && player().getHealth() == player().getMaxHealth(); i++)
            tick(1);
        assertEquals(player(), eater.getTarget());
        assertTrue(heard(from, "echo_aggro"));
        assertTrue(player().getHealth() < player().getMaxHealth());
    }

    @Test
    void echoEaterCirclesArmedPlayersStrikesTheUnarmedAndLeavesCreativeAlone() {
        player().setGameMode(GameType.CREATIVE);
        EchoEaterEntity eater = egg(EchoEaterContent.EGG.get(), origin.offset(16, -1, 0), EchoEaterEntity.class);
        tick(60);
        assertNull(eater.getTarget());

        player().setGameMode(GameType.SURVIVAL);
        equip(new ItemStack(LidarVision.LIDAR_SCANNER.get()));
        // Facing it, so its straight walks around the player's view never cross the player.
        local().setYRot(-90.0F);
        tick(100);
        // A player with a working lidar is stalked from a distance, not struck.
        assertNull(eater.getTarget());
        assertTrue(eater.distanceTo(player()) > 7.0, "at " + eater.distanceTo(player()));
        equip(ItemStack.EMPTY);
        tick(10);
        assertEquals(player(), eater.getTarget());
    }
}
