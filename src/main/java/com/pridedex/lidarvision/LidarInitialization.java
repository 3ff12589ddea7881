/*
 * Runs a timed boot panel for the equipped scanner tier. tick is called once per client tick. It
 * resets on death, spectator mode, a missing world or a connection change, and waits two ticks for
 * an equipment change to settle. When a new scanner item settles, it starts a 44-tick sequence
 * with sounds; age advances only while the game is unpaused and no screen is open. render combines
 * age with the partial tick to fade the panel in and out and to type out translated lines in the
 * terminal font, wrapped to the panel width. The static fields tier, age, observed, candidate and
 * SOUNDS are shared between the two methods.
 */
package com.pridedex.lidarvision;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Tier-specific SONARIS boot sequence shown after a matching LiDAR is equipped. */
final class LidarInitialization {
    private static final Style TERMINAL_FONT = Style.EMPTY
            .withFont(ResourceLocation.withDefaultNamespace("uniform"));
    /**
     * These four arrays are indexed by the tier returned from tier(ItemStack), 0 to 3.
     */
    private static final String[] SYSTEMS = {"STANDARD", "STALKER", "ECHO", "SEER"};
    private static final int[] INK = {0x65E5F5, 0xCC9AFF, 0x4DC2D8, 0xFF6379};
    private static final int[] FRAME = {0x2D8594, 0x77529B, 0x24697C, 0x8C3046};
    private static final int[] BACKGROUND = {0x031318, 0x10091B, 0x03101B, 0x19060C};
    /**
     * Sounds started during the current sequence, kept so cancel can stop them.
     */
    private static final ArrayList<SimpleSoundInstance> SOUNDS = new ArrayList<>();

    /**
     * The last seen connection; a different instance means a new server session.
     */
    private static ClientPacketListener connection;
    /**
     * observed is the last item that settled; candidate is the item being debounced. Both are null
     * when no scanner is equipped.
     */
    private static Item observed;
    private static Item candidate;
    /**
     * Counts ticks during which candidate stayed the same, capped at 2.
     */
    private static int stableTicks;
    /**
     * In both tier and age, -1 means no sequence is running.
     */
    private static int tier = -1;
    private static int age = -1;

    private LidarInitialization() {}

    /**
     * Returns tier 0 to 3 for the four scanner items, checked in order, or -1 for anything else.
     */
    static int tier(ItemStack stack) {
        if (stack.is(LidarVision.LIDAR_SCANNER.get())) return 0;
        if (stack.is(LidarVision.LIDAR_SCANNER_IMPROVED.get())) return 1;
        if (stack.is(LidarVision.LIDAR_SCANNER_ADVANCED.get())) return 2;
        if (stack.is(LidarVision.LIDAR_SCANNER_VISION.get())) return 3;
        return -1;
    }

