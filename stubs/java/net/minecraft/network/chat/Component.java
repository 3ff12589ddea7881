// Stand-in for Minecraft's net.minecraft.network.chat.Component; see README.
package net.minecraft.network.chat;

public interface Component {
    Style getStyle();

    // The plain text, with translation keys resolved through Language and the siblings appended.
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
