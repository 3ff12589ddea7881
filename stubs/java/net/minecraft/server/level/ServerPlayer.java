// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer; see README.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ServerItemCooldowns;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private final StatsCounter stats = new StatsCounter();
    private final Set<ResourceLocation> knownRecipes = new LinkedHashSet<>();
    private final List<Component> systemMessages = new ArrayList<>();
    private Component menuTitle;
    private int containerCounter;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    protected ItemCooldowns createItemCooldowns() { return new ServerItemCooldowns(); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    // A teleport (the command's): into another dimension the same player leaves its level for the other one.
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            setLevel(level);
            level.addRespawnedPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    // The level's tick of a server player only sends menu changes; the player's own tick (Player.tick,
    // PlayerTickEvent) is doTick, run by its connection after the levels, as in the game.
    @Override
    public void tick() {
        containerMenu.broadcastChanges();
    }

    public void doTick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    // Respawn point (a bed or a forced one); null position means the world spawn.

    public BlockPos getRespawnPosition() { return respawnPosition; }

    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    /**
     * Keeps only dimension and position: angle, forced and sendMessage are ignored and no
     * PlayerSetSpawnEvent is posted, while the game stores the angle and forced flag and lets that
     * event cancel the change.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            respawnDimension = Level.OVERWORLD;
            respawnPosition = null;
        } else {
            respawnDimension = dimension;
            respawnPosition = pos.immutable();
        }
    }

    // Beds: the game's checks, then NeoForge's CanPlayerSleepEvent decides; null means asleep.
    public BedSleepingProblem startSleepInBed(BlockPos pos) {
        BedSleepingProblem problem = null;
        if (isSleeping() || !isAlive()) {
            problem = BedSleepingProblem.OTHER_PROBLEM;
        } else if (level().dimension() != Level.OVERWORLD) {
            problem = BedSleepingProblem.NOT_POSSIBLE_HERE;
        } else if (Math.abs(getX() - (pos.getX() + 0.5)) > 3.0 || Math.abs(getY() - pos.getY()) > 2.0
                || Math.abs(getZ() - (pos.getZ() + 0.5)) > 3.0) {
            problem = BedSleepingProblem.TOO_FAR_AWAY;
        } else {
            setRespawnPosition(level().dimension(), pos, getYRot(), false, true);
            if (level().isDay()) {
                problem = BedSleepingProblem.NOT_POSSIBLE_NOW;
            } else if (!isCreative()) {
                Vec3 center = Vec3.atBottomCenterOf(pos);
                AABB area = new AABB(center.x - 8.0, center.y - 5.0, center.z - 8.0, center.x + 8.0, center.y + 5.0, center.z + 8.0);
                if (!level().getEntitiesOfClass(Monster.class, area, Monster::isAlive).isEmpty()) {
                    problem = BedSleepingProblem.NOT_SAFE;
                }
            }
        }
        CanPlayerSleepEvent event = new CanPlayerSleepEvent(this, pos, problem);
        NeoForge.EVENT_BUS.post(event);
        if (event.getProblem() != null) return event.getProblem();
        startSleeping(pos);
        return null;
    }

    // Menus: the provider builds the server menu; closing posts Close and returns to the inventory.

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        menuTitle = provider.getDisplayName();
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    // Title of the menu opened last (what the game's open-screen packet carries).
    public Component getMenuTitle() { return menuTitle; }

    public CommandSourceStack createCommandSourceStack() {
        // Any op gets level 4 and everyone else 0, where the game gives an op the level stored for
        // it in the ops list.
        return new CommandSourceStack(server, serverLevel(), this, position(), server.getPlayerList().isOp(getUUID()) ? 4 : 0);
    }

    @Override
    public void closeContainer() { doCloseContainer(); }

    public void doCloseContainer() {
        AbstractContainerMenu menu = containerMenu;
        menu.removed(this);
        containerMenu = inventoryMenu;
        if (menu != inventoryMenu) NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, menu));
    }

    // Recipes: the known ids (the game's recipe book).

    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> recipe : recipes) {
            // Counts ids not yet known; unlike the game, special recipes are added too and nothing
            // is sent to the client.
            if (knownRecipes.add(recipe.id())) added++;
        }
        return added;
    }

    public void awardRecipesByKey(List<ResourceLocation> ids) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (ResourceLocation id : ids) serverLevel().getRecipeManager().byKey(id).ifPresent(recipes::add);
        awardRecipes(recipes);
    }

    public Set<ResourceLocation> getKnownRecipes() { return knownRecipes; }

    // Messages are recorded (the game sends them to the client's chat or action bar).

    public void sendSystemMessage(Component message, boolean overlay) { systemMessages.add(message); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    public List<Component> getSystemMessages() { return systemMessages; }

    @Override
    public void awardStat(Stat<?> stat) { stats.increment(this, stat, 1); }

    // After respawning the new player takes over the old one: everything after an End exit,
    // otherwise only the inventory when keepInventory is on.
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY) || old.isSpectator()) {
            getInventory().replaceWith(old.getInventory());
        }
        // Only health carries over an End exit here; the game also carries food and experience.
        if (keepEverything) setHealth(old.getHealth());
        gameMode.setGameModeForPlayer(old.gameMode.getGameModeForPlayer(), old.gameMode.getPreviousGameModeForPlayer());
        knownRecipes.addAll(old.knownRecipes);
        setRespawnPosition(old.respawnDimension, old.respawnPosition, 0.0F, false, false);
        setLastDeathLocation(old.getLastDeathLocation());
    }
}