    static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null || !mc.player.isAlive() || mc.player.isSpectator()) {
            cancel(mc);
            candidate = null;
            observed = null;
            stableTicks = 0;
            connection = null;
            return;
        }
        // Unlike the branch above, this continues, so a scanner already equipped when joining
        // boots after two ticks.
        if (connection != mc.getConnection()) {
            cancel(mc);
            candidate = null;
            observed = null;
            stableTicks = 0;
            connection = mc.getConnection();
        }

        ItemStack stack = LidarEquipmentSlot.equipped(mc.player);
        int currentTier = tier(stack);
        // A non-scanner maps to null, so unequipping and then re-equipping the same item counts as
        // a change.
        Item current = currentTier < 0 ? null : stack.getItem();
        // A tier change stops the running sequence and its sounds.
        if (tier != currentTier) cancel(mc);
        if (current != candidate) {
            candidate = current;
            stableTicks = 0;
        }
        if (stableTicks < 2) stableTicks++;
        // Equipping on tick n sets stableTicks to 1, and tick n + 1 raises it to 2 and boots. The
        // observed check stops the boot from replaying while the same item stays equipped.
        // Unequipping settles observed to null without booting.
        if (stableTicks == 2 && observed != candidate) {
            observed = candidate;
            if (currentTier >= 0) {
                tier = currentTier;
                age = 0;
                play(mc, LidarSounds.BOOT_CLICK, 0.13F);
            }
        }
        // On the boot tick age goes from 0 to 1 at once, unless paused. Open screens and pausing
        // freeze the sequence.
        if (age < 0 || mc.isPaused() || mc.screen != null) return;
        age++;
        // The diagnostic sound plays at ages 8 and 20 and the ready sound at 32; the sequence ends
        // at 44.
        if (age == 8 || age == 20) play(mc, LidarSounds.BOOT_DIAGNOSTIC, 0.06F);
        if (age == 32) play(mc, LidarSounds.BOOT_READY, 0.13F);
        if (age >= 44) age = -1;
    }

    private static void play(Minecraft mc, SoundEvent event, float volume) {
        // When this setting is off, nothing plays and nothing is tracked.
        if (!LidarMapSettings.INSTANCE.initializationSounds) return;
        // The arguments are pitch 1.0 and the given volume.
        SimpleSoundInstance sound = SimpleSoundInstance.forUI(event, 1.0F, volume);
        SOUNDS.add(sound);
        mc.getSoundManager().play(sound);
    }

    private static void cancel(Minecraft mc) {
        for (SimpleSoundInstance sound : SOUNDS) mc.getSoundManager().stop(sound);
        SOUNDS.clear();
        tier = -1;
        age = -1;
    }

    static boolean active() { return tier >= 0 && age >= 0; }

    static void render(GuiGraphics g) {
        if (!active()) return;
        Minecraft mc = Minecraft.getInstance();
        // Hidden once the equipped tier no longer matches; tick cancels on its next run.
        if (!LidarVisionClient.hasEquippedLidar(mc)
                || tier(LidarEquipmentSlot.equipped(mc.player)) != tier) return;
        String[] lines = lines(tier);
        float t = age + mc.getTimer().getGameTimeDeltaPartialTick(false);
        // Fades in over the first 3 ticks and out over the 7 before 44. For example, t = 1.5 gives
        // 0.5 and t = 40 gives 4/7, about 0.57.
        float alpha = Mth.clamp(t / 3F, 0F, 1F) * Mth.clamp((44F - t) / 7F, 0F, 1F);
        if (alpha < 0.02F) return;

        // Half the width left after margins, clamped to 100..250; a GUI width of 480 gives 222.
        int panelWidth = Math.min(250, Math.max(100, (g.guiWidth() - 36) / 2));
        // Text shrinks above GUI scale 2; at scale 4 this is 0.5.
        float scale = (float) Math.min(1.0, 2.0 / mc.getWindow().getGuiScale());
        // Wrap width is in unscaled font units, so a 222 panel at scale 0.5 gives 404.
        int wrapWidth = Mth.floor((panelWidth - 20) / scale);
        int lineHeight = Math.max(8, Mth.ceil(mc.font.lineHeight * scale) + 3);
        int bodyLines = 0;
        // Measures the fully revealed text, so the panel height stays fixed during the reveal.
        for (String line : lines) bodyLines += wrap(line.replace('|', ' '), wrapWidth).size();
        // 39 units cover the header, plus one row per wrapped body line and one more for the
        // waiting line.
        int panelHeight = 39 + (bodyLines + 1) * lineHeight;
        boolean mapOnLeft = LidarMapSettings.INSTANCE.hudVisible
                && LidarMapSettings.INSTANCE.position == LidarMapSettings.Position.TOP_LEFT;
        // The panel moves to the right edge when the map occupies the top-left.
        int left = mapOnLeft ? g.guiWidth() - panelWidth - 12 : 12, top = 30;
        // Keeps 68 units clear at the bottom, but never places the top above 4.
        if (top + panelHeight > g.guiHeight() - 68) top = Math.max(4, g.guiHeight() - panelHeight - 68);
        int ink = argb(INK[tier], alpha), frame = argb(FRAME[tier], alpha * 0.9F);
        g.fill(left + 2, top + 3, left + panelWidth + 2, top + panelHeight + 3, argb(0x000000, alpha * 0.30F));
        g.fill(left, top, left + panelWidth, top + panelHeight, argb(BACKGROUND[tier], alpha * 0.88F));
        g.fill(left, top, left + panelWidth, top + 1, frame);
        g.fill(left, top + panelHeight - 1, left + panelWidth, top + panelHeight, frame);
        g.fill(left, top, left + 1, top + panelHeight, frame);
        g.fill(left + panelWidth - 1, top, left + panelWidth, top + panelHeight, frame);
        g.fill(left, top, left + 18, top + 2, ink);

        draw(g, Component.translatable("hud.lidarvision.boot.name." + (tier + 1)).getString(),
                left + 10, top + 7, scale, ink);
        draw(g, "LIDAR SYSTEM // " + SYSTEMS[tier], left + 10, top + 17, scale, argb(INK[tier], alpha * 0.65F));
        g.fill(left + 10, top + 27, left + panelWidth - 10, top + 28, frame);
        int y = top + 33;
        for (int i = 0; i < lines.length; i++) {
            float reveal = Mth.clamp((t - 3F - i * 5) / 5F, 0F, 1F);
            if (reveal <= 0F) break;
            // Text after the first '|' is a suffix, shown only once the body is fully revealed.
            String[] parts = lines[i].split("\\|", 2);
            String body = parts[0];
            String visible = body.substring(0, Math.min(body.length(), (int) (body.length() * reveal)));
            if (reveal >= 1F && parts.length == 2) visible += " " + parts[1];
            // The cursor blinks in 3-tick phases while the line is still typing.
            if (reveal < 1F && ((int) t / 3) % 2 == 0) visible += "_";
            int row = 0;
            for (String wrapped : wrap(visible, wrapWidth)) draw(g, wrapped, left + 10, y + row++ * lineHeight, scale, ink);
            // Advances by the final wrapped height, so rows do not shift while partial text wraps
            // differently.
            y += wrap(lines[i].replace('|', ' '), wrapWidth).size() * lineHeight;
        }
        // From t = 32, the ready-sound age, the waiting line is shown below all body rows, with a
        // cursor blinking in 4-tick phases.
        if (t >= 32F) {
            draw(g, "WAITING FOR ECHO..." + (((int) t / 4) % 2 == 0 ? "_" : ""),
                    left + 10, top + 33 + bodyLines * lineHeight, scale, ink);
        }
    }


    /**
     * Greedily shrinks each piece until it fits, backs up to the last space beyond index 1, then
     * strips the leading spaces from the rest. A single character wider than the limit stays on
     * its own line.
     */
    private static List<String> wrap(String value, int wrapWidth) {
        ArrayList<String> lines = new ArrayList<>();
        Font font = Minecraft.getInstance().font;
        while (font.width(text(value)) > wrapWidth && value.length() > 1) {
            int end = value.length() - 1;
            while (end > 1 && font.width(text(value.substring(0, end))) > wrapWidth) end--;
            int space = value.lastIndexOf(' ', end);
            if (space > 1) end = space;
            lines.add(value.substring(0, end));
            value = value.substring(end).stripLeading();
        }
        lines.add(value);
        return lines;
    }

    private static String[] lines(int tier) {
        // Tier 0 has four lines and the others five, read from keys
        // hud.lidarvision.boot.<tier+1>.<i>.
        int count = tier == 0 ? 4 : 5;
        String[] out = new String[count];
        for (int i = 0; i < count; i++) {
            out[i] = Component.translatable("hud.lidarvision.boot." + (tier + 1) + "." + i).getString();
        }
        return out;
    }

    private static Component text(String value) {
        return Component.literal(value).setStyle(TERMINAL_FONT);
    }

    private static void draw(GuiGraphics g, String value, int x, int y, float scale, int color) {
        g.pose().pushPose();
        // Raised by 10 in z, and scaled around the text origin, not the screen origin.
        g.pose().translate(x, y, 10.0F);
        g.pose().scale(scale, scale, 1);
        g.drawString(Minecraft.getInstance().font, text(value), 0, 0, color, false);
        g.pose().popPose();
    }

    private static int argb(int rgb, float alpha) {
        // Alpha fills the top byte, clamped to 0..255; 0.5 gives 127, so 0x65E5F5 becomes
        // 0x7F65E5F5.
        return Mth.clamp((int) (alpha * 255F), 0, 255) << 24 | rgb & 0xFFFFFF;
    }
}
