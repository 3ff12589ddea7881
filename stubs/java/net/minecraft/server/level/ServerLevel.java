// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel; see README.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelStore;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

// The server side of a dimension. The host calls tick() once per server tick.
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final Set<GameEventListener> gameEventListeners = new LinkedHashSet<>();
    private final EndDragonFight dragonFight;
    // Placed structures of this level; tests and the host's world add to it.
    public final List<StructureStart> structureStarts = new ArrayList<>();
    private final StructureManager structureManager = new StructureManager(structureStarts);
    // Every game event posted here, oldest first.
    public final List<PostedGameEvent> gameEvents = new ArrayList<>();
    // The host hands each sound and particle to the client side through these.
    public Consumer<PlayedSound> soundRelay = sound -> { };
    public Consumer<ShownParticle> particleRelay = particle -> { };

    public record PostedGameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context) {
    }

    public ServerLevel(MinecraftServer server, LevelStore store) {
        super(store, false, server.registryAccess());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
        this.dragonFight = store.dimension == END ? new EndDragonFight() : null;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public long getSeed() {
        return levelData.seed;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public EndDragonFight getDragonFight() {
        return dragonFight;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Ignores pos and gives only the level's difficulty, unlike the game, which also weighs
        // the time of day, the chunk's inhabited time and the moon phase.
        return new DifficultyInstance(getDifficulty());
    }

    // Entities

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        entity.updateDynamicGameEventListener(DynamicGameEventListener::add);
        return true;
    }

    public boolean addNewPlayer(ServerPlayer player) {
        return addFreshEntity(player);
    }

    public boolean addRespawnedPlayer(ServerPlayer player) {
        return addFreshEntity(player);
    }

    // Takes the player out of the list now (the tick would only drop it later).
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        removeRemovedEntities();
    }

    public BlockPos getSharedSpawnPos() {
        return levelData.spawnPos;
    }

    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        entity.updateDynamicGameEventListener(DynamicGameEventListener::remove);
    }

    // Game events: each registered listener whose position is within its radius hears it.

    public void registerGameEventListener(GameEventListener listener) {
        gameEventListeners.add(listener);
    }

    public void unregisterGameEventListener(GameEventListener listener) {
        gameEventListeners.remove(listener);
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context) {
        // Listeners are called at once, in registration order, and no VanillaGameEvent is posted,
        // unlike NeoForge's ServerLevel, which posts it first so mods can cancel the event.
        gameEvents.add(new PostedGameEvent(event, position, context));
        for (GameEventListener listener : List.copyOf(gameEventListeners)) {
            Optional<Vec3> at = listener.getListenerSource().getPosition(this);
            int radius = listener.getListenerRadius();
            if (at.isPresent() && at.get().distanceToSqr(position) <= (double) radius * radius) {
                listener.handleGameEvent(this, event, context, position);
            }
        }
    }

    // Sounds and particles

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        soundRelay.accept(sounds.get(sounds.size() - 1));
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        ShownParticle shown = new ShownParticle(particle, x, y, z, count, dx, dy, dz, speed);
        particles.add(shown);
        particleRelay.accept(shown);
        // Always returns 1, where the game returns how many players the particles were sent to.
        return 1;
    }

    // Block ticks

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos, block, getGameTime() + delay);
    }

    // Structures

    // The placed start of a structure in the tag nearest to pos, within radius chunks; the
    // middle of its starting chunk at the bottom of its box.
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos pos, int radius, boolean skipKnown) {
        Registry<Structure> registry = registryAccess().registryOrThrow(Registries.STRUCTURE);
        ChunkPos from = new ChunkPos(pos);
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        for (StructureStart start : structureStarts) {
            // skipKnown is ignored, so already referenced starts are still found, where the game
            // skips starts that can no longer be referenced when it is true; only the starts
            // listed in structureStarts are searched.
            if (!start.isValid() || start.getChunkPos().getChessboardDistance(from) > radius
                    || !registry.wrapAsHolder(start.getStructure()).is(tag)) continue;
            BlockPos at = start.getChunkPos().getMiddleBlockPosition(start.getBoundingBox().minY());
            double dx = at.getX() - pos.getX(), dz = at.getZ() - pos.getZ(), distance = dx * dx + dz * dz;
            if (distance < best) {
                best = distance;
                nearest = at;
            }
        }
        return nearest;
    }

    // Weather and time

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        levelData.clearWeatherTime = clearTime;
        levelData.rainTime = weatherTime;
        levelData.thunderTime = weatherTime;
        levelData.raining = raining;
        levelData.thundering = thundering;
    }

    // Counts the weather timers down; at zero rain (or thunder) flips, and an idle timer draws a new
    // random length. The rain and thunder levels follow by 0.01 a tick.
    private void advanceWeather() {
        if (getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE)) {
            if (levelData.clearWeatherTime > 0) {
                levelData.clearWeatherTime--;
                levelData.raining = false;
                levelData.thundering = false;
                levelData.rainTime = 0;
                levelData.thunderTime = 0;
            } else {
                if (levelData.thunderTime > 0) {
                    if (--levelData.thunderTime == 0) levelData.thundering = !levelData.thundering;
                } else {
                    levelData.thunderTime = levelData.thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(168000);
                }
                if (levelData.rainTime > 0) {
                    if (--levelData.rainTime == 0) levelData.raining = !levelData.raining;
                } else {
                    levelData.rainTime = levelData.raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(168000);
                }
            }
        }
        levelData.rainLevel = Mth.clamp(levelData.rainLevel + (levelData.raining ? 0.01F : -0.01F), 0.0F, 1.0F);
        levelData.thunderLevel = Mth.clamp(levelData.thunderLevel + (levelData.thundering ? 0.01F : -0.01F), 0.0F, 1.0F);
    }

    // One server tick: LevelTickEvent.Pre, time and weather (the overworld owns them), due block
    // ticks, random block ticks, entity ticks (despawn check, then EntityTickEvent.Pre/Post around
    // each; players are ticked by their connection), removal of removed entities, LevelTickEvent.Post.
    public void tick(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        if (dimension() == OVERWORLD) {
            advanceWeather();
            levelData.gameTime++;
            if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) levelData.dayTime++;
        }
        for (LevelTicks.Scheduled<Block> due : blockTicks.takeDue(getGameTime())) {
            BlockState state = getBlockState(due.pos());
            if (state.is(due.type())) state.tick(this, due.pos(), random);
        }
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        for (long packed : store().randomTickingBlocks().toLongArray()) {
            // Each random-ticking block ticks with chance speed in 4096, the rate the game reaches
            // by picking speed random positions in each 16x16x16 section of 4096 blocks; at the
            // default speed 3, a block ticks about once every 1365 ticks on average, and above
            // 4096 the chance stays at one.
            if (random.nextInt(4096) < speed) {
                BlockPos pos = BlockPos.of(packed);
                if (hasChunkAt(pos)) getBlockState(pos).randomTick(this, pos, random);
            }
        }
        for (Entity entity : List.copyOf(entityList())) {
            if (entity.isRemoved() || entity instanceof ServerPlayer) continue;
            if (entity instanceof Mob mob) mob.checkDespawn();
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        removeRemovedEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
