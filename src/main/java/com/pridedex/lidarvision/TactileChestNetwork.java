/*
 * Registers the two tactile-chest payloads under protocol version "1" and routes them. State
 * packets from the server go to whatever callback setReceiver installed. OpenShulker packets from
 * a client open the shulker in the named slot for that server player through TactileShulkerItem.
 * The receiver defaults to a no-op, so State packets that arrive before setReceiver is called are
 * dropped. Each codec must read fields in the same order it writes them.
 */
package com.pridedex.lidarvision;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TactileChestNetwork {
    /**
     * setReceiver replaces this field; it is static so that the handler lambda, registered once,
     * always calls the current callback.
     */
    private static Consumer<State> receiver = state -> {};

    private TactileChestNetwork() {}

    public static void setReceiver(Consumer<State> callback) {
        receiver = callback;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(State.TYPE, State.CODEC, (State packet, IPayloadContext context) -> receiver.accept(packet));
        event.registrar("1").playToServer(OpenShulker.TYPE, OpenShulker.CODEC, (OpenShulker packet, IPayloadContext context) -> {
            Player player = context.player();
            // Only a server-side player can open the shulker; any other player type is ignored.
            if (player instanceof ServerPlayer serverPlayer) {
                TactileShulkerItem.open(serverPlayer, packet.slot());
            }
        });
    }

    /** Slot states are packed into bitmasks indexed by menu slot. */
    public record State(int menuId, UUID session, boolean initial, int slots,
                        long covered, long active, long found, byte[] progress) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "tactile_chest"));
        /**
         * Fields are written in this order: menu id, session, initial flag, slot count, the three
         * bitmasks, then the progress bytes.
         */
        public static final StreamCodec<FriendlyByteBuf, State> CODEC = CustomPacketPayload.codec((p, b) -> {
            b.writeVarInt(p.menuId); b.writeUUID(p.session); b.writeBoolean(p.initial);
            b.writeVarInt(p.slots); b.writeLong(p.covered); b.writeLong(p.active);
            b.writeLong(p.found); b.writeByteArray(p.progress);
        }, b -> new State(b.readVarInt(), b.readUUID(), b.readBoolean(), b.readVarInt(),
                b.readLong(), b.readLong(), b.readLong(), b.readByteArray(54)));
        @Override public Type<State> type() { return TYPE; }
    }

    public record OpenShulker(int slot) implements CustomPacketPayload {
        public static final Type<OpenShulker> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "open_tactile_shulker"));
        public static final StreamCodec<FriendlyByteBuf, OpenShulker> CODEC = CustomPacketPayload.codec(
                (p, b) -> b.writeVarInt(p.slot), b -> new OpenShulker(b.readVarInt()));

        @Override public Type<OpenShulker> type() { return TYPE; }
    }
}
