// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource; see README.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

// The level's chunks; a chunk is loaded unless the level's store marks it unloaded.
public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    // The chunk if it is loaded, else null.
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ) : null;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean required) {
        return level.getChunk(chunkX, chunkZ, status, required);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ);
    }
}
