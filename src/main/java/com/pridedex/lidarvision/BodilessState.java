/*
 * Saves one spawn record in the overworld's data storage; get always resolves through the
 * overworld, so every dimension shares it. appeared stores the active UUID and its times. died
 * clears that UUID only when it matches and sets a 48000-tick respawn cooldown. canSpawn combines
 * both with a minimum day time, and firstNight and watchNight turn an appearance time into day
 * numbers.
 */
package com.pridedex.lidarvision;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved spawn cadence for the single active Bodiless, stored with the overworld. */
public final class BodilessState extends SavedData {
    private static final Factory<BodilessState> FACTORY =
            new Factory<>(BodilessState::new, BodilessState::load);

    UUID active;
    long firstAppearance = -1L;
    long cycleAppearance = -1L;
    long respawnAfter;

    static BodilessState get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(FACTORY, "lidarvision_bodiless");
    }

    boolean canSpawn(long dayTime, long gameTime) {
        // A day time of 72000 is three full 24000-tick days, so no spawn happens before the fourth
        // day.
        return active == null && dayTime >= 72_000L && gameTime >= respawnAfter;
    }

    void appeared(UUID id, long dayTime) {
        active = id;
        // firstAppearance is set only once and is never reset by died, while cycleAppearance
        // tracks the latest appearance.
        if (firstAppearance < 0L) firstAppearance = dayTime;
        cycleAppearance = dayTime;
        setDirty();
    }

    void died(UUID id, long gameTime) {
        if (!id.equals(active)) return;
        active = null;
        cycleAppearance = -1L;
        respawnAfter = gameTime + 48_000L;
        setDirty();
    }

    /** Day number of the appearance, counted from the next day when it came at or after dusk (time 13000). */
    static long firstNight(long appearance) {
        long day = Math.floorDiv(appearance, 24_000);
        long time = Math.floorMod(appearance, 24_000);
        // Example: appearance 85000 gives day 3 and time 13000, which is at or after dusk, so the
        // result is 4.
        return day + (time >= 13_000 ? 1 : 0);
    }

    static boolean watchNight(long appearance, long now) {
        // With appearance 85000, firstNight is 4, so this turns true once now reaches day 5, at
        // 120000. Times before the appearance, or a negative "none" value, give false.
        return appearance >= 0L && now >= appearance
                && Math.floorDiv(now, 24_000) >= firstNight(appearance) + 1;
    }

    static BodilessState load(CompoundTag tag, HolderLookup.Provider registries) {
        BodilessState state = new BodilessState();
        state.active = tag.hasUUID("Active") ? tag.getUUID("Active") : null;
        state.firstAppearance = tag.contains("FirstAppearance") ? tag.getLong("FirstAppearance") : -1L;
        state.cycleAppearance = tag.contains("CycleAppearance") ? tag.getLong("CycleAppearance") : -1L;
        // A missing RespawnAfter key reads as 0, which allows a spawn as soon as the other
        // conditions hold.
        state.respawnAfter = tag.getLong("RespawnAfter");
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // When active is null it is left out, and load reads the missing key back as null.
        if (active != null) tag.putUUID("Active", active);
        tag.putLong("FirstAppearance", firstAppearance);
        tag.putLong("CycleAppearance", cycleAppearance);
        tag.putLong("RespawnAfter", respawnAfter);
        return tag;
    }
}
