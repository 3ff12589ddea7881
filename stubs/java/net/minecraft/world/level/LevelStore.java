// The stand-in's block store of one dimension (stands in for chunk storage and chunk sync); see README.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;
import it.unimi.dsi.fastutil.ints.IntSortedSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

// Shared by the dimension's ServerLevel and ClientLevel. Unset positions come from a flat generator:
//   overworld: bedrock at y=-64, stone up to y=59, dirt 60..62, grass_block at 63, air above (sea level 63);
//   the_nether: bedrock at y=0, netherrack 1..63, air above; the_end: end_stone 0..49, air above.
// Every chunk counts as loaded.
public final class LevelStore {
    public final ResourceKey<Level> dimension;
    public final LevelData data;
    public final int minY;
    public final int height;
    public final int seaLevel;
    // Block entities are made for this level (the server side of the pair) when it is set.
    Level serverLevel;
    private final Block[] layers;
    private final int[] layerTops;
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<IntSortedSet> columns = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<BlockEntity> blockEntities = new Long2ObjectOpenHashMap<>();
    private final LongOpenHashSet emitters = new LongOpenHashSet();
    private final LongOpenHashSet randomTicking = new LongOpenHashSet();

    public LevelStore(ResourceKey<Level> dimension, LevelData data) {
        this.dimension = dimension;
        this.data = data;
        if (dimension == Level.NETHER) {
            minY = 0;
            height = 256;
            seaLevel = 32;
            layers = new Block[] {Blocks.BEDROCK, Blocks.NETHERRACK};
            layerTops = new int[] {0, 63};
        } else if (dimension == Level.END) {
            minY = 0;
            height = 256;
            seaLevel = 0;
            layers = new Block[] {Blocks.END_STONE};
            layerTops = new int[] {49};
        } else {
            minY = -64;
            height = 384;
            seaLevel = 63;
            layers = new Block[] {Blocks.BEDROCK, Blocks.STONE, Blocks.DIRT, Blocks.GRASS_BLOCK};
            layerTops = new int[] {-64, 59, 62, 63};
        }
    }

    private static long column(int x, int z) {
        return ChunkPos.asLong(x, z);
    }

    private int generatedTop() {
        return layerTops[layerTops.length - 1];
    }

    private BlockState generated(int y) {
        for (int i = 0; i < layers.length; i++) {
            if (y <= layerTops[i]) return y < minY ? Blocks.AIR.defaultBlockState() : layers[i].defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : generated(pos.getY());
    }

    // Writes a state without any block hooks; returns the previous state.
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        long key = pos.asLong();
        BlockState old = blocks.put(key, state);
        columns.computeIfAbsent(column(pos.getX(), pos.getZ()), k -> new IntAVLTreeSet()).add(pos.getY());
        if (state.getLightEmission() > 0) emitters.add(key); else emitters.remove(key);
        if (state.isRandomlyTicking()) randomTicking.add(key); else randomTicking.remove(key);
        return old != null ? old : generated(pos.getY());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity entity) {
        BlockEntity old = blockEntities.put(entity.getBlockPos().asLong(), entity);
        if (old != null && old != entity) old.setRemoved();
    }

    public BlockEntity removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos.asLong());
        if (old != null) old.setRemoved();
        return old;
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    // Packed positions of the set blocks that tick randomly.
    public LongSet randomTickingBlocks() {
        return randomTicking;
    }

    // The lowest y above which no block in the column matches (minY if none does).
    public int getHeight(Heightmap.Types type, int x, int z) {
        return top(x, z, type.isOpaque());
    }

    private int top(int x, int z, Predicate<BlockState> test) {
        IntSortedSet ys = columns.get(column(x, z));
        int genTop = generatedTop();
        int y = ys == null || ys.isEmpty() ? genTop : Math.max(ys.lastInt(), genTop);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (y >= minY) {
            if (test.test(getBlockState(pos.set(x, y, z)))) return y + 1;
            if (y > genTop) {
                IntSortedSet below = ys.headSet(y);
                y = below.isEmpty() ? genTop : Math.max(below.lastInt(), genTop);
            } else {
                y--;
            }
        }
        return minY;
    }

    // Open sky: nothing above that stops light (an occluding block or a fluid).
    public boolean canSeeSky(BlockPos pos) {
        return top(pos.getX(), pos.getZ(), s -> s.canOcclude() || !s.getFluidState().isEmpty()) <= pos.getY();
    }

    // Block light: the strongest emitter's level minus its block (taxicab) distance; walls don't stop it.
    public int blockLight(BlockPos pos) {
        int light = 0;
        for (long key : emitters) {
            int distance = Math.abs(BlockPos.getX(key) - pos.getX()) + Math.abs(BlockPos.getY(key) - pos.getY())
                    + Math.abs(BlockPos.getZ(key) - pos.getZ());
            if (distance < 15) light = Math.max(light, blocks.get(key).getLightEmission() - distance);
        }
        return light;
    }
}
