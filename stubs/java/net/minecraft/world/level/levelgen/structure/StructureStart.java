// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart; see README.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

// One placed structure: its kind, starting chunk and the box it fills.
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), new BoundingBox(0, 0, 0, 0, 0, 0));

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final BoundingBox box;

    public StructureStart(Structure structure, ChunkPos chunkPos, BoundingBox box) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.box = box;
    }

    /**
     * Validity here means a structure is set, while the game's StructureStart is valid when it has
     * pieces.
     */
    public boolean isValid() {
        return structure != null;
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public BoundingBox getBoundingBox() {
        return box;
    }
}
