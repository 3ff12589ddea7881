// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence; see README.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
