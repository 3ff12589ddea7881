/*
 * A map that keeps entries in order of last put or confirmation and also indexes each value by its
 * 16-block x/z column, so values near a point can be found without scanning all of them. put,
 * remove, removeOldest, confirm, clear and removal through the entry iterator each keep the
 * ordered map and the column buckets in step, and bump a revision counter. nearby reads buckets
 * lazily, while nearbySnapshot keeps a list until the revision or bounds change. A value's x and z
 * must not change while stored, because unindex recomputes its column to find its bucket.
 */
package com.pridedex.lidarvision;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.ToDoubleFunction;

final class LidarObservationStore<K, V> extends AbstractMap<K, V> {
    private final LinkedHashMap<K, V> values = new LinkedHashMap<>();
    private final Long2ObjectOpenHashMap<Set<V>> columns = new Long2ObjectOpenHashMap<>();
    private final ToDoubleFunction<V> x, z;
    /**
     * Bumped on every change; snapshotRevision starts at -1 so the first snapshot call builds.
     */
    private long revision;
    private long snapshotRevision = -1;
    private int snapshotMinX, snapshotMaxX, snapshotMinZ, snapshotMaxZ;
    private final ArrayList<V> renderSnapshot = new ArrayList<>();

    long revision() {
        return revision;
    }

    LidarObservationStore(ToDoubleFunction<V> x, ToDoubleFunction<V> z) {
        this.x = x;
        this.z = z;
    }

    private static long key(int x, int z) {
        // x fills the high 32 bits and z the low; the mask stops a negative z from overwriting x,
        // e.g. x=1, z=-1 gives 0x00000001_FFFFFFFF.
        return ((long) x << 32) | ((long) z & 0xffff_ffffL);
    }

    private long column(V value) {
        // The arithmetic shift floors negatives too: -1 maps to column -1, 15 to 0, 16 to 1.
        return key((int) Math.floor(x.applyAsDouble(value)) >> 4,
                (int) Math.floor(z.applyAsDouble(value)) >> 4);
    }

    private void unindex(V value) {
        long key = column(value);
        var bucket = columns.get(key);
        // Empty buckets are removed so columns holds only occupied columns.
        if (bucket != null && bucket.remove(value) && bucket.isEmpty()) columns.remove(key);
    }

    @Override
    public V put(K key, V value) {
        revision++;
        // Removing first moves the key to the newest position; putting over an existing key would
        // keep its old place.
        V old = values.remove(key);
        values.put(key, value);
        // Unindexing before indexing keeps a value re-put under the same key in its bucket.
        if (old != null) unindex(old);
        columns.computeIfAbsent(column(value), ignored -> new HashSet<>()).add(value);
        return old;
    }

    @Override
    public V get(Object key) {
        return values.get(key);
    }

    void confirm(K key) {
        V value = values.remove(key);
        // An unknown key changes nothing, not even the revision.
        if (value == null) return;
        values.put(key, value);
        revision++;
    }

    /**
     * The first entry in order is the one least recently put or confirmed.
     */
    V removeOldest() {
        Iterator<Map.Entry<K, V>> iterator = values.entrySet().iterator();
        if (!iterator.hasNext()) return null;
        V value = iterator.next().getValue();
        iterator.remove();
        unindex(value);
        revision++;
        return value;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public void clear() {
        values.clear();
        columns.clear();
        renderSnapshot.clear();
        revision++;
    }

    @Override
    public V remove(Object key) {
        V old = values.remove(key);
        if (old != null) {
            unindex(old);
            revision++;
        }
        return old;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // Backed by the live map; entries are immutable copies, so values cannot change without
        // the index seeing it.
        return new AbstractSet<>() {
            @Override
            public int size() {
                return values.size();
            }

            @Override
            public void clear() {
                LidarObservationStore.this.clear();
            }

            @Override
            public Iterator<Entry<K, V>> iterator() {
                Iterator<Entry<K, V>> iterator = values.entrySet().iterator();
                return new Iterator<>() {
                    // Kept so remove can unindex the value of the last returned entry.
                    private V last;

                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    @Override
                    public Entry<K, V> next() {
                        Entry<K, V> entry = iterator.next();
                        last = entry.getValue();
                        return new SimpleImmutableEntry<>(entry);
                    }

                    @Override
                    public void remove() {
                        iterator.remove();
                        unindex(last);
                        revision++;
                    }
                };
            }
        };
    }

    /**
     * Covers every column overlapping the square of the given radius, scanning x within each z
     * row; buckets are read when reached, not when called.
     */
    Iterable<V> nearby(double worldX, double worldZ, double radius) {
        int minX = (int) Math.floor(worldX - radius) >> 4, maxX = (int) Math.floor(worldX + radius) >> 4;
        int minZ = (int) Math.floor(worldZ - radius) >> 4, maxZ = (int) Math.floor(worldZ + radius) >> 4;
        return () -> new Iterator<>() {
            private int cx = minX, cz = minZ;
            private Iterator<V> bucket = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                // Skips missing or empty columns; the cursor moves before the bucket is used, so
                // each column is visited once.
                while (!bucket.hasNext() && cz <= maxZ) {
                    Collection<V> points = columns.get(key(cx, cz));
                    if (++cx > maxX) {
                        cx = minX;
                        cz++;
                    }
                    if (points != null) bucket = points.iterator();
                }
                return bucket.hasNext();
            }

            @Override
            public V next() {
                if (!hasNext()) throw new NoSuchElementException();
                return bucket.next();
            }
        };
    }

    /**
     * The returned list is the store's own buffer, cleared and refilled in place on the next
     * rebuild.
     */
    List<V> nearbySnapshot(double worldX, double worldZ, double radius) {
        int minX = (int) Math.floor(worldX - radius) >> 4, maxX = (int) Math.floor(worldX + radius) >> 4;
        int minZ = (int) Math.floor(worldZ - radius) >> 4, maxZ = (int) Math.floor(worldZ + radius) >> 4;
        if (snapshotRevision != revision || snapshotMinX != minX || snapshotMaxX != maxX
                || snapshotMinZ != minZ || snapshotMaxZ != maxZ) {
            // The bounds prevent stale geometry after movement and the revision
            // catches confirmation/removal churn.
            renderSnapshot.clear();
            for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++) {
                var bucket = columns.get(key(x, z));
                if (bucket != null) renderSnapshot.addAll(bucket);
            }
            snapshotRevision = revision;
            snapshotMinX = minX;
            snapshotMaxX = maxX;
            snapshotMinZ = minZ;
            snapshotMaxZ = maxZ;
        }
        return renderSnapshot;
    }
}
