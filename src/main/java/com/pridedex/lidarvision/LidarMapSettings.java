/*
 * Holds one shared set of map and HUD options in public fields, which load fills from a properties
 * file and save writes back. load clamps numbers to their ranges and matches enum names and true
 * or false without regard to case. A hand-edited file therefore cannot push a value out of range.
 * save writes every field, so the whole file is replaced through a temporary copy.
 */
package com.pridedex.lidarvision;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.util.Mth;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Map and HUD settings, read by the renderers every frame. Kept as lidarvision-map.properties in
 * the game's config folder; a missing file or a bad value gives the default.
 */
public final class LidarMapSettings {
    /**
     * The single instance, fixed by the private constructor; the settings screen changes its
     * fields in place.
     */
    public static final LidarMapSettings INSTANCE = new LidarMapSettings();
    private static final String FILE = "lidarvision-map.properties";

    /** The HUD map's corner of the screen. */
    public enum Position { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    /** Colour sets for the map and HUD; each colour is full ARGB. */
    public enum Theme {
        SONAR(0xFF5AD9F1, 0xF0060D18, 0xE00C1B2A),
        AMBER(0xFFFFB547, 0xF0120C04, 0xE0241A0C),
        PHOSPHOR(0xFF6CF08A, 0xF0050F08, 0xE00B1F12),
        CRIMSON(0xFFFF5A5A, 0xF0140506, 0xE0280C0F);

        /**
         * The alpha sits in the top byte: accent is opaque, while background and panel are partly
         * translucent.
         */
        public final int accent, background, panel;

        Theme(int accent, int background, int panel) {
            this.accent = accent;
            this.background = background;
            this.panel = panel;
        }
    }

    public boolean hudVisible = true;
    /** Side of the HUD map in GUI pixels, 40 to 256. */
    public int hudSize = 112;
    /** GUI pixels per block on the HUD map, 0.5 to 24. */
    public double hudScale = 2.0;
    /** Percent, 10 to 100. */
    public int opacity = 90;
    public Position position = Position.TOP_RIGHT;
    public Theme theme = Theme.SONAR;
    public boolean compass = true;
    public boolean coordinates = true;
    public boolean grid = false;
    public boolean showFluids = true;
    public boolean showResources = true;
    public boolean showEntities = true;
    public boolean showStructures = true;
    public boolean initializationSounds = true;

    private LidarMapSettings() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE);
    }

    /** Values that are missing or cannot be parsed keep their current (default) value. */
    public void load() {
        Properties values = new Properties();
        // Without a file every field keeps its initial value; no file is created until save runs.
        if (!Files.exists(file())) return;
        try (Reader reader = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
            values.load(reader);
        } catch (IOException | IllegalArgumentException error) {
            LogUtils.getLogger().warn("Cannot read {}; using the default map settings", file(), error);
            return;
        }
        // Each field passes its own current value as the fallback, so a key absent from the file
        // leaves it untouched.
        hudVisible = flag(values, "hudVisible", hudVisible);
        // number returns a double, so the int fields are cast after clamping. hudSize 300 becomes
        // 256, and opacity 99.9 becomes 99.
        hudSize = (int) number(values, "hudSize", hudSize, 40, 256);
        hudScale = number(values, "hudScale", hudScale, 0.5, 24);
        opacity = (int) number(values, "opacity", opacity, 10, 100);
        position = choice(values, "position", position);
        theme = choice(values, "theme", theme);
        compass = flag(values, "compass", compass);
        coordinates = flag(values, "coordinates", coordinates);
        grid = flag(values, "grid", grid);
        showFluids = flag(values, "showFluids", showFluids);
        showResources = flag(values, "showResources", showResources);
        showEntities = flag(values, "showEntities", showEntities);
        showStructures = flag(values, "showStructures", showStructures);
        initializationSounds = flag(values, "initializationSounds", initializationSounds);
    }

    /** Written to a temporary file first; a failure is logged and the settings stay in use. */
    public void save() {
        Properties values = new Properties();
        values.setProperty("hudVisible", Boolean.toString(hudVisible));
        values.setProperty("hudSize", Integer.toString(hudSize));
        values.setProperty("hudScale", Double.toString(hudScale));
        values.setProperty("opacity", Integer.toString(opacity));
        values.setProperty("position", position.name());
        values.setProperty("theme", theme.name());
        values.setProperty("compass", Boolean.toString(compass));
        values.setProperty("coordinates", Boolean.toString(coordinates));
        values.setProperty("grid", Boolean.toString(grid));
        values.setProperty("showFluids", Boolean.toString(showFluids));
        values.setProperty("showResources", Boolean.toString(showResources));
        values.setProperty("showEntities", Boolean.toString(showEntities));
        values.setProperty("showStructures", Boolean.toString(showStructures));
        values.setProperty("initializationSounds", Boolean.toString(initializationSounds));
        // The temporary file sits beside the target so the final move stays on one file system,
        // which an atomic move needs.
        Path temporary = file().resolveSibling(FILE + ".tmp");
        try {
            // Creates the config directory if it is missing.
            Files.createDirectories(temporary.getParent());
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                values.store(writer, "LidarVision map settings");
            }
            // Where the file system cannot move atomically, Files.move throws
            // AtomicMoveNotSupportedException, an IOException, and the old file stays as it was.
            Files.move(temporary, file(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException error) {
            LogUtils.getLogger().warn("Cannot save {}", file(), error);
        }
    }

    private static boolean flag(Properties values, String key, boolean fallback) {
        // A missing key reads as the empty string, which matches neither word, so the fallback
        // wins. " TRUE " gives true, while "yes" keeps the fallback.
        String value = values.getProperty(key, "").trim();
        return value.equalsIgnoreCase("true") || (!value.equalsIgnoreCase("false") && fallback);
    }

    private static double number(Properties values, String key, double fallback, double min, double max) {
        try {
            // A missing key parses the empty string, which throws NumberFormatException and so
            // falls back. parseDouble itself ignores surrounding spaces.
            double value = Double.parseDouble(values.getProperty(key, ""));
            // NaN and the infinities, which parseDouble accepts as text, keep the fallback rather
            // than clamping to an end of the range.
            return Double.isFinite(value) ? Mth.clamp(value, min, max) : fallback;
        } catch (NumberFormatException error) {
            return fallback;
        }
    }

    private static <E extends Enum<E>> E choice(Properties values, String key, E fallback) {
        try {
            // getDeclaringClass gives the enum type even for a constant with a body. "top_left"
            // matches TOP_LEFT, but "top left" or an empty value makes valueOf throw, so the
            // fallback is kept.
            return Enum.valueOf(fallback.getDeclaringClass(), values.getProperty(key, "").trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException error) {
            return fallback;
        }
    }
}
