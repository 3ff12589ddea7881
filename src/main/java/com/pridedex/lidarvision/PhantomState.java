package com.pridedex.lidarvision;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The phantom's memory for one world and player: whether it has appeared yet, the spawn timer and
 * where it stands. Kept as phantom.json in the map folder; without a folder it lives in memory
 * only.
 */
final class PhantomState {
    record Appearance(UUID id, String dimension, double x, double y, double z, float yaw) {}

    private static final String FILE = "phantom.json";

    boolean firstAppearance;
    /** Five minutes of play before the first appearance can be tried. */
    long remainingMs = 300_000L;
    final List<Appearance> appearances = new ArrayList<>();
    private final Path file;
    // Set when the file exists but cannot be read. The state then neither spawns nor saves, so the
    // file is kept as it is.
    private boolean unreadable;

    private PhantomState(Path file) {
        this.file = file;
    }

    static PhantomState open(Path directory) {
        PhantomState state = new PhantomState(directory == null ? null : directory.resolve(FILE));
        if (state.file == null || !Files.exists(state.file)) return state;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(state.file, StandardCharsets.UTF_8)).getAsJsonObject();
            state.firstAppearance = json.get("firstAppearance").getAsBoolean();
            state.remainingMs = Math.max(0L, json.get("remainingMs").getAsLong());
            for (JsonElement element : json.getAsJsonArray("appearances")) {
                JsonObject a = element.getAsJsonObject();
                state.appearances.add(new Appearance(UUID.fromString(a.get("id").getAsString()),
                        a.get("dimension").getAsString(), a.get("x").getAsDouble(), a.get("y").getAsDouble(),
                        a.get("z").getAsDouble(), a.get("yaw").getAsFloat()));
            }
        } catch (IOException | RuntimeException error) {
            LogUtils.getLogger().error("Cannot read phantom state {}; leaving it untouched", state.file, error);
            state.firstAppearance = false;
            state.appearances.clear();
            state.unreadable = true;
        }
        return state;
    }

    boolean canSpawn() {
        return !unreadable;
    }

    /** Writes a temporary file and moves it over the old one, so a crash never leaves half a file. */
    void save() {
        if (file == null || unreadable) return;
        JsonObject json = new JsonObject();
        json.addProperty("firstAppearance", firstAppearance);
        json.addProperty("remainingMs", remainingMs);
        JsonArray list = new JsonArray();
        for (Appearance appearance : appearances) {
            JsonObject a = new JsonObject();
            a.addProperty("id", appearance.id().toString());
            a.addProperty("dimension", appearance.dimension());
            a.addProperty("x", appearance.x());
            a.addProperty("y", appearance.y());
            a.addProperty("z", appearance.z());
            a.addProperty("yaw", appearance.yaw());
            list.add(a);
        }
        json.add("appearances", list);
        try {
            Files.createDirectories(file.getParent());
            Path temporary = file.resolveSibling(FILE + ".tmp");
            Files.writeString(temporary, json.toString(), StandardCharsets.UTF_8);
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException error) {
            LogUtils.getLogger().error("Cannot save phantom state {}", file, error);
        }
    }
}
