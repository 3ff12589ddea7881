/*
 * Hides the items in chests, barrels, shulker boxes and held shulker items from a server player
 * until each occupied slot has been felt for REVEAL_TICKS ticks, and keeps that progress per
 * player in TactileChestState. When a menu opens, prepare resolves its container to one or two
 * 27-slot block entities, or to a TactileShulkerItem. It then builds a Session holding one
 * Progress per part and replaces the menu's container slots with TactileChestSlot wrappers.
 * SESSIONS is keyed by player UUID, so each player has at most one session. The open, close,
 * logout and stop handlers add and drop entries. The per-tick handler advances the live session,
 * which reports its state to the client as TactileChestNetwork.State packets.
 */
package com.pridedex.lidarvision;

import com.pridedex.lidarvision.mixin.CompoundContainerAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TactileChestSearch {
    public static final int REVEAL_TICKS = 18;
    static final int PAUSE_TICKS = 8;
    private static final String ID_TAG = "SonarisTactileChestId";
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    private TactileChestSearch() {}

    public static void prepare(AbstractContainerMenu menu, Player viewer) {
        // Only server players viewing a ChestMenu or ShulkerBoxMenu are handled; anything else
        // keeps its normal slots.
        if (!(viewer instanceof ServerPlayer player) || !(menu instanceof ChestMenu || menu instanceof ShulkerBoxMenu)) return;
        // The first slot's container stands for the whole menu's storage, including a
        // CompoundContainer for a double chest.
        Container container = menu.slots.getFirst().container;
        if (container instanceof TactileShulkerItem item) {
            TactileChestState state = TactileChestState.get(player.serverLevel());
            ArrayList<Part> chestParts = new ArrayList<>();
            // A held box has no world position, so its key uses "item" and 0 and relies on the
            // item's identity UUID; the Part's chest is null, which makes tick skip the
            // block-entity checks.
            chestParts.add(new Part(null, state.progress(new TactileChestState.Key("item", 0, item.identity, player.getUUID(), "item:shulker_box"))));
            install(player, menu, container, state, chestParts);
            return;
        }
        ArrayList<BlockEntity> chests = new ArrayList<>();
        // collect fails on any unsupported half, and the rest of the code handles at most 54 dense
        // slots across two parts.
        if (!collect(container, chests) || chests.isEmpty() || chests.size() > 2) return;
        // Example: a double chest gives a 6-row ChestMenu, 6 * 9 = 54 = 2 * 27, and passes; a
        // single 27-slot part in a 54-slot menu fails and the menu is left untouched.
        int expected = menu instanceof ChestMenu chest ? chest.getRowCount() * 9 : 27;
        if (chests.size() * 27 != expected) return;
        // Every part must be a live block entity in the player's own level, or no session is
        // created.
        for (BlockEntity chest : chests) if (chest.getLevel() != player.serverLevel() || chest.isRemoved()) return;

        TactileChestState state = TactileChestState.get(player.serverLevel());
        ArrayList<Part> parts = new ArrayList<>();
        for (BlockEntity chest : chests) {
            CompoundTag tag = chest.getPersistentData();
            // The per-block-entity UUID lives in persistent data and goes into the key beside the
            // position; setChanged makes sure the new tag is saved with the chunk.
            if (!tag.hasUUID(ID_TAG)) {
                tag.putUUID(ID_TAG, UUID.randomUUID());
                chest.setChanged();
            }
            // Any ChestBlockEntity, plain or trapped, is typed "minecraft:chest"; barrels and
            // shulker boxes use their registry id.
            TactileChestState.Key key = new TactileChestState.Key(player.level().dimension().location().toString(),
                chest.getBlockPos().asLong(), tag.getUUID(ID_TAG), player.getUUID(),
                chest instanceof ChestBlockEntity ? "minecraft:chest" : BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(chest.getType()).toString());
            parts.add(new Part(chest, state.progress(key)));
        }
        install(player, menu, container, state, parts);
    }

    private static void install(ServerPlayer player, AbstractContainerMenu menu, Container container, TactileChestState state, ArrayList<Part> parts) {
        // Putting the session replaces any earlier session for the same player.
        Session session = new Session(player, menu, container, state, parts);
        SESSIONS.put(player.getUUID(), session);
        for (int slot = 0; slot < session.slots(); slot++) {
            int slotIndex = slot;
            // slotIndex is a per-iteration copy for the lambdas; placing a stack into an uncovered
            // slot marks that slot known through session.know.
            menu.slots.set(slot, new TactileChestSlot(menu.slots.get(slot), () -> session.covered(slotIndex), stack -> session.know(slotIndex)));
        }
    }

    /**
     * Appends parts in order, first half before second, which matches CompoundContainer's slot
     * order: dense slots 0-26 map to part 0 and 27-53 to part 1. It returns true only if every
     * leaf container is supported.
     */
    private static boolean collect(Container container, ArrayList<BlockEntity> chests) {
        if (container instanceof ChestBlockEntity chest && (chest.getBlockState().is(Blocks.CHEST) || chest.getBlockState().is(Blocks.TRAPPED_CHEST)) && container.getContainerSize() == 27) {
            chests.add(chest);
            return true;
        }
        if ((container instanceof BarrelBlockEntity || container instanceof ShulkerBoxBlockEntity) && container.getContainerSize() == 27) {
            chests.add((BlockEntity) container);
            return true;
        }
        if (container instanceof CompoundContainer compound) {
            CompoundContainerAccess access = (CompoundContainerAccess) compound;
            return collect(access.sonaris$first(), chests) && collect(access.sonaris$second(), chests);
        }
        return false;
    }

    public static void opened(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        prepare(event.getContainer(), player);
        Session session = SESSIONS.get(player.getUUID());
        // prepare may have declined this menu, so only a session built for this exact menu is
        // started.
        if (session != null && session.menu == event.getContainer()) {
            session.startGroup();
            session.send(true, 0);
            // Syncing through the wrapper slots sends covered slots to the client as empty.
            session.menu.broadcastChanges();
        }
    }

    public static void closed(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Session session = SESSIONS.get(player.getUUID());
        // A close for some other menu leaves the session alone; marking the state dirty makes the
        // progress get saved.
        if (session != null && session.menu == event.getContainer()) {
            session.state.setDirty();
            SESSIONS.remove(player.getUUID());
        }
    }

    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { SESSIONS.remove(event.getEntity().getUUID()); }
    public static void stopped(ServerStoppedEvent event) { SESSIONS.clear(); }

    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) return;
        // The session ends silently once the player has switched menus or died.
        if (player.containerMenu != session.menu || !player.isAlive()) { SESSIONS.remove(player.getUUID()); return; }
        // If a chest was broken or replaced at its position, the menu is closed rather than
        // continuing on a stale block entity.
        for (Part part : session.parts) if (part.chest != null && (part.chest.isRemoved() || player.serverLevel().getBlockEntity(part.chest.getBlockPos()) != part.chest)) {
            player.closeContainer();
            return;
        }
        session.tick();
    }

    private record Part(BlockEntity chest, TactileChestState.Progress progress) {}

    /**
     * Tracks one player's search. active is a bitmask of dense slots being felt right now.
     * lastCovered starts at -1 so the first comparison in tick always differs. pause counts down
     * between groups, and groups alternates the group size.
     */
    static final class Session {
        final ServerPlayer player;
        final AbstractContainerMenu menu;
        final Container container;
        final TactileChestState state;
        final ArrayList<Part> parts;
        final UUID token = UUID.randomUUID();
        long active;
        long lastCovered = -1;
        int pause;
        int groups;
        Session(ServerPlayer player, AbstractContainerMenu menu, Container container, TactileChestState state, ArrayList<Part> parts) {
            this.player = player; this.menu = menu; this.container = container; this.state = state; this.parts = parts;
        }
        int slots() { return parts.size() * 27; }
        /**
         * A slot is covered while its item is not yet known and the slot is not empty; emptying a
         * slot uncovers it.
         */
        boolean covered(int dense) {
            TactileChestState.Progress progress = parts.get(dense / 27).progress;
            return !progress.known(dense % 27) && !container.getItem(dense).isEmpty();
        }
        long mask() {
            long value = 0;
            // One bit per dense slot; at most 54 bits, which fits in a long.
            for (int slot = 0; slot < slots(); slot++) if (covered(slot)) value |= 1L << slot;
            return value;
        }
        void know(int slot) {
            TactileChestState.Progress progress = parts.get(slot / 27).progress;
            // Sets the known bit and clears the partial count, so a revealed slot is never picked
            // again.
            progress.revealed |= 1 << (slot % 27);
            progress.partial[slot % 27] = 0;
            state.setDirty();
        }
        // Picks two or three covered slots, preferring ones that are already partly revealed.
        void startGroup() {
            long covered = mask();
            // groups 0, 1, 2 give want = 2, 3, 2, so group sizes alternate.
            int want = 2 + (groups++ % 2);
            // Pass 0 takes covered slots that already have partial progress, pass 1 fills the rest
            // with fresh ones; slots already in active count toward want.
            for (int pass = 0; pass < 2; pass++) for (int slot = 0; slot < slots() && Long.bitCount(active) < want; slot++) {
                boolean partial = parts.get(slot / 27).progress.partial[slot % 27] > 0;
                if (((covered >>> slot) & 1) != 0 && (pass == 0 ? partial : !partial)) active |= 1L << slot;
            }
        }
        /**
         * Example: a fresh active slot gains one partial tick per call and is revealed on the
         * 18th. Once the group is done, 8 idle ticks follow, and then the next group starts if
         * anything is still covered.
         */
        void tick() {
            long completed = 0;
            long oldActive = active;
            long covered = mask();
            // Drops active slots that stopped being covered, such as ones emptied or made known by
            // a placement.
            active &= covered;
            if (active != 0) {
                for (int slot = 0; slot < slots(); slot++) if (((active >>> slot) & 1) != 0) {
                    TactileChestState.Progress progress = parts.get(slot / 27).progress;
                    if (++progress.partial[slot % 27] >= REVEAL_TICKS) {
                        know(slot);
                        active &= ~(1L << slot);
                        completed |= 1L << slot;
                    }
                }
                state.setDirty();
                // Starts the pause only when the last active slot of the group finishes.
                if (active == 0) pause = PAUSE_TICKS;
            } else if (pause > 0) pause--;
            else if (covered != 0) startGroup();
            covered = mask();
            // A packet goes out only when the covered set, the active set or completions changed,
            // not every tick.
            if (covered != lastCovered || active != oldActive || completed != 0) send(false, completed);
            // Re-syncs slots so that newly revealed items appear on the client.
            if (completed != 0) menu.broadcastChanges();
        }
        void send(boolean initial, long completed) {
            // Partial counts are copied slot by slot into a flat array in dense order; values stay
            // below REVEAL_TICKS, so each fits in a byte.
            byte[] partial = new byte[slots()];
            for (int slot = 0; slot < slots(); slot++) partial[slot] = parts.get(slot / 27).progress.partial[slot % 27];
            long covered = mask();
            // The session's fixed token and the container id let the client match the packet to
            // this menu.
            PacketDistributor.sendToPlayer(player, new TactileChestNetwork.State(menu.containerId, token, initial, slots(), covered, active, completed, partial));
            lastCovered = covered;
        }
    }
}
