// Stand-in for Minecraft's net.minecraft.client.gui.Font; see README.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

// A fixed-width font: every character is 6 px wide, lines are 9 px high.
public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    // The text of a sequence, for measuring and for the draw records.
    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    static FormattedCharSequence sequence(String text, Style style) {
        return sink -> {
            for (int i = 0, n = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)), n++)
                if (!sink.accept(n, style, text.codePointAt(i))) return false;
            return true;
        };
    }

    // The longest prefix that fits in maxWidth.
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.codePointCount(0, text.length()) <= chars ? text
                : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    // Wraps at spaces (or cuts long words) so each line fits in maxWidth; line breaks are kept.
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int chars = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > chars) {
                int cut = rest.lastIndexOf(' ', chars);
                if (cut <= 0) cut = chars;
                lines.add(sequence(rest.substring(0, cut), text.getStyle()));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(sequence(rest, text.getStyle()));
        }
        return lines;
    }
}
