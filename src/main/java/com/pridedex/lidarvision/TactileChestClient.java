/*
 * Handles the client side of tactile chests: packets from TactileChestNetwork arrive at receive,
 * which keeps one View of covered, active and progress slot state for the open chest or shulker
 * menu. On the first packet of a session, receive also swaps each menu slot for a TactileChestSlot
 * that reads the covered bit. covered and renderCovered are queried for each slot while drawing,
 * and tick drops the View as soon as the player leaves that menu. All state sits in one static
 * field, so only one open container is tracked at a time.
 */
package com.pridedex.lidarvision;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class TactileChestClient {
    /**
     * Holds the current session, or null when no tactile container is open.
     */
    private static View view;

    private TactileChestClient() {}

    private static final class View {
        final AbstractContainerMenu menu;
        final UUID token;
        /**
         * Bit i of covered and of active refers to menu slot i; a long has 64 bits, enough for the
         * 54-slot maximum.
         */
        long covered;
        long active;
        /**
         * Records the game time when the last packet arrived, so progress can be extrapolated
         * between packets.
         */
        long receivedTick;
        byte[] progress;

        View(AbstractContainerMenu menu, TactileChestNetwork.State state) {
            this.menu = menu;
            this.token = state.session();
        }
    }

    static void receive(TactileChestNetwork.State packet) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        // Drops packets that do not fit the open menu. It must be a chest or shulker menu with the
        // same id, the slot count must equal rows×9 (or 27 for a shulker) and be 27 or 54, and
        // there must be one progress byte per slot.
        if (!(mc.player.containerMenu instanceof ChestMenu || mc.player.containerMenu instanceof ShulkerBoxMenu)
                || mc.player.containerMenu.containerId != packet.menuId()
                || packet.slots() != (mc.player.containerMenu instanceof ChestMenu chest ? chest.getRowCount() * 9 : 27)
                || (packet.slots() != 27 && packet.slots() != 54)
                || packet.progress().length != packet.slots()) {
            return;
        }

        var menu = mc.player.containerMenu;
        if (packet.initial()) {
            // An initial packet starts a new session, then falls through so the same packet also
            // fills in the state below.
            view = new View(menu, packet);
            var current = view;
            for (int i = 0; i < packet.slots(); i++) {
                int index = i;
                // Each lambda captures this View rather than the static field, so a replaced slot
                // keeps reading its own session; the second lambda ignores its argument.
                menu.slots.set(i, new TactileChestSlot(menu.slots.get(i),
                        () -> (current.covered >>> index & 1L) != 0L, stack -> {}));
            }
        }
        // A non-initial packet is ignored unless it matches the menu and session started by an
        // initial packet.
        if (view == null || view.menu != menu || !view.token.equals(packet.session())) {
            return;
        }

        long oldActive = view.active;
        view.covered = packet.covered();
        view.active = packet.active();
        view.progress = packet.progress();
        view.receivedTick = mc.level.getGameTime();

        // found and active are bitmasks. The pickup sound plays when any found bit is set, and the
        // second sound plays only when the session starts or a bit becomes active that was not
        // active before.
        if (packet.found() != 0L) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.ITEM_PICKUP, 1.15F, 0.12F));
        }
        if (packet.active() != 0L && (packet.initial() || (packet.active() & ~oldActive) != 0L)) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.WOOL_HIT, 0.85F + mc.level.random.nextFloat() * 0.12F, 0.18F));
        }
    }

    static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (view != null && (mc.level == null || mc.player == null || mc.player.containerMenu != view.menu)) {
            view = null;
        }
    }

    /**
     * The bounds check uses the length of the progress array, which receive has matched to the
     * slot count.
     */
    public static boolean covered(AbstractContainerMenu menu, Slot slot) {
        return view != null
                && view.menu == menu
                && slot != null
                && slot.index >= 0
                && slot.index < view.progress.length
                && (view.covered >>> slot.index & 1L) != 0L;
    }

    public static boolean renderCovered(GuiGraphics graphics, AbstractContainerMenu menu, Slot slot) {
        if (!covered(menu, slot)) {
            return false;
        }

        var mc = Minecraft.getInstance();
        double progress = 0.0D;
        if ((view.active >>> slot.index & 1L) != 0L) {
            // Progress bytes are ticks already elapsed. Adding the ticks since receipt, including
            // the partial tick, and dividing by 18 gives a 0–1 fraction: a byte of 9 seen 4.5
            // ticks later gives 13.5 / 18 = 0.75.
            double elapsed = mc.level.getGameTime() - view.receivedTick + mc.getTimer().getGameTimeDeltaPartialTick(false);
            progress = Math.clamp((view.progress[slot.index] + Math.max(0.0D, elapsed)) / 18.0D, 0.0D, 1.0D);
        }

        graphics.pose().pushPose();
        // The raised z draws the cover in front of the slot's item.
        graphics.pose().translate(0.0F, 0.0F, 100.0F);
        int x = slot.x;
        int y = slot.y;
        // The top seven rows slide up and the bottom seven slide down by up to 6 pixels; at 0.75
        // progress, retreat is 4.
        int retreat = (int) Math.floor(progress * 6.0D);
        graphics.fill(x, y, x + 16, y + 16, 0xC51C2229);
        for (int row = 0; row < 14; row++) {
            // Lower rows narrow: rows 9 to 13 get insets of 2, 2, 3, 3 and 4.
            int inset = row < 8 ? 1 : 1 + (row - 7) / 2;
            int split = row < 7 ? -retreat : retreat;
            int color = row == 0 || row == 13 ? 0xFF99A1A8 : row < 7 ? 0xFF68727D : 0xFF535D67;
            int plateRow = 1 + row + split;
            // Rows pushed outside the 16-pixel slot are skipped; for example, row 0 at retreat 6
            // would land at -5.
            if (plateRow >= 0 && plateRow < 16) {
                graphics.fill(x + inset, y + plateRow, x + 16 - inset, y + plateRow + 1, color);
            }
        }
        if (progress > 0.0D) {
            // A one-pixel scan line moves down as progress grows and sits at y + 11 at 0.75.
            int scan = y + (int) Math.round(progress * 15.0D);
            graphics.fill(x + 2, scan, x + 14, scan + 1, 0xFFAAB5BE);
        }
        graphics.pose().popPose();
        // Returning true tells the caller the cover was drawn.
        return true;
    }
}
