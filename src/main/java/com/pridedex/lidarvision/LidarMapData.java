/*
 * Keeps everything the map has observed: colored terrain cells on a grid of four cells per block,
 * 3D point samples at 1/64-block precision, and a waypoint list with one tracked death marker.
 * Cells live in two layers, fine single cells and legacy four-cell blocks, and each layer splits
 * into 16×16-cell arrays found by a packed long key. Points are grouped into 16-block columns.
 * Mutators bump a shared revision counter when they change data, while a record or recordPoint
 * call that repeats the stored value leaves it untouched. Cell and point counts are kept up to
 * date on each insert and removal rather than recounted.
 */
package com.pridedex.lidarvision;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/** Visited terrain stored in 4 samples/block and sparse point chunks for 3D volumes. */
public final class LidarMapData {
    /**
     * Grid cells per block along x and z; grid coordinate = floor(world × 4), so world x 2.3 lands
     * in cell 9 and world x −0.1 in cell −1.
     */
    public static final int RESOLUTION = 4;
    /**
     * Point samples are keyed at 1/64 block, so 1024 point units (gx >> 10) make one 16-block
     * point chunk.
     */
    private static final int POINT_RESOLUTION = 64;

    /**
     * x and z are grid coordinates; span is 1 for a fine cell or RESOLUTION for a legacy
     * full-block cell, whose worldSize is then 1.0.
     */
    public record Cell(int x, int z, ScanPointType type, int color, int span) {
        public double worldX() { return x / (double)RESOLUTION; }
        public double worldZ() { return z / (double)RESOLUTION; }
        public double worldSize() { return span / (double)RESOLUTION; }
    }

    public record PointSample(double x, double y, double z, ScanPointType type, int color) {
        /**
         * Calls pointCoordinate only for its exception, rejecting NaN, infinite or int-overflowing
         * coordinates at 1/64 scale, and forces the alpha byte so the color is opaque.
         */
        public PointSample {
            pointCoordinate(x); pointCoordinate(y); pointCoordinate(z);
            Objects.requireNonNull(type); color |= 0xFF000000;
        }
    }

    /**
     * Integer 1/64-block position used as the map key, so two samples that floor into the same
     * 1/64 cube replace each other.
     */
    private record SampleKey(int x, int y, int z) {}

    /**
     * One 16×16-block column of point samples, with x and z being point coordinates shifted right
     * by 10. minY and maxY grow as points are added and are not narrowed on removal, and revision
     * counts changes to this chunk alone.
     */
    static final class PointChunk {
        final int x, z;
        final Map<SampleKey, PointSample> points = new HashMap<>();
        long revision;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        PointChunk(int x, int z) { this.x = x; this.z = z; }
        Iterable<PointSample> samples() { return points.values(); }
    }

    public enum WaypointType {
        NOTE("+", 0xFF78DFFF), HOME("H", 0xFF70E5AF), DANGER("!", 0xFFFF7864),
        RESOURCE("$", 0xFFFFD36F), CAVE("V", 0xFFBB9AFF), LOOT("L", 0xFFFFAB66),
        DEATH("×", 0xFFFF7864);

        public final String symbol;  public final int color;
        WaypointType(String symbol, int color) { this.symbol = symbol; this.color = color; }
        /**
         * Translation key built from the lower-cased constant name, e.g. DEATH gives
         * map.lidarvision.waypoint_type.death.
         */
        public String key() { return "map.lidarvision.waypoint_type." + name().toLowerCase(Locale.ROOT); }
    }

    public record Waypoint(int x, int z, String name, int color, double worldY, WaypointType type) {
        public Waypoint(int x, int z, String name, int color) {
            // Defaults to height 64 and the NOTE type.
            this(x, z, name, color, 64, WaypointType.NOTE);
        }

        public Waypoint {
            // Null or blank names become the default and longer names keep their first 32
            // characters; the height check throws for NaN, infinity or magnitudes above
            // 30,000,000.
            name = name == null || name.isBlank() ? "Waypoint" : name.substring(0, Math.min(32, name.length()));
            color |= 0xFF000000;
            if (!Double.isFinite(worldY) || Math.abs(worldY) > 30_000_000) throw new IllegalArgumentException("Invalid waypoint height");
            Objects.requireNonNull(type);
        }

