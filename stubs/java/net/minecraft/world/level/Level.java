// Stand-in for Minecraft's net.minecraft.world.level.Level; see README.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

// What the server and client levels share: blocks (through the dimension's LevelStore), the entity
// list, time and weather (through the shared LevelData), and recorded sounds and particles.
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private static final FeatureFlagSet FEATURES = new FeatureFlagSet();

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final LevelStore store;
    protected final LevelData levelData;
    private final RegistryAccess registryAccess;
    private final List<Entity> entities = new ArrayList<>();
    private final Int2ObjectOpenHashMap<Entity> entitiesById = new Int2ObjectOpenHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final ChunkSource chunkSource = new ChunkSource(this);
    private DamageSources damageSources;
    // Every sound and particle this level was asked to play or show, oldest first.
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<ShownParticle> particles = new ArrayList<>();

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public record ShownParticle(ParticleOptions particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
    }

    protected Level(LevelStore store, boolean isClientSide, RegistryAccess registryAccess) {
        this.store = store;
        this.levelData = store.data;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
        if (!isClientSide) store.serverLevel = this;
    }

    private static ResourceKey<Level> key(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(id));
    }

    public LevelStore store() {
        return store;
    }

    public ResourceKey<Level> dimension() {
        return store.dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public FeatureFlagSet enabledFeatures() {
        return FEATURES;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public LevelData getLevelData() {
        return levelData;
    }

    // Blocks

    @Override
    public int getMinBuildHeight() {
        return store.minY;
    }

    @Override
    public int getHeight() {
        return store.height;
    }

    @Override
    public int getSeaLevel() {
        return store.seaLevel;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY()) ? Blocks.VOID_AIR.defaultBlockState() : store.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return store.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity entity) {
        // Attaches the entity to the dimension's server level whenever one exists, even when
        // called on a client level; in Minecraft each level's block entities get that level.
        entity.setLevel(store.serverLevel != null ? store.serverLevel : this);
        store.setBlockEntity(entity);
    }

    public void removeBlockEntity(BlockPos pos) {
        store.removeBlockEntity(pos);
    }

    // Writes the block; on the server runs onRemove/onPlace, keeps the block entity in step and,
    // unless UPDATE_KNOWN_SHAPE is set, lets the six neighbours update their shapes.
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockState old = store.getBlockState(pos);
        if (old == state) return false;
        pos = pos.immutable();
        store.setBlockState(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, false);
        if (!state.is(old.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity present = getBlockEntity(pos);
            if (present != null && present.getType().isValid(state)) {
                present.setBlockState(state);
            } else {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            }
        }
        if (!isClientSide) {
            state.onPlace(this, pos, old, false);
            // Only shape updates run: neighborChanged is never called, so the UPDATE_NEIGHBORS
            // flag has no effect here, while Minecraft also notifies neighbours when it is set.
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
                for (Direction direction : Direction.values()) {
                    BlockPos next = pos.relative(direction);
                    BlockState neighbour = getBlockState(next);
                    BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, next, pos);
                    if (updated != neighbour) {
                        if (updated.isAir()) destroyBlock(next, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
                        else setBlock(next, updated, flags & ~Block.UPDATE_NEIGHBORS);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean moved) {
        // Minecraft puts the fluid's own block here (water for a waterlogged slab) and honours
        // moved; this stub leaves the current block in place when the fluid is a source and sets
        // air otherwise, so flowing fluid is dropped.
        return setBlock(pos, getFluidState(pos).isSource() ? getBlockState(pos) : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    // Breaks the block with its break sound and a BLOCK_DESTROY game event; drops its item if asked.
    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (!isClientSide) {
            // Records the break sound directly; Minecraft instead raises a level event that plays
            // the sound and break particles, and skips it for fire.
            playSound(null, pos, state.getSoundType().getBreakSound(), SoundSource.BLOCKS,
                    (state.getSoundType().getVolume() + 1.0F) / 2.0F, state.getSoundType().getPitch() * 0.8F);
            if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker);
        }
        // Always sets air where Minecraft sets the fluid's block, so destroying a waterlogged
        // block leaves no water here.
        boolean changed = setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (changed && !isClientSide) gameEvent(GameEvent.BLOCK_DESTROY, pos, GameEvent.Context.of(breaker, state));
        return changed;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return store.getHeight(type, x, z);
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return store.canSeeSky(pos);
    }

    public boolean dimensionHasSkyLight() {
        return dimension() == OVERWORLD;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return store.blockLight(pos);
        // All-or-nothing sky light: 15 under open sky and 0 otherwise, with no fall-off under
        // cover as Minecraft's light engine has.
        return dimensionHasSkyLight() && canSeeSky(pos) ? 15 : 0;
    }

    // 0 at full day, 11 at night; rain and thunder darken the sky a little.
    public int getSkyDarken() {
        float light = Mth.clamp((float) Math.cos(getTimeOfDay(1.0F) * Math.PI * 2.0) * 2.0F + 0.5F, 0.0F, 1.0F);
        light *= 1.0F - getRainLevel(1.0F) * 5.0F / 16.0F;
        light *= 1.0F - getThunderLevel(1.0F) * 5.0F / 16.0F;
        return (int) ((1.0F - light) * 11.0F);
    }

    // Fraction of the day from noon: 0 at day time 6000, 0.5 at midnight (18000).
    public float getTimeOfDay(float partialTick) {
        // Linear in day time and ignores partialTick; Minecraft bends it with a cosine, so both
        // agree at noon (0) and midnight (0.5), but day time 0 gives 0.75 here against about 0.785
        // there.
        return Math.floorMod(getDayTime() - 6000L, 24000L) / 24000.0F;
    }

    public boolean isDay() {
        return dimension() == OVERWORLD && getSkyDarken() < 4;
    }

    public boolean isNight() {
        return dimension() == OVERWORLD && !isDay();
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return store.isChunkLoaded(chunkX, chunkZ);
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // A fresh LevelChunk on each call, so two calls never give the same object, unlike
        // Minecraft, which returns the loaded chunk.
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    @Override
    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    // No block collision shape overlaps the box (entities don't block here).
    public boolean noCollision(Entity entity, AABB box) {
        int x1 = Mth.floor(box.minX), y1 = Mth.floor(box.minY) - 1, z1 = Mth.floor(box.minZ);
        int x2 = Mth.floor(box.maxX), y2 = Mth.floor(box.maxY), z2 = Mth.floor(box.maxZ);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    VoxelShape shape = getBlockState(pos.set(x, y, z)).getCollisionShape(this, pos);
                    for (AABB part : shape.toAabbs()) {
                        if (part.move(x, y, z).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean containsAnyLiquid(AABB box) {
        return getBlockStates(box).anyMatch(state -> !state.getFluidState().isEmpty());
    }

    @Override
    public Stream<BlockState> getBlockStates(AABB box) {
        BlockPos from = BlockPos.containing(box.minX, box.minY, box.minZ), to = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        return StreamSupport.stream(BlockPos.betweenClosed(from, to).spliterator(), false).map(this::getBlockState);
    }

    @Override
    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    // Time, weather, rules

    @Override
    public long getGameTime() {
        return levelData.gameTime;
    }

    @Override
    public long getDayTime() {
        return levelData.dayTime;
    }

    public void setDayTime(long time) {
        levelData.dayTime = time;
    }

    public GameRules getGameRules() {
        return levelData.gameRules;
    }

    @Override
    public Difficulty getDifficulty() {
        return levelData.difficulty;
    }

    public float getRainLevel(float partialTick) {
        return dimensionHasSkyLight() ? levelData.rainLevel : 0.0F;
    }

    public float getThunderLevel(float partialTick) {
        return dimensionHasSkyLight() ? levelData.thunderLevel * levelData.rainLevel : 0.0F;
    }

    public boolean isRaining() {
        return getRainLevel(1.0F) > 0.2F;
    }

    public boolean isThundering() {
        return getThunderLevel(1.0F) > 0.9F;
    }

    // Entities

    public abstract List<? extends Player> players();

    // Adds an entity unless an EntityJoinLevelEvent listener cancels it.
    public boolean addFreshEntity(Entity entity) {
        // Duplicates are caught only as the same object under its id; Minecraft's server also
        // turns away an entity whose UUID is already in the level.
        if (entity.isRemoved() || entitiesById.get(entity.getId()) == entity) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    // Drops removed entities from the list (called each tick).
    protected void removeRemovedEntities() {
        entities.removeIf(entity -> {
            if (!entity.isRemoved()) return false;
            if (entitiesById.get(entity.getId()) == entity) entitiesById.remove(entity.getId());
            onEntityRemoved(entity);
            return true;
        });
    }

    protected void onEntityRemoved(Entity entity) {
    }

    // The live entity list, oldest first (removed entities stay until the next tick).
    public List<Entity> entityList() {
        return entities;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) if (!entity.isRemoved() && entity.getUUID().equals(uuid)) return entity;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    // The nearest player within maxDistance (negative = any distance) that passes the filter.
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> filter) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : players()) {
            if (player.isRemoved() || filter != null && !filter.test(player)) continue;
            double distance = player.distanceToSqr(x, y, z);
            if ((maxDistance < 0 || distance < maxDistance * maxDistance) && distance < best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    // true leaves out creative players too (spectators are always left out).
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean noCreative) {
        return getNearestPlayer(x, y, z, maxDistance, e -> !e.isSpectator() && !(noCreative && e instanceof Player p && p.isCreative()));
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    // Game events and block ticks only run on the server level.
    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context) {
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    // Sounds and particles: recorded (ServerLevel also relays them to the client side).

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new ShownParticle(particle, x, y, z, 0, dx, dy, dz, 0.0));
    }

    @Override
    public void close() {
    }
}
