// Stand-in for Minecraft's net.minecraft.world.level.StructureManager; see README.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// Looks structures up in the server level's list of placed starts.
public class StructureManager {
    private final List<StructureStart> starts;

    public StructureManager(List<StructureStart> starts) {
        this.starts = starts;
    }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) {
            if (start.getStructure() == structure && start.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }
}
