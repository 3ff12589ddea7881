// Stand-in for Minecraft's net.minecraft.network.chat.Style; see README.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

// Colour, bold, italic and font; null means "inherit".
public record Style(TextColor color, Boolean bold, Boolean italic, ResourceLocation font) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public TextColor getColor() {
        return color;
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, font);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(TextColor.fromLegacyFormat(format));
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, italic, font);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic, font);
    }

    public Style withFont(ResourceLocation font) {
        return new Style(color, bold, italic, font);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> format.isColor() ? withColor(format) : this;
        };
    }
}