        public double worldX() { return x / (double)RESOLUTION; }
        public double worldZ() { return z / (double)RESOLUTION; }
    }

    /**
     * Fine (span 1) and legacy (span 4) cell layers; each value is a 256-slot array for a
     * 16×16-cell area, indexed (z & 15) * 16 + (x & 15).
     */
    private final Long2ObjectOpenHashMap<Cell[]> chunks = new Long2ObjectOpenHashMap<>(), legacyChunks = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<PointChunk> pointChunks = new Long2ObjectOpenHashMap<>();
    /**
     * pointCount counts distinct point keys; size counts occupied cells across both layers.
     */
    private int pointCount, size;
    private long revision;
    private final List<Waypoint> waypoints = new ArrayList<>();
    /**
     * Source of the last observed death, where empty means none is tracked. deathWaypoint is
     * compared by identity, so it has to be the same instance that is stored in waypoints.
     */
    private String deathSource = "";
    private Waypoint deathWaypoint;

    /** Death marker source and its index in the waypoint list, or -1 if there is none. */
    public record DeathState(String source, int waypointIndex) {}

    public DeathState deathState() {
        // The index is found by identity first, then by equals.
        return new DeathState(deathSource, deathWaypoint == null ? -1 : waypointIndex(deathWaypoint));
    }

    public Waypoint deathWaypoint() { return deathWaypoint; }
    public boolean isDeathWaypoint(Waypoint waypoint) { return waypoint == deathWaypoint; }

    public void restoreDeathState(DeathState state) {
        // Accepts only an index inside the current list or −1, a source of up to 128 characters,
        // and an empty source only with no waypoint, so the waypoint list has to be restored
        // before this call.
        if (state.waypointIndex() < -1 || state.waypointIndex() >= waypoints.size() || state.source().length() > 128
                || (state.source().isEmpty() && state.waypointIndex() != -1)) {
            throw new IllegalArgumentException("Invalid death waypoint state");
        }
        deathSource = state.source();
        // Takes the list's own instance so the identity checks in isDeathWaypoint and
        // removeWaypoint match it.
        deathWaypoint = state.waypointIndex() < 0 ? null : waypoints.get(state.waypointIndex());
        revision++;
    }

    /** Replaces the previous death marker with a waypoint at the death position. */
    public void observeDeath(String source, double x, double y, double z, String name, boolean newDeath) {
        // A repeat report from the current source is ignored unless newDeath is set; otherwise the
        // old marker is removed before a DEATH waypoint at the floored grid position and given
        // height is appended.
        if (!newDeath && source.equals(deathSource)) return;
        if (deathWaypoint != null) removeWaypoint(deathWaypoint);
        deathSource = Objects.requireNonNull(source);
        deathWaypoint = new Waypoint((int)Math.floor(x * RESOLUTION), (int)Math.floor(z * RESOLUTION),
                name, WaypointType.DEATH.color, y, WaypointType.DEATH);
        waypoints.add(deathWaypoint);
        revision++;
    }

    /** Records an observed column at grid resolution, overwriting any previous sample there. */
    public void record(int x, int z, ScanPointType type, int color) { record(x, z, type, color, 1); }

    public void recordSample(double worldX, double worldZ, ScanPointType type, int color) {
        // Floors, so world −0.1 maps to cell −1 rather than 0.
        record((int)Math.floor(worldX * RESOLUTION), (int)Math.floor(worldZ * RESOLUTION), type, color);
    }

    /** Records a point sample keyed by its 1/64-block position. */
    public void recordPoint(double x, double y, double z, ScanPointType type, int color) {
        recordPoint(new PointSample(x, y, z, type, color));
    }

