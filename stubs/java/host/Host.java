// The stand-in host's shared fixture: the mods and one single-player world (server and client), see README.
package host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ServerItemCooldowns;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelStore;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class Host {
    private static final List<ResourceKey<Level>> DIMENSIONS = List.of(Level.OVERWORLD, Level.NETHER, Level.END);
    private static Host instance;

    /** The run folder (game directory): config, the world save and the mods' files go under it. */
    public final Path runDir;
    public final Start start = new Start();
    public final DataLoader data;
    public final Minecraft mc;
    public final MinecraftServer server;
    /** The two ends of the single-player connection. */
    public final Connection clientConnection = new Connection();
    public final Connection serverConnection = new Connection();
    public final ClientPacketListener listener;
    public final Map<ResourceKey<Level>, ClientLevel> clientLevels = new LinkedHashMap<>();
    private final Map<ResourceKey<Level>, EntityTracker> trackers = new LinkedHashMap<>();
    private final UUID playerId = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes());
    private AbstractContainerMenu syncedMenu;
    private int messagesSent;
    /** Where the server player was put from the local player last; anything else is a server-side move. */
    private Vec3 syncedPos;
    public int ticks;
    public int frames;

    private Host(Path runDir) throws Exception {
        this.runDir = runDir;
        // Every start is a new game: nothing is kept from an earlier run.
        if (Files.exists(runDir)) {
            try (Stream<Path> files = Files.walk(runDir)) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        FMLPaths.loadAbsolutePaths(runDir);
        // As in the game, the window exists before the mods are constructed.
        mc = new Minecraft(runDir.toFile());
        start.load(Dist.CLIENT);
        MixinAgent.audit();
        start.postCommonSetup();
        RegistryAccess registryAccess = worldRegistries();
        data = new DataLoader();
        data.bindTags();
        data.addSpawns();
        start.postClientSetup(mc);

        RecipeManager recipes = new RecipeManager();
        List<RecipeHolder<?>> holders = new ArrayList<>();
        data.folder("recipe").forEach((id, json) -> holders.add(new RecipeHolder<>(id, json)));
        recipes.replaceRecipes(holders);
        NetworkRegistry.registryAccess = registryAccess;
        server = new MinecraftServer(runDir.resolve("saves/world"), recipes, registryAccess);
        LevelData levelData = new LevelData(1234L);
        for (ResourceKey<Level> dimension : DIMENSIONS)
            server.addLevel(new ServerLevel(server, new LevelStore(dimension, levelData)));
        mc.setSingleplayerServer(server);

        // The player joins: first on the server, then the client gets its level and local player.
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, "Player", playerId);
        player.moveTo(overworld.getSharedSpawnPos().getBottomCenter(), 0, 0);
        listener = new ClientPacketListener(mc, clientConnection);
        for (ResourceKey<Level> dimension : DIMENSIONS) {
            ServerLevel level = server.getLevel(dimension);
            ClientLevel client = new ClientLevel(listener, level.store(), registryAccess);
            clientLevels.put(dimension, client);
            trackers.put(dimension, new EntityTracker());
            level.soundRelay = sound -> {
                if (mc.player == null || sound.except() == null || !sound.except().getUUID().equals(mc.player.getUUID()))
                    client.playLocalSound(sound.x(), sound.y(), sound.z(), sound.sound(), sound.source(), sound.volume(), sound.pitch(), false);
            };
        }
        // Single player with cheats on: the world's owner is an operator.
        server.getPlayerList().op(playerId);
        server.getPlayerList().placeNewPlayer(serverConnection, player);
        LocalPlayer local = listener.handleLogin(clientLevels.get(overworld.dimension()), player.getId(), player.getUUID(), "Player");
        pair(player, local);
    }

    /**
     * The registries a world has besides the built-in ones (the structures, a datapack registry in the game),
     * and the access the server, levels and buffers use.
     */
    private static RegistryAccess worldRegistries() {
        if (!BuiltInRegistries.REGISTRY.containsKey(Registries.STRUCTURE.location())) {
            MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);
            BuiltinStructures.bootstrap(structures);
            Registry.register(BuiltInRegistries.REGISTRY, Registries.STRUCTURE.location(), structures);
        }
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    /** The one host of this JVM, started on first use (in target/run, or the folder in -Dhost.run). */
    public static synchronized Host get() {
        if (instance == null) {
            try {
                instance = new Host(Path.of(System.getProperty("host.run", "target/run")).toAbsolutePath());
            } catch (Exception e) {
                throw new IllegalStateException("the host failed to start", e);
            }
        }
        return instance;
    }

    /** The player's server side (a new entity after each respawn). */
    public ServerPlayer player() {
        return server.getPlayerList().getPlayer(playerId);
    }

    /** The server level the player is in. */
    public ServerLevel level() {
        return player().serverLevel();
    }

    /**
     * Runs n game ticks. Each: the local player's movement reaches the server, the server ticks (unless a pause
     * screen is open), the tracker and the server player's state reach the client, then the client ticks.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            ServerPlayer player = player();
            if (!mc.isPaused()) {
                followTeleport(player);
                EntityTracker.moveServerPlayer(mc.player, player);
                syncedPos = player.position();
                server.tickServer();
                player = player();
                for (ResourceKey<Level> dimension : DIMENSIONS)
                    trackers.get(dimension).update(server.getLevel(dimension), clientLevels.get(dimension));
                syncPlayer(player);
            }
            NetworkRegistry.handleClientbound(mc.player, clientConnection);
            mc.tick();
            ticks++;
        }
    }

    /** Renders one frame. */
    public void frame() {
        mc.renderFrame(1.0F);
        frames++;
    }

    /** Respawns the (dead) player, as the death screen's button does: a new server player, then a new local one. */
    public ServerPlayer respawn() {
        ServerPlayer player = server.getPlayerList().respawn(player(), false);
        pair(player, listener.handleRespawn(clientLevels.get(player.level().dimension())));
        return player;
    }

    /**
     * Leaves the world and joins it again: the client logs out, the server saves the player and loads it back
     * (a new server player with the old one's data), and the client logs in.
     */
    public ServerPlayer relog() {
        ServerPlayer old = player();
        server.getPlayerList().remove(old);
        listener.onDisconnect();
        ServerPlayer player = new ServerPlayer(server, old.serverLevel(), old.getName().getString(), playerId);
        player.setId(old.getId());
        player.restoreFrom(old, true);
        player.copyAttachmentsFrom(server.registryAccess(), old, false);
        player.moveTo(old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
        server.getPlayerList().placeNewPlayer(serverConnection, player);
        pair(player, listener.handleLogin(clientLevels.get(player.level().dimension()), player.getId(), playerId, "Player"));
        return player;
    }

    /** Links a server player with its local player: position, cooldowns and the inventory menu's sync. */
    private void pair(ServerPlayer player, LocalPlayer local) {
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        syncedPos = player.position();
        local.setLastDeathLocation(player.getLastDeathLocation());
        messagesSent = player.getSystemMessages().size();
        ((ServerItemCooldowns) player.getCooldowns()).syncTo(local.getCooldowns());
        List<SynchedEntityData.DataValue<?>> values = player.getEntityData().getNonDefaultValues();
        if (values != null)
            local.getEntityData().assignValues(values);
        player.getEntityData().packDirty();
        syncedMenu = player.inventoryMenu;
        player.inventoryMenu.setSynchronizer(new MenuSync());
    }

    /**
     * What the game's packets carry from the server player to the local one: a dimension change, synched data,
     * health, sleeping, effects, messages, and menus opened or closed on the server.
     */
    private void syncPlayer(ServerPlayer player) {
        if (player.level().dimension() != mc.level.dimension()) {
            pair(player, listener.handleRespawn(clientLevels.get(player.level().dimension())));
            return;
        }
        followTeleport(player);
        LocalPlayer local = mc.player;
        List<SynchedEntityData.DataValue<?>> dirty = player.getEntityData().packDirty();
        if (dirty != null)
            local.getEntityData().assignValues(dirty);
        local.setHealth(player.getHealth());
        local.hurtTime = player.hurtTime;
        local.deathTime = player.deathTime;
        if (player.isSleeping() && !local.isSleeping())
            local.startSleeping(player.getSleepingPos().get());
        else if (!player.isSleeping() && local.isSleeping())
            local.stopSleeping();
        for (MobEffectInstance effect : List.copyOf(local.getActiveEffects())) {
            if (!player.hasEffect(effect.getEffect()))
                local.removeEffect(effect.getEffect());
        }
        for (MobEffectInstance effect : player.getActiveEffects()) {
            local.removeEffect(effect.getEffect());
            local.addEffect(new MobEffectInstance(effect));
        }
        List<Component> messages = player.getSystemMessages();
        for (; messagesSent < messages.size(); messagesSent++)
            local.displayClientMessage(messages.get(messagesSent), false);
        if (player.containerMenu != syncedMenu) {
            syncedMenu = player.containerMenu;
            if (syncedMenu == player.inventoryMenu) {
                if (local.containerMenu != local.inventoryMenu)
                    local.clientSideCloseContainer();
            } else {
                listener.handleOpenScreen(syncedMenu.getType(), syncedMenu.containerId, player.getMenuTitle());
                syncedMenu.setSynchronizer(new MenuSync());
            }
        }
    }

    /** A server-side move of the player (a teleport by a command or a test) reaches the client, as a position packet. */
    private void followTeleport(ServerPlayer player) {
        if (!player.position().equals(syncedPos)) {
            mc.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
            mc.player.setDeltaMovement(Vec3.ZERO);
            syncedPos = player.position();
        }
    }

    /** Carries a server menu's changes to the client menu with the same container id. */
    private final class MenuSync implements ContainerSynchronizer {
        private AbstractContainerMenu client(AbstractContainerMenu menu) {
            LocalPlayer local = mc.player;
            if (menu.containerId == 0)
                return local.inventoryMenu;
            return local.containerMenu.containerId == menu.containerId ? local.containerMenu : null;
        }

        @Override
        public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried) {
            AbstractContainerMenu client = client(menu);
            if (client != null)
                client.initializeContents(menu.incrementStateId(), copies(items), carried.copy());
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu client = client(menu);
            if (client != null)
                client.setItem(slot, menu.incrementStateId(), stack.copy());
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu client = client(menu);
            if (client != null)
                client.setCarried(stack.copy());
        }

        private static List<ItemStack> copies(List<ItemStack> items) {
            List<ItemStack> out = new ArrayList<>();
            for (ItemStack stack : items)
                out.add(stack.copy());
            return out;
        }
    }

    /** Logs the player out, stops the server (ServerStoppedEvent) and closes the window. */
    public void stop() {
        server.stopServer();
        listener.onDisconnect();
        mc.close();
    }

    public void printSummary() {
        System.out.println("[host] mods constructed:");
        start.constructed.forEach((id, mods) -> mods.forEach(m -> System.out.println("  " + id + ": " + m.getClass().getName())));
        System.out.println("[host] registry entries from the mods:");
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.add(NeoForgeRegistries.ATTACHMENT_TYPES);
        for (Registry<?> registry : registries) {
            List<String> names = registry.keySet().stream().filter(id -> start.modBuses.containsKey(id.getNamespace()))
                    .map(ResourceLocation::getPath).toList();
            if (!names.isEmpty())
                System.out.println("  " + registry.key().location() + " (" + names.size() + "): " + String.join(", ", names));
        }
        System.out.println("[host] payloads: " + NetworkRegistry.describe() + ", tags bound: " + data.tagsBound
                + ", recipes: " + server.getRecipeManager().getRecipes().size());
        System.out.println("[host] biome modifier spawns (" + data.spawners.size() + "): " + String.join(", ", data.spawners.stream()
                .map(sp -> BuiltInRegistries.ENTITY_TYPE.getKey(sp.type()) + " weight " + sp.weight() + " group " + sp.minCount()
                        + "-" + sp.maxCount()).toList()));
        start.clientSummary().forEach(s -> System.out.println("[host] " + s));
        System.out.println("[host] ticks run: " + ticks + ", frames: " + frames);
        start.skipped.forEach(s -> System.out.println("[host] skipped " + s));
        data.problems.forEach(s -> System.out.println("[host] data: " + s));
    }
}
