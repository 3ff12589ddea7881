// Stand-in for Minecraft's net.minecraft.client.KeyMapping; see README.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

// A named binding that counts clicks and knows whether it is held. Several mappings may share
// one key (as with NeoForge): a press reaches all of them.
public class KeyMapping {
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        setKey(type.getOrCreate(keyCode));
    }

    // What the keyboard/mouse handler does on a press.
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.setDown(down);
    }

    public static void releaseAll() {
        for (List<KeyMapping> list : MAP.values())
            for (KeyMapping mapping : list) mapping.release();
    }

    /**
     * Moves this mapping in MAP at once, whereas the game's setKey only stores the key and lookups
     * change after KeyMapping.resetMapping rebuilds the map.
     */
    public void setKey(InputConstants.Key key) {
        if (this.key != null) MAP.get(this.key).remove(this);
        this.key = key;
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
        isDown = false;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }
}
