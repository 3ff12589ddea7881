// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer; see README.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

// A player as the client sees it.
public abstract class AbstractClientPlayer extends Player {

    protected AbstractClientPlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }
}
