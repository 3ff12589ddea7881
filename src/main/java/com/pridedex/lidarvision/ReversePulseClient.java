package com.pridedex.lidarvision;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Plays a reverse pulse once its delay has run out: the scan sound coming back, low and quiet, and
 * a system line above the hotbar.
 */
final class ReversePulseClient {
    private static int remaining;
    private static ClientLevel level;

    private ReversePulseClient() {
    }

    /** A newer pulse replaces one still waiting. */
    static void receive(int delay) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        remaining = Math.max(1, delay);
        level = mc.level;
    }

    /**
     * The countdown holds while paused. A level change or logout drops the pulse, and so does
     * taking off the lidar before it arrives.
     */
    static void tick(ClientTickEvent.Post event) {
        if (remaining <= 0) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level != level) {
            remaining = 0;
            level = null;
            return;
        }
        if (mc.isPaused() || --remaining > 0) return;
        level = null;
        if (!mc.player.isAlive() || !LidarEquipmentSlot.isLidar(LidarEquipmentSlot.equipped(mc.player))) return;
        mc.getSoundManager().play(SimpleSoundInstance.forUI(LidarSounds.SCAN, 0.5F, 0.5F));
        mc.gui.setOverlayMessage(Component.literal("[СИСТЕМА] Получен ответный импульс.")
                .withStyle(ChatFormatting.RED), false);
    }
}
