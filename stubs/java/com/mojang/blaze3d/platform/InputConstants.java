// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants; see README.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_R = GLFW.GLFW_KEY_R;
    // Keys and mouse buttons held now; the keyboard and mouse handlers keep it.
    private static final Set<Key> DOWN = new HashSet<>();

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public Component getDisplayName() {
            if (type == Type.MOUSE) return Component.literal("Button " + (value + 1));
            return Component.literal(keyName(value));
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }

    private static String keyName(int key) {
        return switch (key) {
            case GLFW.GLFW_KEY_SPACE -> "Space";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "Left Shift";
            case GLFW.GLFW_KEY_ESCAPE -> "Escape";
            case GLFW.GLFW_KEY_ENTER -> "Enter";
            case GLFW.GLFW_KEY_TAB -> "Tab";
            case -1 -> "Not bound";
            default -> key >= 32 && key < 127 ? String.valueOf((char) key) : "Key " + key;
        };
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public static boolean isKeyDown(long window, int key) {
        // The window argument is ignored and the answer comes from the set that setDown fills,
        // while the game asks GLFW for the key's live state.
        return DOWN.contains(Type.KEYSYM.getOrCreate(key));
    }

    // Called by KeyboardHandler and MouseHandler when a key or button goes down or up.
    public static void setDown(Key key, boolean down) {
        if (down) DOWN.add(key);
        else DOWN.remove(key);
    }
}
