// Stand-in for Minecraft's net.minecraft.world.level.LevelReader; see README.
package net.minecraft.world.level;

import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    int getSeaLevel();

    int getHeight(Heightmap.Types type, int x, int z);

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    boolean canSeeSky(BlockPos pos);

    int getBrightness(LightLayer layer, BlockPos pos);

    boolean hasChunk(int chunkX, int chunkZ);

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    LevelChunk getChunk(int chunkX, int chunkZ);

    /**
     * This stub ignores the status argument and returns any chunk that hasChunk reports. Minecraft
     * returns a chunk here only once it has reached the requested status, and gives null otherwise
     * when the chunk is not required.
     */
    default LevelChunk getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean required) {
        return required || hasChunk(chunkX, chunkZ) ? getChunk(chunkX, chunkZ) : null;
    }

    boolean noCollision(AABB box);

    boolean containsAnyLiquid(AABB box);

    Stream<BlockState> getBlockStates(AABB box);

    WorldBorder getWorldBorder();

    Difficulty getDifficulty();

    RegistryAccess registryAccess();
}
