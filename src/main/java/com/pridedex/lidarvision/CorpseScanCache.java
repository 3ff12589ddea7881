package com.pridedex.lidarvision;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Small cache of corpse scan results, keyed by entity UUID.
 *
 * <p>An entry is dropped once its entity moves, dies or is removed. At most {@link #MAX_ENTRIES}
 * entries are kept; the oldest insertion is evicted first.</p>
 */
public final class CorpseScanCache {
    private static final int MAX_ENTRIES = 8;
    /**
     * With access order off, reads do not refresh an entry, so eviction is first-in, not
     * least-recently-used.
     */
    private static final Map<UUID, Object[]> CACHE = new LinkedHashMap<>(16, 0.75f, false);

    private CorpseScanCache() {}

    public static Object get(LivingEntity entity) {
        if (entity == null) {
            return null;
        }
        if (entity.isRemoved() || !entity.isAlive()) {
            CACHE.remove(entity.getUUID());
            return null;
        }
        Object[] entry = CACHE.get(entity.getUUID());
        if (entry == null) {
            return null;
        }
        // Entry layout: [0] is the wireframe, [1] is the entity position at put time.
        Vec3 pos = (Vec3) entry[1];
        Vec3 current = entity.position();
        // Exact comparison: any movement, however small, invalidates the entry.
        if (pos.x != current.x || pos.y != current.y || pos.z != current.z) {
            CACHE.remove(entity.getUUID());
            return null;
        }
        return entry[0];
    }

    public static void put(LivingEntity entity, Object wireframe) {
        if (entity == null || wireframe == null || entity.isRemoved() || !entity.isAlive()) {
            return;
        }
        // Re-putting an existing key keeps its original place in the eviction order.
        CACHE.put(entity.getUUID(), new Object[] { wireframe, entity.position() });
        // Drops the earliest-inserted keys until MAX_ENTRIES remain.
        while (CACHE.size() > MAX_ENTRIES) {
            Iterator<UUID> oldest = CACHE.keySet().iterator();
            oldest.next();
            oldest.remove();
        }
    }

    public static void clear() {
        CACHE.clear();
    }

    static int size() {
        return CACHE.size();
    }
}
