// The stand-in host's start: loads the mods as NeoForge does, runs a short single-player game, prints it; see README.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Start {
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    /** Registries whose entries others' suppliers read (blocks for block items and block entity types) go first. */
    private static final List<ResourceKey<?>> FIRST = List.of(Registries.SOUND_EVENT, Registries.BLOCK,
            Registries.ENTITY_TYPE, Registries.ITEM);

    /** What the loading did; tests and the summary read it. */
    public final Map<String, List<Object>> constructed = new LinkedHashMap<>();
    public final List<String> skipped = new ArrayList<>();
    public final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    public List<KeyMapping> modKeys = List.of();
    public final List<ShaderInstance> shaders = new ArrayList<>();

    public static void main(String[] args) {
        Host host = Host.get();
        // Two seconds of the game: a tick, then a frame, as the game's loop runs them.
        for (int i = 0; i < 40; i++) {
            host.tick(1);
            host.frame();
        }
        host.printSummary();
        host.stop();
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
            // The mods.toml's grandparent is taken as a class path directory and walked for class
            // files, so only unpacked class folders are read, unlike NeoForge, which also loads
            // mods from jars.
            Path root = Path.of(url.toURI()).getParent().getParent();
            Map<String, List<String>> entries = findModClasses(root);
            for (String modId : modIds(toml)) {
                IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                modBuses.put(modId, bus);
                ModContainer container = new ModContainer();
                List<String> classes = entries.getOrDefault(modId, List.of());
                if (classes.isEmpty())
                    skipped.add(modId + ": no @Mod class compiled");
                // The entry point for both sides first, then the one for this side only.
                classes.sort(Comparator.comparing(Start::sideOnly));
                for (String name : classes)
                    construct(name, side, bus, container);
            }
        }
    }

    private static boolean sideOnly(String name) {
        try {
            return Class.forName(name, false, Start.class.getClassLoader()).getAnnotation(Mod.class).dist().length < 2;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    private void construct(String name, Dist side, IEventBus bus, ModContainer container) {
        try {
            Class<?> type = Class.forName(name, false, Start.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (!List.of(mod.dist()).contains(side))
                return;
            // Only the first public constructor is used, and only IEventBus, ModContainer and Dist
            // parameters can be filled; any other type throws IllegalStateException, which the
            // catches below do not take, so it ends load.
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
        } catch (InvocationTargetException e) {
            skipped.add(name + ": its constructor failed: " + e.getCause());
        } catch (ReflectiveOperationException | LinkageError e) {
            skipped.add(name + ": " + e);
        }
    }

    /**
     * Posts the common mod-bus events in NeoForge's order: one RegisterEvent per registry, then attributes,
     * spawn placements, payload handlers and one creative-tab event per tab.
     */
    public void postCommonSetup() {
        BuiltInRegistries.bootstrap();
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.sort((a, b) -> Integer.compare(rank(a), rank(b)));
        registries.add(NeoForgeRegistries.ATTACHMENT_TYPES);
        for (Registry<?> registry : registries)
            post(() -> new RegisterEvent(registry.key(), registry));
        post(EntityAttributeCreationEvent::new);
        post(RegisterSpawnPlacementsEvent::new);
        post(RegisterPayloadHandlersEvent::new);
        for (Holder.Reference<CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.holders().toList())
            tab.value().getDisplayItems().addAll(post(() -> new BuildCreativeModeTabContentsEvent(tab.key())).entries());
    }

    /**
     * Posts the client mod-bus events after the vanilla shaders load: key mappings, layer definitions,
     * renderers, item colours (NeoForge adds its spawn eggs' own), then shaders, whose callbacks get the loaded
     * instances.
     */
    public void postClientSetup(Minecraft mc) {
        mc.gameRenderer.reloadShaders(mc.getResourceManager());
        int vanillaKeys = mc.options.keyMappings.length;
        post(() -> new RegisterKeyMappingsEvent(mc.options));
        modKeys = List.of(mc.options.keyMappings).subList(vanillaKeys, mc.options.keyMappings.length);
        post(() -> new EntityRenderersEvent.RegisterLayerDefinitions(mc.getEntityModels().layers));
        post(() -> new EntityRenderersEvent.RegisterRenderers(mc.getEntityRenderDispatcher().providers,
                mc.getBlockEntityRenderDispatcher().providers));
        RegisterColorHandlersEvent.Item colors = post(() -> new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof DeferredSpawnEggItem egg)
                colors.register((stack, tint) -> egg.getColor(tint), egg);
        }
        List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> list = new ArrayList<>();
        post(() -> new RegisterShadersEvent(mc.getResourceManager(), list));
        for (Map.Entry<ShaderInstance, Consumer<ShaderInstance>> entry : list) {
            entry.getValue().accept(entry.getKey());
            shaders.add(entry.getKey());
        }
    }

    /** Lines for the summary: the mods' key mappings and shaders. */
    public List<String> clientSummary() {
        List<String> lines = new ArrayList<>();
        lines.add("key mappings (" + modKeys.size() + "): " + String.join(", ", modKeys.stream().map(KeyMapping::getName).toList()));
        lines.add("shaders (" + shaders.size() + "): " + String.join(", ", shaders.stream()
                .map(s -> s.getName() + (s.isLinked() ? " linked" : " NOT linked")).toList()));
        return lines;
    }

    private static int rank(Registry<?> registry) {
        int i = FIRST.indexOf(registry.key());
        return i < 0 ? FIRST.size() : i;
    }

    /** Posts one event to every mod bus, as NeoForge does for mod-bus events; a failing listener is reported. */
    public <E extends Event & IModBusEvent> E post(Supplier<E> factory) {
        E event = factory.get();
        modBuses.forEach((modId, bus) -> {
            try {
                bus.post(event);
            } catch (RuntimeException | LinkageError e) {
                skipped.add(modId + ": " + event.getClass().getSimpleName() + " listener failed: " + e);
            }
        });
        return event;
    }

    static List<String> modIds(String toml) {
        List<String> ids = new ArrayList<>();
        // Mod ids are matched line by line in the text before the first dependencies table, rather
        // than by parsing the TOML as NeoForge does.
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
