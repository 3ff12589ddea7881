// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection; see README.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// A view of 16x16x16 blocks; x, y, z are local (0..15).
public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunk;
    private final int sectionY;

    LevelChunkSection(Level level, ChunkPos chunk, int sectionY) {
        this.level = level;
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(chunk.getMinBlockX() + x, (sectionY << 4) + y, chunk.getMinBlockZ() + z));
    }

    /**
     * Scans all 4,096 blocks, so true is exact; Minecraft checks the palette, which may hold
     * absent states.
     */
    public boolean maybeHas(Predicate<BlockState> test) {
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    if (test.test(getBlockState(x, y, z))) return true;
        return false;
    }
}
