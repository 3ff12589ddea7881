/*
 * Gives each saved world a persistent random UUID and sends it to clients as they log in. The id
 * is SavedData in the overworld's data storage: it is created with a random value on first request
 * and read back from the "WorldId" tag on later loads. registerPayload must be hooked to the
 * payload registration event and onLogin to the login event. The client side supplies a handler
 * through setClientReceiver; until then, received ids are dropped.
 */
package com.pridedex.lidarvision;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class LidarMapWorldId extends SavedData {
    /**
     * A tag without a "WorldId" entry yields a new random id, which is marked dirty and replaces
     * the stored data on the next save.
     */
    private static final SavedData.Factory<LidarMapWorldId> FACTORY = new SavedData.Factory<>(
            LidarMapWorldId::new, (tag, lookup) -> tag.hasUUID("WorldId") ? new LidarMapWorldId(tag.getUUID("WorldId")) : new LidarMapWorldId());
    /**
     * Static and shared by all payloads; the default does nothing.
     */
    private static BiConsumer<UUID, Connection> clientReceiver = (id, connection) -> {};
    private final UUID id;

    private LidarMapWorldId() {
        id = UUID.randomUUID();
        // Marking dirty makes the new id get written; an unsaved id would be replaced by another
        // random one in the next session.
        setDirty();
    }

    private LidarMapWorldId(UUID id) {
        this.id = id;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putUUID("WorldId", id);
        return tag;
    }

    public static void setClientReceiver(BiConsumer<UUID, Connection> receiver) {
        clientReceiver = receiver;
    }

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // Optional, so clients without this payload can still connect. The handler reads
        // clientReceiver when each payload arrives, so a receiver set later still takes effect.
        event.registrar("1").optional().playToClient(WorldIdPayload.TYPE, WorldIdPayload.CODEC,
                (payload, context) -> clientReceiver.accept(payload.id, context.connection()));
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only players whose connection declares the channel are sent the id.
        if (event.getEntity() instanceof ServerPlayer player && player.connection.hasChannel(WorldIdPayload.TYPE)) {
            // Always read from the overworld, so every dimension reports the same id.
            var worldId = player.server.overworld().getDataStorage()
                    .computeIfAbsent(FACTORY, "lidarvision_map_world_id");
            PacketDistributor.sendToPlayer(player, new WorldIdPayload(worldId.id));
        }
    }

    private record WorldIdPayload(UUID id) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<WorldIdPayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("lidarvision", "map_world_id"));
        static final StreamCodec<FriendlyByteBuf, WorldIdPayload> CODEC = CustomPacketPayload.codec(
                (payload, buffer) -> buffer.writeUUID(payload.id()), buffer -> new WorldIdPayload(buffer.readUUID()));

        @Override public CustomPacketPayload.Type<WorldIdPayload> type() { return TYPE; }
    }
}
