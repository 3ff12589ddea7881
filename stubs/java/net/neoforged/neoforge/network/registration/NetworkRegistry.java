// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry; see README.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered play payloads and the single-player loopback between the two sides: a payload is encoded
 * with its codec when sent, queued, and decoded and handled when the other side's tick drains its queue.
 */
public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version, boolean optional) {
    }

    /** One encoded payload on its way; target is the receiving server player for clientbound ones. */
    private record Packet(ResourceLocation id, byte[] bytes, ServerPlayer target) {
    }

    private record Context(Player player, Connection connection) implements IPayloadContext {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final List<Packet> clientbound = new ArrayList<>();
    private static final List<Packet> serverbound = new ArrayList<>();
    /** Every payload handed to a client-side handler, oldest first (for tests to read). */
    public static final List<CustomPacketPayload> delivered = new ArrayList<>();
    /** Registry access the buffers carry (set by the host when the server starts). */
    public static RegistryAccess registryAccess;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient,
            String version, boolean optional) {
        Map<ResourceLocation, Registration<?>> map = toClient ? TO_CLIENT : TO_SERVER;
        if (map.putIfAbsent(type.id(), new Registration<>(codec, handler, version, optional)) != null)
            throw new IllegalStateException("payload " + type.id() + " registered twice");
    }

    /** Whether the channel of this payload type is open: both sides run the same mods here. */
    public static boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return TO_CLIENT.containsKey(type.id()) || TO_SERVER.containsKey(type.id());
    }

    /** What is registered, for the host's summary: counts by direction, channel version and optional. */
    public static String describe() {
        Map<String, Integer> counts = new TreeMap<>();
        TO_CLIENT.values().forEach(r -> counts.merge("to client v" + r.version() + (r.optional() ? " optional" : ""), 1, Integer::sum));
        TO_SERVER.values().forEach(r -> counts.merge("to server v" + r.version() + (r.optional() ? " optional" : ""), 1, Integer::sum));
        return (TO_CLIENT.size() + TO_SERVER.size()) + " " + counts;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        serverbound.add(encode(TO_SERVER, payload, null));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        clientbound.add(encode(TO_CLIENT, payload, player));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Packet encode(Map<ResourceLocation, Registration<?>> map,
            CustomPacketPayload payload, ServerPlayer target) {
        ResourceLocation id = payload.type().id();
        Registration<T> registration = (Registration<T>) map.get(id);
        if (registration == null)
            throw new IllegalStateException("payload " + id + " is not registered for this direction");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        registration.codec().encode(buf, (T) payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new Packet(id, bytes, target);
    }

    /** Server side, start of its tick: handles what the client sent, as sent by the given player. */
    public static void handleServerbound(ServerPlayer sender, Connection connection) {
        List<Packet> packets = List.copyOf(serverbound);
        serverbound.clear();
        for (Packet packet : packets)
            handle(TO_SERVER, packet, new Context(sender, connection));
    }

    /**
     * Client side, start of its tick: handles what the server sent to the client's player (matched by UUID;
     * payloads sent to other server players have no client here and are dropped).
     */
    public static void handleClientbound(Player receiver, Connection connection) {
        List<Packet> packets = List.copyOf(clientbound);
        clientbound.clear();
        for (Packet packet : packets) {
            if (receiver != null && packet.target().getUUID().equals(receiver.getUUID()))
                delivered.add(handle(TO_CLIENT, packet, new Context(receiver, connection)));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T handle(Map<ResourceLocation, Registration<?>> map, Packet packet,
            IPayloadContext context) {
        Registration<T> registration = (Registration<T>) map.get(packet.id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(packet.bytes()), registryAccess);
        T payload = registration.codec().decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("payload " + packet.id() + " left " + buf.readableBytes() + " bytes unread");
        registration.handler().handle(payload, context);
        return payload;
    }
}
