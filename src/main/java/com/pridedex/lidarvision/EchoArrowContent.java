/*
 * Registers the echo arrow item, its entity type and the impact packet, and handles the server
 * side of an arrow landing. impact sends an Impact packet to players within 64 blocks of the hit,
 * whose client passes it to whatever was given to setReceiver. It also tells SnidderEntity and
 * EchoEaterEntity mobs within SOUND_RADIUS where the hit was. register must be given the mod bus
 * so the entity type and the payload handler both get registered.
 */
package com.pridedex.lidarvision;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class EchoArrowContent {
    /**
     * Reach of each client ray and size of the client's entity search around an impact.
     */
    static final int RADIUS = 20;
    static final int SOUND_RADIUS = 24;
    /**
     * Game ticks a client cloud lasts before frame drops it.
     */
    static final int LIFETIME = 200;

    private static final DeferredRegister<EntityType<?>> TYPES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "lidarvision");

    public static final DeferredItem<EchoArrowItem> ITEM = LidarVision.ITEMS.register("echo_arrow",
        () -> new EchoArrowItem(new Item.Properties()));

    public static final DeferredHolder<EntityType<?>, EntityType<EchoArrowEntity>> ENTITY =
        TYPES.register("echo_arrow", () -> EntityType.Builder.<EchoArrowEntity>of(EchoArrowEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F)
            .eyeHeight(0.13F)
            .clientTrackingRange(8)
            .updateInterval(1)
            .build("lidarvision:echo_arrow"));

    /**
     * Starts as a no-op, so packets that arrive before setReceiver is called are dropped.
     */
    private static Consumer<Impact> receiver = packet -> {};

    static void setReceiver(Consumer<Impact> callback) { receiver = callback; }

    static void register(IEventBus bus) {
        TYPES.register(bus);
        bus.addListener(EchoArrowContent::network);
    }

    private static void network(RegisterPayloadHandlersEvent event) {
        // Protocol version "1"; the handler only forwards to receiver, so all client logic sits
        // behind setReceiver.
        event.registrar("1").playToClient(Impact.TYPE, Impact.CODEC,
            (packet, context) -> receiver.accept(packet));
    }

    static void impact(EchoArrowEntity arrow, Vec3 center, Vec3 normal) {
        if (!(arrow.level() instanceof ServerLevel level)) return;
        Impact packet = new Impact(level.dimension().location(), center, normal);
        for (ServerPlayer player : level.players()) {
            // Players farther than 64 blocks get no packet, a range wider than the 20-block scan
            // radius.
            if (player.position().distanceToSqr(center) <= 64 * 64)
                PacketDistributor.sendToPlayer(player, packet);
        }
        AABB area = new AABB(center, center).inflate(SOUND_RADIUS);
        // The cube query is narrowed to a sphere: a mob 24 blocks out along two axes is inside the
        // box but, at about 33.9 blocks, is left out.
        level.getEntitiesOfClass(SnidderEntity.class, area, mob -> mob.isAlive() && mob.position().distanceToSqr(center) <= SOUND_RADIUS * SOUND_RADIUS)
            .forEach(mob -> mob.hearEchoArrow(center));
        level.getEntitiesOfClass(EchoEaterEntity.class, area, mob -> mob.isAlive() && mob.position().distanceToSqr(center) <= SOUND_RADIUS * SOUND_RADIUS)
            .forEach(mob -> mob.hearEchoArrow(center));
    }

    public record Impact(ResourceLocation dimension, Vec3 center, Vec3 normal) implements CustomPacketPayload {
        public static final Type<Impact> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "echo_arrow_impact"));
        public static final StreamCodec<FriendlyByteBuf, Impact> CODEC = CustomPacketPayload.codec(
            (packet, buf) -> { buf.writeResourceLocation(packet.dimension); buf.writeVec3(packet.center); buf.writeVec3(packet.normal); },
            buf -> new Impact(buf.readResourceLocation(), buf.readVec3(), buf.readVec3()));

        @Override
        public Type<Impact> type() {
            return TYPE;
        }
    }
}
