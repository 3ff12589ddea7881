// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener; see README.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

// The client's end of the single-player link. The host calls handleLogin/handleRespawn/onDisconnect
// as the server's login, respawn and disconnect packets would; the game mode and the local player
// reach the server player through it.
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.hasChannel(type);
    }

    // The server has placed the player (same id and UUID) in the level: make the local player,
    // enter the level and post LoggingIn. The host then moves the player to the server's position.
    public LocalPlayer handleLogin(ClientLevel level, int entityId, UUID uuid, String name) {
        minecraft.gameMode = new MultiPlayerGameMode(minecraft, this);
        LocalPlayer player = new LocalPlayer(minecraft, level, this, name, uuid);
        player.setId(entityId);
        enter(level, player);
        minecraft.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        return player;
    }

    // After a respawn or a dimension change: a new local player (same id and UUID) in the level;
    // posts Clone with the old one.
    public LocalPlayer handleRespawn(ClientLevel level) {
        LocalPlayer old = minecraft.player;
        minecraft.level.removeEntity(old.getId(), net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        LocalPlayer player = new LocalPlayer(minecraft, level, this, old.getName().getString(), old.getUUID());
        player.setId(old.getId());
        enter(level, player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(old));
        return player;
    }

    private void enter(ClientLevel level, LocalPlayer player) {
        minecraft.level = level;
        minecraft.player = player;
        level.addEntity(player);
    }

    // Logging out: posts LoggingOut and leaves the level (the title screen comes back).
    public void onDisconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.level = null;
        minecraft.player = null;
        minecraft.gameMode = null;
        minecraft.hitResult = null;
        minecraft.setScreen(null);
    }

    // The server opened a menu for the player: the client's copy of it, shown in a container screen.
    public void handleOpenScreen(MenuType<?> type, int containerId, Component title) {
        LocalPlayer player = minecraft.player;
        AbstractContainerMenu menu = type.create(containerId, player.getInventory());
        player.containerMenu = menu;
        minecraft.setScreen(new ContainerScreen(menu, player.getInventory(), title));
    }

    // Runs a command line (without the slash) as the player, on the server.
    public void sendCommand(String command) {
        ServerPlayer player = serverPlayer();
        player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/" + command);
    }

    // The player's other half in the integrated server.
    ServerPlayer serverPlayer() {
        return minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    // Closing a menu on the client closes it on the server too.
    public void sendContainerClose(int containerId) {
        ServerPlayer player = serverPlayer();
        if (player.containerMenu.containerId == containerId) player.doCloseContainer();
    }
}
