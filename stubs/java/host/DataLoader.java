// The stand-in host's data loading: the tags, recipes and biome modifiers under data/ on the class path; see README.
package host;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;

public final class DataLoader {
    private static final List<String> FOLDERS = List.of("recipe", "neoforge/biome_modifier");
    /** Files by id (namespace:path without extension) per data folder (tags/<registry> or one of FOLDERS). */
    private final Map<String, Map<ResourceLocation, JsonObject>> folders = new LinkedHashMap<>();
    public final List<String> problems = new ArrayList<>();
    final Map<String, Integer> tagsBound = new LinkedHashMap<>();
    /** What the biome modifiers add to the biomes' spawn lists. */
    public final List<Spawner> spawners = new ArrayList<>();

    public record Spawner(EntityType<?> type, int weight, int minCount, int maxCount) {
    }

    /** Reads the tags, recipes and biome modifiers (data/<ns>/<folder>/**.json) under the class path's directories. */
    DataLoader() throws IOException, URISyntaxException {
        for (URL url : Collections.list(DataLoader.class.getClassLoader().getResources("data"))) {
            // Only class path directories are read: a data folder inside a jar (protocol jar) is
            // skipped, while the game also loads the data packed in mod jars.
            if (!url.getProtocol().equals("file"))
                continue;
            Path data = Path.of(url.toURI());
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
                    Path rel = data.relativize(file);
                    String ns = rel.getName(0).toString();
                    String rest = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                    String folder = rest.startsWith("tags/") ? tagFolder(rest)
                            : FOLDERS.stream().filter(f -> rest.startsWith(f + "/")).findFirst().orElse(null);
                    if (folder == null)
                        continue;
                    try (Reader reader = Files.newBufferedReader(file)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        String path = rest.substring(folder.length() + 1, rest.length() - ".json".length());
                        // A file with the same id in a later directory replaces the earlier one,
                        // and a tag's replace field is never read; the game merges tag files of
                        // one id across packs unless replace is set.
                        folders.computeIfAbsent(folder, k -> new LinkedHashMap<>())
                                .put(ResourceLocation.fromNamespaceAndPath(ns, path), json);
                    }
                }
            }
        }
    }

    /** "tags/worldgen/structure/x/y.json" -> "tags/worldgen/structure" when such a registry exists. */
    private static String tagFolder(String rest) {
        String best = null;
        for (ResourceLocation id : BuiltInRegistries.REGISTRY.keySet()) {
            String folder = "tags/" + id.getPath();
            if (rest.startsWith(folder + "/") && (best == null || folder.length() > best.length()))
                best = folder;
        }
        return best != null ? best : rest.substring(0, rest.indexOf('/', 5));
    }

    /** The files of one data folder, e.g. "recipe". */
    Map<ResourceLocation, JsonObject> folder(String name) {
        return folders.getOrDefault(name, Map.of());
    }

    /**
     * Reads the spawners of the neoforge:add_spawns biome modifiers (one object or a list); each type must be
     * registered and have a spawn placement, or it is a problem and left out.
     */
    void addSpawns() {
        folder("neoforge/biome_modifier").forEach((id, json) -> {
            if (!json.get("type").getAsString().equals("neoforge:add_spawns"))
                return;
            JsonElement list = json.get("spawners");
            for (JsonElement element : list.isJsonArray() ? list.getAsJsonArray() : List.of(list)) {
                JsonObject spawner = element.getAsJsonObject();
                String name = spawner.get("type").getAsString();
                ResourceLocation typeId = ResourceLocation.parse(name);
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.containsKey(typeId)
                        ? BuiltInRegistries.ENTITY_TYPE.get(typeId) : null;
                if (type == null || SpawnPlacements.getPlacementType(type) == SpawnPlacementTypes.NO_RESTRICTIONS) {
                    problems.add("biome modifier " + id + ": " + name + (type == null ? " is not registered" : " has no spawn placement"));
                    continue;
                }
                spawners.add(new Spawner(type, spawner.get("weight").getAsInt(), spawner.get("minCount").getAsInt(),
                        spawner.get("maxCount").getAsInt()));
            }
        });
    }

    /** Binds every tag file to its registry; a missing required entry drops that tag, as the game does. */
    void bindTags() {
        folders.forEach((folder, files) -> {
            if (!folder.startsWith("tags/"))
                return;
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(ResourceLocation.withDefaultNamespace(folder.substring(5)));
            if (registry == null) {
                problems.add("no registry for " + folder + " (" + files.size() + " tags)");
                return;
            }
            bind(registry, files);
        });
    }

    private <T> void bind(Registry<T> registry, Map<ResourceLocation, JsonObject> files) {
        for (ResourceLocation id : files.keySet()) {
            Set<T> values = new LinkedHashSet<>();
            if (resolve(registry, files, id, values, new LinkedHashSet<>())) {
                registry.bindTag(TagKey.create(registry.key(), id), values);
                tagsBound.merge(registry.key().location().getPath(), 1, Integer::sum);
            }
        }
    }

    private <T> boolean resolve(Registry<T> registry, Map<ResourceLocation, JsonObject> files, ResourceLocation id,
            Set<T> out, Set<ResourceLocation> visiting) {
        if (!visiting.add(id)) {
            problems.add("tag cycle at #" + id);
            return false;
        }
        JsonObject json = files.get(id);
        if (json == null) {
            // A tag not in the data: whatever the registry already holds (vanilla tags bound in code).
            for (Holder<T> holder : registry.getTagOrEmpty(TagKey.create(registry.key(), id)))
                out.add(holder.value());
            // This returns true whatever the registry holds, so a required reference to a tag that
            // neither the data nor code defines still succeeds; the game fails the referring tag
            // instead.
            return true;
        }
        for (JsonElement element : json.getAsJsonArray("values")) {
            boolean required = !element.isJsonObject() || !element.getAsJsonObject().has("required")
                    || element.getAsJsonObject().get("required").getAsBoolean();
            String entry = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
            boolean found;
            if (entry.startsWith("#")) {
                found = resolve(registry, files, ResourceLocation.parse(entry.substring(1)), out, visiting);
            } else {
                T value = registry.get(ResourceLocation.parse(entry));
                found = value != null;
                if (found)
                    out.add(value);
            }
            if (!found && required) {
                problems.add("tag #" + id + " in " + registry.key().location() + ": missing " + entry);
                return false;
            }
        }
        visiting.remove(id);
        return true;
    }
}
