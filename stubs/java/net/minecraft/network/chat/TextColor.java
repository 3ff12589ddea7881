// Stand-in for Minecraft's net.minecraft.network.chat.TextColor; see README.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        // Keeps no colour name; the game's legacy colours also carry their format's name.
        return format.getColor() == null ? null : fromRgb(format.getColor());
    }

    public int getValue() {
        return value;
    }
}
