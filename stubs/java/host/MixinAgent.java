// The stand-in host's Java agent: applies the mixin configs that the mods.toml files on the class path name, with
// the real Mixin library, to every class as the JVM loads it. The start and the tests both run with it. See README.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** Mixins that failed to apply; the start refuses to run while this holds anything. */
    public static final List<Throwable> failures = new CopyOnWriteArrayList<>();
    public static final List<String> configs = new CopyOnWriteArrayList<>();
    private static final Pattern MIXIN_CONFIG = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static final List<String> SKIPPED = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.", "host.");

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            Matcher m = MIXIN_CONFIG.matcher(read(url));
            while (m.find()) {
                configs.add(m.group(1));
                Mixins.addConfiguration(m.group(1));
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (internalName == null || redefined != null)
                    return null;
                String name = internalName.replace('/', '.');
                if (SKIPPED.stream().anyMatch(name::startsWith))
                    return null;
                try {
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    if (out == bytes)
                        return null;
                    defineSynthetic(transformer, instrumentation, out);
                    return out;
                } catch (Throwable t) {
                    failures.add(t);
                    System.err.println("[host] mixin failed on " + name + ": " + t);
                    t.printStackTrace();
                    return null;
                } finally {
                    MixinService.loaded.add(name);
                }
            }
        });
    }

    /**
     * Mixin turns anonymous classes in a mixin into new classes beside the target, which no class path holds; the
     * game's loader asks Mixin for them, so the agent writes the ones the changed class names into a jar that the
     * system class loader also searches.
     */
    private static void defineSynthetic(IMixinTransformer transformer, Instrumentation instrumentation, byte[] out) throws IOException {
        Set<String> names = new HashSet<>();
        new ClassReader(out).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9) {
        }, new Remapper() {
            @Override
            public String map(String internalName) {
                names.add(internalName);
                return internalName;
            }
        }), 0);
        Path jar = null;
        JarOutputStream stream = null;
        for (String internalName : names) {
            String className = internalName.replace('/', '.');
            if (ClassLoader.getSystemClassLoader().getResource(internalName + ".class") != null)
                continue;
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), className);
            if (generated == null)
                continue;
            if (stream == null) {
                jar = Files.createTempFile("mixin-synthetic", ".jar");
                jar.toFile().deleteOnExit();
                stream = new JarOutputStream(Files.newOutputStream(jar));
            }
            stream.putNextEntry(new JarEntry(internalName + ".class"));
            stream.write(generated);
            stream.closeEntry();
        }
        if (stream != null) {
            stream.close();
            instrumentation.appendToSystemClassLoaderSearch(new JarFile(jar.toFile()));
        }
    }

    /** Applies every mixin now, loading each target, so a missed target fails at the start rather than later. */
    public static void audit() {
        if (configs.isEmpty())
            throw new IllegalStateException("no mixin config was applied: start the JVM with -javaagent:<the agent jar>");
        MixinEnvironment.getCurrentEnvironment().audit();
        if (!failures.isEmpty())
            throw new IllegalStateException("mixins failed to apply: " + failures, failures.getFirst());
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
