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
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
                    return out == bytes ? null : out;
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

    /** Applies every mixin now, loading each target, so a missed target fails at the start rather than later. */
    public static void audit() {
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