    public void recordPoint(PointSample point) {
        // Arithmetic shift floors, so gx −1 gives chunk −1, gx 1023 chunk 0 and gx 1024 chunk 1.
        int gx = pointCoordinate(point.x()), gy = pointCoordinate(point.y()), gz = pointCoordinate(point.z());
        int cx = gx >> 10, cz = gz >> 10;
        PointChunk chunk = pointChunks.computeIfAbsent(chunkKey(cx, cz), key -> new PointChunk(cx, cz));
        SampleKey key = new SampleKey(gx, gy, gz);
        PointSample old = chunk.points.get(key);
        // An identical sample leaves counts and revisions untouched; a different sample at the
        // same key replaces it without changing pointCount.
        if (point.equals(old)) return;
        if (old == null) pointCount++;
        chunk.points.put(key, point);
        // Bounds only widen, so the chunk's Y range always covers every sample it holds, which the
        // picking code uses to cull it.
        chunk.minY = Math.min(chunk.minY, point.y()); chunk.maxY = Math.max(chunk.maxY, point.y());
        chunk.revision++; revision++;
    }

    private static int gridCoordinate(double coordinate) { return coordinate(coordinate, RESOLUTION); }
    private static int pointCoordinate(double coordinate) { return coordinate(coordinate, POINT_RESOLUTION); }
    private static int coordinate(double coordinate, int resolution) {
        // Floors before the range check, so −0.5 at resolution 4 gives −2; values that are not
        // finite or lie outside int range throw instead of wrapping.
        double grid = Math.floor(coordinate * resolution);
        if (!Double.isFinite(grid) || grid < Integer.MIN_VALUE || grid > Integer.MAX_VALUE) throw new IllegalArgumentException("Invalid observed coordinate");
        return (int)grid;
    }

    /** Removes the sample at the exact 1/64-block position if it has the given type. */
    public void removePoint(double x, double y, double z, ScanPointType type) {
        // Never creates a chunk; a chunk emptied here stays in the map with its old Y bounds.
        int gx = pointCoordinate(x), gy = pointCoordinate(y), gz = pointCoordinate(z);
        PointChunk chunk = pointChunks.get(chunkKey(gx >> 10, gz >> 10));
        if (chunk == null) return;
        SampleKey key = new SampleKey(gx, gy, gz);
        PointSample old = chunk.points.get(key);
        // A sample of another type at the same key is left in place.
        if (old == null || old.type() != type) return;
        chunk.points.remove(key); pointCount--; chunk.revision++; revision++;
    }

    public void removeSample(double x, double z, ScanPointType type) {
        int gx = gridCoordinate(x), gz = gridCoordinate(z);
        // Only the fine layer is searched, so legacy cells are not removed here.
        Cell[] cells = chunks.get(chunkKey(gx >> 4, gz >> 4));
        if (cells == null) return;
        int index = (gz & 15) * 16 + (gx & 15);
        if (cells[index] == null || cells[index].type() != type) return;
        cells[index] = null; size--; revision++;
    }

    /** Visits the point chunks without copying the whole map. */
    void forEachPointChunk(Consumer<PointChunk> visitor) { pointChunks.values().forEach(visitor); }
    public int pointCount() { return pointCount; }

    /** Copies all point samples into a new list. */
    public List<PointSample> pointSnapshot() {
        // Sized to pointCount up front; the order follows hash map iteration.
        List<PointSample> result = new ArrayList<>(pointCount);
        pointChunks.values().forEach(chunk -> result.addAll(chunk.points.values()));
        return result;
    }

    /** Records a full-block sample in the legacy layer. */
    public void recordLegacyBlock(int x, int z, ScanPointType type, int color) {
        // Block coordinates are scaled to grid units with overflow checks, so a block coordinate
        // beyond about ±536 million throws ArithmeticException.
        record(Math.multiplyExact(x, RESOLUTION), Math.multiplyExact(z, RESOLUTION), type, color, RESOLUTION);
    }

    /**
     * Routes by the cell's span, so a Cell from snapshot() goes back into the layer it came from.
     */
    public void record(Cell cell) { record(cell.x(), cell.z(), cell.type(), cell.color(), cell.span()); }

