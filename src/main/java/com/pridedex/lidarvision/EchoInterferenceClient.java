/*
 * Client mirror of jam state plus delayed reporting of echo hits. schedule stores one hit with the
 * sweep fraction at which it should fire. Each render frame sends the hit once the sweep gets
 * there, or drops it if the level, item or life changed or a jam started. receive applies the
 * server's interference messages, and tick advances the charge drain, resetting if the level, item
 * or life changes.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.network.PacketDistributor;

final class EchoInterferenceClient {
    /**
     * level and item pin the jam to where it started; elapsed, drainTicks and initialCharge feed
     * charge(); failure keeps the playing sound so reset can stop it.
     */
    private static boolean blocked; private static ClientLevel level; private static Item item; private static int elapsed, drainTicks; private static double initialCharge; private static SimpleSoundInstance failure;
    /**
     * Only one hit can wait at a time; a later schedule overwrites it.
     */
    private static LidarScanNetwork.EchoHit pending; private static ClientLevel pendingLevel; private static Item pendingItem; private static double hitFraction;
    private EchoInterferenceClient() {}
    static boolean blocked() { return blocked; }
    /**
     * Needs mc.player to be non-null, and records level and item so frame can check that neither
     * changed before sending.
     */
    static void schedule(Minecraft mc, LidarScanNetwork.EchoHit hit, double arrival) { pending = hit; pendingLevel = mc.level; pendingItem = LidarEquipmentSlot.equipped(mc.player).getItem(); hitFraction = arrival; }
    // Holds the pending hit until the visible sweep reaches it, then reports it to the server.
    static void frame(RenderFrameEvent.Pre ev) { if (pending == null) return; Minecraft mc = Minecraft.getInstance(); if (mc.level != pendingLevel || mc.player == null || !mc.player.isAlive() || blocked || !LidarEquipmentSlot.equipped(mc.player).is(pendingItem)) { pending = null; return; } if (!LidarScanSweep.active() || LidarScanSweep.progress() >= hitFraction) { var hit = pending; pending = null; if (mc.getConnection() != null && mc.getConnection().hasChannel(LidarScanNetwork.EchoHit.TYPE)) PacketDistributor.sendToServer(hit); } }
    /**
     * Charge falls linearly to zero over drainTicks, and pt smooths between ticks. For example,
     * initial 0.8, drainTicks 10, elapsed 5 and pt 0.5 give 0.8 × 0.45 = 0.36. The max(1, …)
     * guards against zero.
     */
    static double charge(float pt) { return initialCharge * Math.max(0.0, 1.0 - (elapsed + pt) / Math.max(1.0, drainTicks)); }
    // kind: 0 jam starts, 1 jam lifted with recovery, 2 jam cleared, 3 item swapped while jammed
    static void receive(int kind, int ticks) { Minecraft mc = Minecraft.getInstance(); if (mc.player == null || mc.level == null) { reset(mc); return; } if (kind == 3) { level = mc.level; item = LidarEquipmentSlot.equipped(mc.player).getItem(); if (!blocked) { blocked = true; initialCharge = 0; elapsed = drainTicks = 1; LidarScanSweep.cancel(mc); } return; }
        // Kind 0 is ignored while already blocked, so the sampled starting charge is not reset.
        // Kind 1 only acts if the jam is still held in the same level with the same item.
        if (kind == 0) { if (blocked) return; initialCharge = LidarStatusHud.charge(mc, 0); level = mc.level; item = LidarEquipmentSlot.equipped(mc.player).getItem(); elapsed = 0; drainTicks = ticks; blocked = true; FocusedScanSound.stopCurrent(mc); pending = null; LidarVisionClient.interruptScanSweep(); LidarScanSweep.cancel(mc); failure = SimpleSoundInstance.forUI(EchoEaterContent.FAILURE.get(), 1, 1); mc.getSoundManager().play(failure); } else if (kind == 1 && blocked && level == mc.level && LidarEquipmentSlot.equipped(mc.player).is(item)) { reset(mc); LidarScanSweep.recover(mc, ticks); } else if (kind == 2) { reset(mc); LidarScanSweep.cancel(mc); }
    }
    /**
     * The drain is frozen while the game is paused and never exceeds drainTicks.
     */
    static void tick(ClientTickEvent.Post ev) { if (!blocked) return; Minecraft mc = Minecraft.getInstance(); if (mc.player == null || mc.level != level || !mc.player.isAlive() || !LidarEquipmentSlot.equipped(mc.player).is(item)) { reset(mc); LidarScanSweep.cancel(mc); return; } if (!mc.isPaused()) elapsed = Math.min(drainTicks, elapsed + 1); }
    /**
     * Leaves pending, drainTicks and initialCharge untouched.
     */
    private static void reset(Minecraft mc) { blocked = false; level = null; item = null; elapsed = 0; if (failure != null) mc.getSoundManager().stop(failure); failure = null; }
}
