// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext; see README.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

/** What a payload handler gets with the payload: the receiving side's player and connection. */
public interface IPayloadContext {
    Player player();

    Connection connection();
}
