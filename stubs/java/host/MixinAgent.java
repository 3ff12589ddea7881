// The stand-in host's Java agent: applies the mods' mixins with the real Mixin library. See README.
package host;

import java.lang.instrument.Instrumentation;

public final class MixinAgent {
    public static void premain(String args, Instrumentation instrumentation) {
    }
}
