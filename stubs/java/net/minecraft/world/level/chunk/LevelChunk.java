// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk; see README.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// A view of one 16x16 column of a level's blocks, split into 16-high sections.
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - (level.getMinBuildHeight() >> 4);
    }

    public LevelChunkSection getSection(int index) {
        return new LevelChunkSection(level, pos, (level.getMinBuildHeight() >> 4) + index);
    }
}