    private void record(int x, int z, ScanPointType type, int color, int span) {
        Objects.requireNonNull(type);
        // Only spans 1 and 4 are accepted, and legacy cells must sit on multiples of 4 (also for
        // negatives, since −4 & 3 is 0), so each legacy array only fills the 16 slots whose local
        // x and z are multiples of 4.
        if (span != 1 && span != RESOLUTION) throw new IllegalArgumentException("Invalid sample span");
        if (span == RESOLUTION && ((x & (RESOLUTION - 1)) != 0 || (z & (RESOLUTION - 1)) != 0)) throw new IllegalArgumentException("Unaligned legacy sample");
        color |= 0xFF000000;
        Long2ObjectOpenHashMap<Cell[]> layer = span == 1 ? chunks : legacyChunks;
        long key = chunkKey(x >> 4, z >> 4);
        Cell[] cells = layer.get(key);
        if (cells == null) { cells = new Cell[256]; layer.put(key, cells); }
        int index = (z & 15) * 16 + (x & 15);
        Cell old = cells[index];
        // Rewriting the same type and color returns early without bumping revision; span needs no
        // check because the layer already fixes it.
        if (old != null && old.type() == type && old.color() == color) return;
        if (old == null) size++;
        cells[index] = new Cell(x, z, type, color, span);
        revision++;
    }

    public Cell get(int x, int z) { return get(x, z, 1); }
    /**
     * Any span other than 1 reads the legacy layer, which holds cells only at multiples of 4, so
     * get(5, 5, 4) returns null even when the cell at (4, 4) covers that spot.
     */
    public Cell get(int x, int z, int span) {
        Cell[] cells = (span == 1 ? chunks : legacyChunks).get(chunkKey(x >> 4, z >> 4));
        return cells == null ? null : cells[(z & 15) * 16 + (x & 15)];
    }

    public void forEachVisible(int minX, int minZ, int maxX, int maxZ, Consumer<Cell> visitor) {
        // A legacy cell can start up to 3 cells before the window and still overlap it, so the
        // search is widened and then filtered: with minX 10, a cell at x 8 covers 8–11 and passes
        // because 8 + 4 > 10. Legacy cells are visited before fine cells.
        visit(legacyChunks, minX - (RESOLUTION - 1), minZ - (RESOLUTION - 1), maxX, maxZ, cell -> {
            if (cell.x() + cell.span() > minX && cell.z() + cell.span() > minZ) visitor.accept(cell);
        });
        visit(chunks, minX, minZ, maxX, maxZ, visitor);
    }

    private static void visit(Long2ObjectOpenHashMap<Cell[]> layer, int minX, int minZ, int maxX, int maxZ, Consumer<Cell> visitor) {
        if (minX > maxX || minZ > maxZ || layer.isEmpty()) return;
        // Area is counted in 16-cell chunks with long math so a huge window cannot overflow int.
        long area = ((long)(maxX >> 4) - (minX >> 4) + 1) * ((long)(maxZ >> 4) - (minZ >> 4) + 1);
        if (area > layer.size()) {
            // Fewer stored chunks than chunks in the area: scan the stored ones instead.
            for (var entry : layer.long2ObjectEntrySet()) {
                // Unpacks chunkKey: the high 32 bits are cx and the low 32 bits, cast to int, are
                // cz.
                int cx = (int)(entry.getLongKey() >> 32), cz = (int)entry.getLongKey();
                if (cx >= (minX >> 4) && cx <= (maxX >> 4) && cz >= (minZ >> 4) && cz <= (maxZ >> 4))
                    visitChunk(entry.getValue(), cx, cz, minX, minZ, maxX, maxZ, visitor);
            }
            return;
        }
        // Otherwise walks the window's chunk range row by row with one hash lookup per chunk.
        for (int cz = minZ >> 4; cz <= (maxZ >> 4); cz++)
            for (int cx = minX >> 4; cx <= (maxX >> 4); cx++) {
                Cell[] cells = layer.get(chunkKey(cx, cz));
                if (cells != null) visitChunk(cells, cx, cz, minX, minZ, maxX, maxZ, visitor);
            }
    }

    private static void visitChunk(Cell[] cells, int cx, int cz, int minX, int minZ, int maxX, int maxZ, Consumer<Cell> visitor) {
        // Clamps the window to this chunk and converts it to local 0–15 indexes; e.g. minX 20 in
        // chunk 1 (cells 16–31) starts at local 4.
        int firstX = Math.max(minX, cx << 4) & 15, lastX = Math.min(maxX, (cx << 4) + 15) & 15;
        int firstZ = Math.max(minZ, cz << 4) & 15, lastZ = Math.min(maxZ, (cz << 4) + 15) & 15;
        for (int z = firstZ; z <= lastZ; z++)
            for (int x = firstX; x <= lastX; x++) {
                Cell cell = cells[z * 16 + x];
                if (cell != null) visitor.accept(cell);
            }
    }

