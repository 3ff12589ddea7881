// Stand-in for Minecraft's net.minecraft.util.FormattedCharSink; see README.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
