// Stand-in for Minecraft's net.minecraft.world.level.chunk.status.ChunkStatus; see README.
package net.minecraft.world.level.chunk.status;

// Chunks here are either loaded (FULL) or not, so only FULL is used.
public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus();
    public static final ChunkStatus FULL = new ChunkStatus();
}