    public List<Cell> snapshot() {
        // Legacy cells first, then fine cells, the same order forEachVisible uses.
        List<Cell> result = new ArrayList<>(size);
        appendSnapshot(legacyChunks, result);
        appendSnapshot(chunks, result);
        return result;
    }
    private static void appendSnapshot(Long2ObjectOpenHashMap<Cell[]> layer, List<Cell> result) {
        for (var cells : layer.values()) for (Cell cell : cells) if (cell != null) result.add(cell);
    }
    public int size() { return size; }
    public long revision() { return revision; }

    /** Returns an immutable copy of the waypoints. */
    public List<Waypoint> waypoints() { return List.copyOf(waypoints); }

    public void addWaypoint(double worldX, double worldZ, String name, int color) {
        // Creates a NOTE waypoint at height 64 at the floored grid position.
        addWaypoint(new Waypoint((int)Math.floor(worldX * RESOLUTION), (int)Math.floor(worldZ * RESOLUTION), name, color));
    }
    public void addWaypoint(Waypoint waypoint) {
        waypoints.add(Objects.requireNonNull(waypoint)); revision++;
    }
    private int waypointIndex(Waypoint waypoint) {
        // Identity is tried first so that, among equal records, the exact instance the caller
        // holds is found; equals is the fallback for an equal copy.
        for (int i = 0; i < waypoints.size(); i++) if (waypoints.get(i) == waypoint) return i;
        return waypoints.indexOf(waypoint);
    }
    /** Deletes the exact waypoint selected in the immutable copy returned by {@link #waypoints()}. */
    public boolean removeWaypoint(Waypoint waypoint) {
        int index = waypointIndex(waypoint);
        if (index < 0) return false;
        Waypoint removed = waypoints.remove(index);
        // Clears the marker reference but keeps deathSource, so a repeat report from that source
        // is still ignored.
        if (removed == deathWaypoint) deathWaypoint = null;
        revision++; return true;
    }
    public boolean replaceWaypoint(Waypoint original, Waypoint replacement) {
        int index = waypointIndex(original);
        if (index < 0) return false;
        // If the replaced entry was the death marker, the replacement becomes the tracked marker.
        if (waypoints.set(index, Objects.requireNonNull(replacement)) == deathWaypoint) deathWaypoint = replacement;
        revision++; return true;
    }

    /** Deletes the nearest waypoint within maxDistance of the given position. */
    public boolean removeNearestWaypoint(double worldX, double worldZ, double maxDistance) {
        // Starts at the squared limit, and <= both includes a waypoint exactly maxDistance away
        // and lets a later one at equal distance win; e.g. maxDistance 2 removes a waypoint at dx
        // 2, dz 0.
        int nearest = -1; double best = maxDistance * maxDistance;
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint waypoint = waypoints.get(i);
            double dx = waypoint.worldX() - worldX, dz = waypoint.worldZ() - worldZ;
            double distance = dx * dx + dz * dz;
            if (distance <= best) { best = distance; nearest = i; }
        }
        if (nearest < 0) return false;
        // Passes the list's own instance, so removal clears the death marker if this entry was it.
        return removeWaypoint(waypoints.get(nearest));
    }

    public void copyWaypointsFrom(LidarMapData other) {
        // Only a tracked death in other displaces this map's marker; the adopted reference is
        // other's instance, which addAll below brings into this list if other holds it.
        if (!other.deathSource.isEmpty()) {
            if (deathWaypoint != null) removeWaypoint(deathWaypoint);
            deathSource = other.deathSource; deathWaypoint = other.deathWaypoint; revision++;
        }
        waypoints.addAll(other.waypoints);
        if (!other.waypoints.isEmpty()) revision++;
    }

    /**
     * Packs x into the high 32 bits and z, masked as unsigned, into the low 32 so a negative z
     * cannot spill into x; chunkKey(−1, 2) is 0xFFFFFFFF00000002.
     */
    private static long chunkKey(int x, int z) { return ((long)x << 32) | (z & 0xFFFF_FFFFL); }
}
