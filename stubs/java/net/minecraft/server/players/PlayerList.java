// Stand-in for Minecraft's net.minecraft.server.players.PlayerList; see README.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players on the server: joining, respawning and leaving. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    // The operators' UUIDs (the game's ops list): their commands run with permission level 4, others' with 0.
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * A player joins through the connection (the single-player client's): gets its packet listener, enters
     * its level and the list; then the mods hear of it.
     */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        // The first to join is the single-player owner, whose client is the local one.
        if (players.isEmpty())
            server.setLocalPlayer(player.getUUID(), connection);
        new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * Replaces a (dead) player with a new entity at the overworld spawn, with the same id and UUID: data is
     * copied (attachments marked copyOnDeath after a death), then Clone and PlayerRespawnEvent are posted.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        players.remove(old);
        old.serverLevel().removePlayerImmediately(old, Entity.RemovalReason.DISCARDED);
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.getName().getString(), old.getUUID());
        player.connection = old.connection;
        player.connection.player = player;
        player.setId(old.getId());
        player.restoreFrom(old, keepAllPlayerData);
        player.copyAttachmentsFrom(server.registryAccess(), old, !keepAllPlayerData);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old));
        player.moveTo(level.getSharedSpawnPos().getBottomCenter(), 0, 0);
        level.addRespawnedPlayer(player);
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    /** A player leaves: the mods hear of it first, then it leaves its level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public void op(UUID player) {
        ops.add(player);
    }

    public void deop(UUID player) {
        ops.remove(player);
    }

    public boolean isOp(UUID player) {
        return ops.contains(player);
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id))
                return player;
        }
        return null;
    }
}
