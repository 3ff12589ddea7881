// Stand-in for Minecraft's net.minecraft.locale.Language; see README.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.network.chat.Component;

// The en_us strings of every assets/<ns>/lang/en_us.json on the class path.
public class Language {
    private static Language instance;
    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public boolean has(String key) {
        return strings.containsKey(key);
    }

    // The translation, or the key itself when there is none.
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    // Fills %s and %1$s with the arguments (components by their text); %% is a percent sign.
    public String format(String key, Object[] args) {
        String pattern = getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            int index;
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
                continue;
            } else if (j > i + 1 && pattern.startsWith("$s", j)) {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                i = j + 1;
            } else if (pattern.charAt(i + 1) == 's') {
                index = next++;
                i++;
            } else {
                out.append(c);
                continue;
            }
            // An index past the arguments gives an empty string here; the game's translatable text
            // throws a format error for it and shows the pattern unformatted.
            Object arg = index < args.length ? args[index] : "";
            out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
        }
        return out.toString();
    }

    private static Map<String, String> load() {
        Map<String, String> strings = new HashMap<>();
        try {
            // Reads every namespace's en_us.json under each assets root, and later files override
            // earlier keys; the game's default language reads only the minecraft namespace's file.
            for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                for (String file : langFiles(root)) {
                    try (InputStream in = URI.create(root + "/" + file).toURL().openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return strings;
    }

    // Paths like "assets/<ns>/lang/en_us.json" relative to the root's parent, found in a folder or a jar.
    private static List<String> langFiles(URL assets) throws IOException {
        List<String> files = new ArrayList<>();
        if (assets.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) assets.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json"))
                        .forEach(n -> files.add(n.substring("assets/".length())));
            }
        } else {
            try (Stream<Path> dirs = Files.list(Path.of(assets.toURI()))) {
                dirs.map(d -> d.resolve("lang/en_us.json")).filter(Files::isRegularFile)
                        .forEach(f -> files.add(f.getParent().getParent().getFileName() + "/lang/en_us.json"));
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return files;
    }
}
