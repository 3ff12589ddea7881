package com.pridedex.lidarvision;

import com.mojang.logging.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;

/**
 * Keeps one LidarMapData per dimension for the open world and player. Each dimension is a gzip
 * file in the directory given to open; without a directory the maps live in memory only.
 */
final class LidarMapStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int MAGIC = 0x4C4D4150; // "LMAP"
    private static final int VERSION = 1;
    /** Changed maps are written every 30 seconds, and all of them on close. */
    private static final int SAVE_INTERVAL_TICKS = 600;

    private static final class Entry {
        LidarMapData data;
        long savedRevision;
        // Set when the file could neither be read nor moved aside; it is then never written over.
        boolean locked;
    }

    private final Map<String, Entry> dimensions = new HashMap<>();
    private Path directory;
    private boolean open;
    private boolean storageError;
    private String currentDimension;
    private LidarMapData current;
    private int ticks;

    /** Saves and closes whatever was open; a null directory keeps the new maps in memory only. */
    void open(Path directory) {
        close();
        this.directory = directory;
        open = true;
        storageError = false;
    }

    /**
     * Turns the memory-only maps into stored ones: each is merged into what the directory already
     * holds for its dimension, newer cells and points winning, and saved at once.
     */
    void bindPersistentDirectory(Path directory) {
        if (!open || this.directory != null) {
            String dimension = currentDimension;
            open(directory);
            if (dimension != null) selectDimension(dimension);
            return;
        }
        this.directory = directory;
        for (Map.Entry<String, Entry> item : dimensions.entrySet()) {
            Entry entry = item.getValue();
            LidarMapData memory = entry.data;
            Entry stored = load(item.getKey());
            entry.locked = stored.locked;
            if (!stored.locked) {
                memory.snapshot().forEach(stored.data::record);
                memory.pointSnapshot().forEach(stored.data::recordPoint);
                stored.data.copyWaypointsFrom(memory);
                entry.data = stored.data;
                entry.savedRevision = stored.savedRevision;
            }
            if (current == memory) current = entry.data;
        }
        saveAll();
    }

    void selectDimension(String dimension) {
        if (!open) return;
        currentDimension = dimension;
        current = dataForDimension(dimension);
    }

    LidarMapData currentData() {
        return current;
    }

    /** Loads or creates the map of any dimension, not only the one shown. */
    LidarMapData dataForDimension(String dimension) {
        return dimensions.computeIfAbsent(dimension, this::load).data;
    }

    void tick() {
        if (!open || directory == null || ++ticks < SAVE_INTERVAL_TICKS) return;
        ticks = 0;
        saveAll();
    }

    void close() {
        if (open) saveAll();
        dimensions.clear();
        directory = null;
        open = false;
        currentDimension = null;
        current = null;
        ticks = 0;
    }

    boolean hasStorageError() {
        return storageError;
    }

    boolean isMemoryOnly() {
        return open && directory == null;
    }

    /**
     * A stable, file-system safe name for any string: its readable part in lower case, cut to 48
     * characters, plus a hash of the whole, so "a:b" and "a_b" still differ.
     */
    static String fileKey(String raw) {
        String readable = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        String hash = UUID.nameUUIDFromBytes(raw.getBytes(StandardCharsets.UTF_8)).toString().substring(0, 8);
        return readable.substring(0, Math.min(48, readable.length())) + "-" + hash;
    }

    private Path file(String dimension) {
        return directory.resolve(fileKey(dimension) + ".dat");
    }

    /**
     * A missing file gives an empty map. An unreadable one sets the storage error and is moved
     * aside, or, if even that fails, locked so it is never written over.
     */
    private Entry load(String dimension) {
        Entry entry = new Entry();
        entry.data = new LidarMapData();
        if (directory == null || !Files.exists(file(dimension))) return entry;
        Path file = file(dimension);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(file))))) {
            entry.data = read(in);
            entry.savedRevision = entry.data.revision();
        } catch (IOException | RuntimeException error) {
            storageError = true;
            entry.data = new LidarMapData();
            Path aside = file.resolveSibling(file.getFileName() + ".corrupt-" + System.currentTimeMillis());
            LOGGER.error("Cannot read lidar map {}; keeping it as {}", file, aside, error);
            try {
                Files.move(file, aside);
            } catch (IOException moveError) {
                LOGGER.error("Cannot move unreadable lidar map {}", file, moveError);
                entry.locked = true;
            }
        }
        return entry;
    }

    private static LidarMapData read(DataInputStream in) throws IOException {
        if (in.readInt() != MAGIC || in.readInt() != VERSION) throw new IOException("Not a lidar map file");
        LidarMapData data = new LidarMapData();
        for (int i = in.readInt(); i > 0; i--)
            data.record(new LidarMapData.Cell(in.readInt(), in.readInt(), ScanPointType.valueOf(in.readUTF()),
                    in.readInt(), in.readByte()));
        for (int i = in.readInt(); i > 0; i--)
            data.recordPoint(new LidarMapData.PointSample(in.readDouble(), in.readDouble(), in.readDouble(),
                    ScanPointType.valueOf(in.readUTF()), in.readInt()));
        for (int i = in.readInt(); i > 0; i--)
            data.addWaypoint(new LidarMapData.Waypoint(in.readInt(), in.readInt(), in.readUTF(), in.readInt(),
                    in.readDouble(), LidarMapData.WaypointType.valueOf(in.readUTF())));
        // The death marker points into the waypoint list, so it comes after it.
        data.restoreDeathState(new LidarMapData.DeathState(in.readUTF(), in.readInt()));
        return data;
    }

    private void saveAll() {
        if (directory == null) return;
        dimensions.forEach((dimension, entry) -> {
            if (entry.locked || entry.data.revision() == entry.savedRevision) return;
            try {
                write(file(dimension), entry.data);
                entry.savedRevision = entry.data.revision();
            } catch (IOException | RuntimeException error) {
                storageError = true;
                LOGGER.error("Cannot save lidar map {}", file(dimension), error);
            }
        });
    }

    /** Writes a temporary file and moves it over the old one, so a crash never leaves half a map. */
    private static void write(Path file, LidarMapData data) throws IOException {
        Files.createDirectories(file.getParent());
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(temporary))))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            List<LidarMapData.Cell> cells = data.snapshot();
            out.writeInt(cells.size());
            for (LidarMapData.Cell cell : cells) {
                out.writeInt(cell.x());
                out.writeInt(cell.z());
                out.writeUTF(cell.type().name());
                out.writeInt(cell.color());
                out.writeByte(cell.span());
            }
            List<LidarMapData.PointSample> points = data.pointSnapshot();
            out.writeInt(points.size());
            for (LidarMapData.PointSample point : points) {
                out.writeDouble(point.x());
                out.writeDouble(point.y());
                out.writeDouble(point.z());
                out.writeUTF(point.type().name());
                out.writeInt(point.color());
            }
            List<LidarMapData.Waypoint> waypoints = data.waypoints();
            out.writeInt(waypoints.size());
            for (LidarMapData.Waypoint waypoint : waypoints) {
                out.writeInt(waypoint.x());
                out.writeInt(waypoint.z());
                out.writeUTF(waypoint.name());
                out.writeInt(waypoint.color());
                out.writeDouble(waypoint.worldY());
                out.writeUTF(waypoint.type().name());
            }
            LidarMapData.DeathState death = data.deathState();
            out.writeUTF(death.source());
            out.writeInt(death.waypointIndex());
        }
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
