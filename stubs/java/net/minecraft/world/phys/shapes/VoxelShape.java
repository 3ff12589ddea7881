// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape; see README.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// A list of boxes in block-local coordinates (0..1 for a full block).
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * Hands out the shape's own list, not a fresh copy as Minecraft does, so a change to that list
     * changes the shape.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x1 = Double.MAX_VALUE, y1 = x1, z1 = x1, x2 = -x1, y2 = x2, z2 = x2;
        for (AABB b : boxes) {
            x1 = Math.min(x1, b.minX);
            y1 = Math.min(y1, b.minY);
            z1 = Math.min(z1, b.minZ);
            x2 = Math.max(x2, b.maxX);
            y2 = Math.max(y2, b.maxY);
            z2 = Math.max(z2, b.maxZ);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    // The nearest face the segment enters, with the shape placed at pos; null when it misses.
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        return isEmpty() ? null : AABB.clip(boxes, from, to, pos);
    }

    // Merges boxes that line up along an axis and touch or overlap, until nothing changes.
    public VoxelShape optimize() {
        List<AABB> current = boxes;
        int before;
        do {
            before = current.size();
            for (int axis = 0; axis < 3; axis++) {
                current = mergeAlong(current, axis);
            }
        } while (current.size() < before);
        // Gives back this same shape when no boxes merged; Minecraft's optimize builds a new shape
        // each time.
        return current.size() == boxes.size() ? this : new VoxelShape(current);
    }

    private static List<AABB> mergeAlong(List<AABB> in, int axis) {
        Map<List<Double>, List<AABB>> rows = new LinkedHashMap<>();
        for (AABB b : in) {
            List<Double> key = switch (axis) {
                case 0 -> List.of(b.minY, b.maxY, b.minZ, b.maxZ);
                case 1 -> List.of(b.minX, b.maxX, b.minZ, b.maxZ);
                default -> List.of(b.minX, b.maxX, b.minY, b.maxY);
            };
            rows.computeIfAbsent(key, k -> new ArrayList<>()).add(b);
        }
        List<AABB> out = new ArrayList<>();
        for (List<AABB> row : rows.values()) {
            row.sort(Comparator.comparingDouble(b -> min(b, axis)));
            AABB run = null;
            for (AABB b : row) {
                if (run != null && min(b, axis) <= max(run, axis)) {
                    run = axis == 0 ? new AABB(run.minX, run.minY, run.minZ, Math.max(run.maxX, b.maxX), run.maxY, run.maxZ)
                            : axis == 1 ? new AABB(run.minX, run.minY, run.minZ, run.maxX, Math.max(run.maxY, b.maxY), run.maxZ)
                            : new AABB(run.minX, run.minY, run.minZ, run.maxX, run.maxY, Math.max(run.maxZ, b.maxZ));
                } else {
                    if (run != null) out.add(run);
                    run = b;
                }
            }
            out.add(run);
        }
        return out;
    }

    private static double min(AABB b, int axis) {
        return axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ;
    }

    private static double max(AABB b, int axis) {
        return axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
