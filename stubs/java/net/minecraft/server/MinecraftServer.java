// Stand-in for Minecraft's net.minecraft.server.MinecraftServer; see README.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The integrated server: its levels by dimension, the player list, commands and recipes. The host runs its
 * ticks on the main thread, between the client's.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager;
    private final RegistryAccess registryAccess;
    private final ReloadableServerRegistries.Holder reloadableRegistries;
    /** Where serverbound payloads come from: the single-player client's connection and its player's id. */
    private Connection localConnection;
    private UUID localPlayer;

    public MinecraftServer(Path worldDir, RecipeManager recipeManager, RegistryAccess registryAccess) {
        this.worldDir = worldDir;
        this.recipeManager = recipeManager;
        this.registryAccess = registryAccess;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        reloadableRegistries = new ReloadableServerRegistries.Holder();
        buildTrades();
    }

    /** Lets the mods add villager trades per profession and level (VillagerTradesEvent), as NeoForge does. */
    private static void buildTrades() {
        VillagerTrades.TRADES.forEach((profession, levels) -> {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++)
                trades.put(level, new ArrayList<>(List.of(levels.getOrDefault(level, new VillagerTrades.ItemListing[0]))));
            NeoForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
            trades.forEach((level, list) -> levels.put((int) level, list.toArray(VillagerTrades.ItemListing[]::new)));
        });
    }

    /** Adds a level; the first added is the overworld's. */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    /** Marks the single-player client: its serverbound payloads are handled as sent by this player. */
    public void setLocalPlayer(UUID player, Connection connection) {
        localPlayer = player;
        localConnection = connection;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld());
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    /**
     * One server tick: first the payloads the client sent since the last tick, then every level (blocks,
     * entities, LevelTickEvent), then every player through its connection (PlayerTickEvent).
     */
    public void tickServer() {
        ServerPlayer sender = localPlayer == null ? null : playerList.getPlayer(localPlayer);
        if (sender != null)
            NetworkRegistry.handleServerbound(sender, localConnection);
        for (ServerLevel level : levels.values())
            level.tick(() -> true);
        for (ServerPlayer player : playerList.getPlayers())
            player.connection.tick();
    }

    /** Logs every player out and tells the mods the server has stopped. */
    public void stopServer() {
        for (ServerPlayer player : playerList.getPlayers())
            playerList.remove(player);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
