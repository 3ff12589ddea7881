/*
 * Holds a map from Key to Progress in one SavedData instance kept in the overworld's data storage,
 * so chests in every dimension share it and the dimension string in each key tells them apart.
 * Progress objects are created empty on first request and changed in place by callers, who then
 * mark the data dirty. save writes them as a "Chests" list, and load rebuilds them, bounding each
 * stored value.
 */
package com.pridedex.lidarvision;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists exact server reveal/partial progress for each chest–player pair. */
final class TactileChestState extends SavedData {
    private static final SavedData.Factory<TactileChestState> FACTORY =
            new SavedData.Factory<>(TactileChestState::new, TactileChestState::load);

    record Key(String dimension, long position, UUID chest, UUID player, String type) {
        /**
         * Keys built without a type default to "minecraft:chest".
         */
        Key(String dimension, long position, UUID chest, UUID player) {
            this(dimension, position, chest, player, "minecraft:chest");
        }
    }

    static final class Progress {
        /**
         * revealed holds one bit per slot 0-26; partial holds how many active ticks each slot has
         * received.
         */
        int revealed;
        final byte[] partial = new byte[27];
        boolean known(int slot) { return (revealed & (1 << slot)) != 0; }
    }

    private final Map<Key, Progress> entries = new HashMap<>();

    static TactileChestState get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, "lidarvision_tactile_chests");
    }

    /**
     * Equal keys always return the same Progress object, so edits made by a session persist in the
     * map.
     */
    Progress progress(Key key) { return entries.computeIfAbsent(key, ignored -> new Progress()); }

    static TactileChestState load(CompoundTag tag, HolderLookup.Provider registries) {
        TactileChestState result = new TactileChestState();
        ListTag list = tag.getList("Chests", Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag item = list.getCompound(index);
            // Entries without both UUIDs or with no dimension string are dropped.
            if (!item.hasUUID("Chest") || !item.hasUUID("Player") || item.getString("Dimension").isEmpty()) continue;
            Key key = new Key(item.getString("Dimension"), item.getLong("Position"), item.getUUID("Chest"),
                item.getUUID("Player"), item.contains("Type") ? item.getString("Type") : "minecraft:chest");
            Progress progress = new Progress();
            // Only the low 27 bits are kept, one per chest slot.
            progress.revealed = item.getInt("Revealed") & ((1 << 27) - 1);
            byte[] partial = item.getByteArray("Partial");
            // Clamping to 0..REVEAL_TICKS-1 (0..17) means a loaded slot still needs at least one
            // more active tick, and negative bytes become 0.
            for (int slot = 0; slot < Math.min(27, partial.length); slot++) progress.partial[slot] = (byte) Math.clamp(partial[slot], 0, TactileChestSearch.REVEAL_TICKS - 1);
            result.entries.put(key, progress);
        }
        return result;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        entries.forEach((key, progress) -> {
            // Untouched entries, with nothing revealed and no partial ticks, are not written.
            if (progress.revealed == 0 && Arrays.equals(progress.partial, new byte[27])) return;
            CompoundTag item = new CompoundTag();
            item.putString("Dimension", key.dimension());
            item.putLong("Position", key.position());
            item.putString("Type", key.type());
            item.putUUID("Chest", key.chest());
            item.putUUID("Player", key.player());
            item.putInt("Revealed", progress.revealed);
            item.putByteArray("Partial", progress.partial);
            list.add(item);
        });
        tag.put("Chests", list);
        return tag;
    }
}
