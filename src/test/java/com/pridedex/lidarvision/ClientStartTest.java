/*
 * Checks that the client registers the mod's key mappings in a fixed order and that one frame
 * renders differently when the scanner toggle is pressed once and then again.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** Issue 7: the client starts with the mod's key mappings and draws frames with the scanner off and on. */
class ClientStartTest extends WorldTest {
    @Test
    void clientStartsWithTheSixKeyMappings() {
        // Only mappings in the mod's own category are kept, in the order they sit in the options
        // array.
        List<KeyMapping> lidarKeys = Arrays.stream(host.mc.options.keyMappings)
                .filter(key -> key.getCategory().equals("key.categories.lidarvision")).toList();
        // List equality also checks order, so registering the same six keys in a different order
        // fails.
        assertEquals(List.of(LidarVisionClient.TOGGLE_KEY, LidarVisionClient.MAP_KEY, LidarVisionClient.SCAN_KEY,
                LidarVisionClient.FOCUS_KEY, LidarVisionClient.INVENTORY_KEY, LidarStatusHud.MODE_KEY), lidarKeys);
    }

    @Test
    void frameShowsTheWorldWithTheScannerOffAndTheLidarViewWithItOn() {
        player().setGameMode(GameType.CREATIVE);
        press(LidarVisionClient.TOGGLE_KEY);
        host.frame();
        Camera camera = host.mc.gameRenderer.getMainCamera();
        // With the view after this press, the camera sits at the local player's eye, with no
        // blackout and no point data.
        assertEquals(local().getEyePosition(), camera.getPosition());
        assertEquals(0, ScannerTest.blackOuts());
        assertFalse(LidarPointRenderer.INSTANCE.hasData());

        // The second press flips the toggle back, and the next frame then draws one blackout and
        // has point data.
        press(LidarVisionClient.TOGGLE_KEY);
        host.frame();
        assertEquals(1, ScannerTest.blackOuts());
        assertTrue(LidarPointRenderer.INSTANCE.hasData());
    }
}
