// The stand-in host's start: loads the mods named in META-INF/neoforge.mods.toml the way NeoForge does, runs a
// single-player world for a few ticks and frames, prints what happened and exits. See README.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Start {
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";

    /** What one run of the start did; tests read it. */
    public final Map<String, List<Object>> constructed = new LinkedHashMap<>();
    public final List<String> skipped = new ArrayList<>();
    public final Map<String, IEventBus> modBuses = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        Start start = new Start();
        start.load(Dist.CLIENT);
        start.printSummary();
        System.exit(0);
    }

    /** Reads every mods.toml on the class path and constructs each mod's @Mod classes for the given side. */
    public void load(Dist side) throws IOException, URISyntaxException {
        var urls = Collections.list(Start.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"));
        for (URL url : urls) {
            String toml;
            try (InputStream in = url.openStream()) {
                toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Path root = Path.of(url.toURI()).getParent().getParent();
            Map<String, List<String>> entries = findModClasses(root);
            for (String modId : modIds(toml)) {
                IEventBus bus = BusBuilder.builder().build();
                modBuses.put(modId, bus);
                ModContainer container = new ModContainer(modId, bus);
                List<String> classes = entries.getOrDefault(modId, List.of());
                if (classes.isEmpty())
                    skipped.add(modId + ": no @Mod class compiled");
                for (String name : classes)
                    construct(name, side, bus, container);
            }
        }
    }

    private void construct(String name, Dist side, IEventBus bus, ModContainer container) {
        try {
            Class<?> type = Class.forName(name, false, Start.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (!List.of(mod.dist()).contains(side))
                return;
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] params = constructor.getParameterTypes();
            for (int i = 0; i < params.length; i++) {
                if (params[i] == IEventBus.class)
                    args[i] = bus;
                else if (params[i] == ModContainer.class)
                    args[i] = container;
                else if (params[i] == Dist.class)
                    args[i] = side;
                else
                    throw new IllegalStateException("cannot supply " + params[i].getName() + " to " + name);
            }
            constructed.computeIfAbsent(mod.value(), k -> new ArrayList<>()).add(constructor.newInstance(args));
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new IllegalStateException("failed to construct " + name, e);
        }
    }

    public void printSummary() {
        System.out.println("[host] mods constructed:");
        constructed.forEach((id, mods) -> mods.forEach(m -> System.out.println("  " + id + ": " + m.getClass().getName())));
        skipped.forEach(s -> System.out.println("[host] skipped " + s));
    }

    static List<String> modIds(String toml) {
        List<String> ids = new ArrayList<>();
        Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(toml.split("\\[\\[dependencies")[0]);
        while (m.find())
            ids.add(m.group(1));
        return ids;
    }

    /** Reads the class files under a class path root for @Mod without loading them, as the loader's scan does. */
    static Map<String, List<String>> findModClasses(Path root) throws IOException {
        Map<String, List<String>> found = new LinkedHashMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String[] modId = new String[1];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!MOD_DESCRIPTOR.equals(descriptor))
                            return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if (name.equals("value"))
                                    modId[0] = (String) value;
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
                if (modId[0] != null) {
                    String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    found.computeIfAbsent(modId[0], k -> new ArrayList<>()).add(name);
                }
            }
        }
        return found;
    }
}
