/*
 * Runs the tracker on the server each player tick. When a player holds one in a dimension where it
 * works, a per-player Session decides whether to rerun the structure search. The resulting
 * TrackerState is sent to the client only when it differs from the last one sent, and the held
 * stack is worn. Searches are limited to one per game tick across all players. Stopping to hold
 * it, spectating or an unsupported dimension drops the session and sends OFF, and logging out
 * drops it too. Received payloads go to clientReceiver, which the client swaps in through
 * setClientReceiver.
 */
package com.pridedex.lidarvision;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The Anomaly Tracker.
 * <p>
 * Held in either hand, it searches for the nearest structure in the current
 * dimension's {@code lidarvision:anomaly_tracker/<dimension>} tag and sends its
 * position to the client, which draws the bearing. It wears while held and is
 * repaired with echo shards.
 */
public final class AnomalyTrackerItem extends Item {
    public static final int DURABILITY = 600;
    /**
     * This horizontal cutoff is applied after the search; 256 squared is 65536, compared against
     * squared distance.
     */
    static final int RANGE_BLOCKS = 256;
    /**
     * This is the chunk radius handed to findNearestMapStructure.
     */
    static final int SEARCH_RADIUS_CHUNKS = 16;
    /**
     * One durability point is lost per 100 consecutive held ticks, counted per session.
     */
    static final int WEAR_INTERVAL_TICKS = 100;
    /** With no target, the search is retried every ten seconds. */
    static final int RETRY_TICKS = 200;
    /** With a target, the search is refreshed every minute. */
    static final int REFRESH_TICKS = 20 * 60;
    /** Moving this far from the last search origin triggers a new search. */
    static final double RESEARCH_DISTANCE = 48.0;
    /**
     * This sentinel lies far below any game time and means no search has happened yet; halving
     * Long.MIN_VALUE keeps subtraction from it clear of overflow for any non-negative time.
     */
    private static final long NEVER = Long.MIN_VALUE / 2;

    /**
     * Each entry lives only while its player holds a tracker; stop and loggedOut remove it.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    // At most one structure search per server tick, across all players.
    private static long lastSearchTick = NEVER;
    /** Replaced on the client; a no-op on a dedicated server. */
    private static Consumer<TrackerState> clientReceiver = state -> {};

    /** Per-player tracking state on the server. */
    private static final class Session {
        /**
         * This is the dimension of the last search; a different dimension clears the target and
         * forces a search.
         */
        ResourceKey<Level> dimension;
        long searchTick = NEVER;
        /**
         * Starts at the world origin, but the NEVER search tick already forces the first search.
         */
        Vec3 searchOrigin = Vec3.ZERO;
        BlockPos target;
        /**
         * Because a dropped session loses this count, letting go of the tracker restarts the count
         * toward the next wear point.
         */
        int wearTicks;
        /**
         * This is the last payload sent, null before the first, and it lets unchanged states go
         * unsent.
         */
        TrackerState sent;
    }

    // Sent to the client: whether the tracker runs, whether a target was
    // found, and the target's horizontal position.
    public record TrackerState(boolean active, boolean found, int x, int z) implements CustomPacketPayload {
        public static final Type<TrackerState> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "lidarvision", "anomaly_tracker_state"));
        /**
         * Fields are written as two booleans then two ints, and the reader must take them in the
         * same order.
         */
        public static final StreamCodec<FriendlyByteBuf, TrackerState> CODEC = CustomPacketPayload.codec(
                (state, buf) -> {
                    buf.writeBoolean(state.active());
                    buf.writeBoolean(state.found());
                    buf.writeInt(state.x());
                    buf.writeInt(state.z());
                },
                buf -> new TrackerState(
                        buf.readBoolean(),
                        buf.readBoolean(),
                        buf.readInt(),
                        buf.readInt()));
        /**
         * OFF is sent to clear the client's display; its coordinates are unused placeholders of
         * zero.
         */
        static final TrackerState OFF = new TrackerState(false, false, 0, 0);

        @Override
        public Type<TrackerState> type() {
            return TYPE;
        }
    }

    public AnomalyTrackerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // Only echo shards count as repair material.
        return repair.is(Items.ECHO_SHARD);
    }

    public static void setClientReceiver(Consumer<TrackerState> receiver) {
        clientReceiver = receiver;
    }

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // The channel is registered as optional under version "1", so connections without it are
        // not refused. The handler reads clientReceiver at delivery time, so a later replacement
        // takes effect.
        event.registrar("1").optional()
                .playToClient(TrackerState.TYPE, TrackerState.CODEC,
                        (state, context) -> clientReceiver.accept(state));
    }

    public static void playerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        // The main hand is preferred when both hands hold a tracker.
        InteractionHand hand = heldHand(player);
        if (hand == null || player.isSpectator() || !works(level)) {
            stop(player);
            return;
        }
        long now = level.getGameTime();
        Session session = SESSIONS.computeIfAbsent(player.getUUID(), id -> new Session());
        // A new session has a null dimension, which never equals the level's, so the first tick
        // always resets here.
        if (!level.dimension().equals(session.dimension)) {
            session.dimension = level.dimension();
            session.target = null;
            session.searchTick = NEVER;
        }
        // Squared distances are compared, so moving more than 48 blocks (2304 squared) from the
        // last origin triggers a search.
        boolean moved = player.position().distanceToSqr(session.searchOrigin) > RESEARCH_DISTANCE * RESEARCH_DISTANCE;
        int interval = session.target == null ? RETRY_TICKS : REFRESH_TICKS;
        // A search is due at first, after moving, or when the interval passes. For example, with
        // no target and the last search at tick 1000, tick 1200 is due.
        boolean research = session.searchTick == NEVER || moved || now - session.searchTick >= interval;
        // If another player already searched this tick, searchTick stays unchanged, so this search
        // remains due and is retried next tick.
        if (research && now != lastSearchTick) {
            lastSearchTick = now;
            session.searchTick = now;
            session.searchOrigin = player.position();
            session.target = findTarget(level, player.blockPosition());
        }
        BlockPos target = session.target;
        TrackerState state = new TrackerState(true, target != null,
                target == null ? 0 : target.getX(), target == null ? 0 : target.getZ());
        // Record equality compares all four fields, so a packet goes out only when activity, found
        // status or coordinates change.
        if (!state.equals(session.sent)) {
            session.sent = state;
            PacketDistributor.sendToPlayer(player, state);
        }

        // Wears one durability every WEAR_INTERVAL_TICKS while held.
        if (++session.wearTicks >= WEAR_INTERVAL_TICKS) {
            session.wearTicks = 0;
            // The stack damaged is the one in the hand heldHand chose.
            player.getItemInHand(hand).hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        }
    }

    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The session is dropped without sending OFF, since the client is leaving.
        SESSIONS.remove(event.getEntity().getUUID());
    }

    /** Teaches the tracker's recipe on logging in. */
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // If no recipe has this id, nothing is awarded.
        player.serverLevel().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("lidarvision", "anomaly_tracker"))
                .ifPresent(holder -> player.awardRecipes(List.of(holder)));
    }

    private static void stop(ServerPlayer player) {
        Session session = SESSIONS.remove(player.getUUID());
        // OFF is sent only if an active state reached the client. Removing the session also means
        // the next hold searches at once and restarts wear counting.
        if (session != null && session.sent != null && session.sent.active()) {
            PacketDistributor.sendToPlayer(player, TrackerState.OFF);
        }
    }

    private static InteractionHand heldHand(ServerPlayer player) {
        if (player.getMainHandItem().getItem() instanceof AnomalyTrackerItem) {
            return InteractionHand.MAIN_HAND;
        }
        if (player.getOffhandItem().getItem() instanceof AnomalyTrackerItem) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /** Works in the overworld and the nether, and in the end when there is no
     * dragon fight or the dragon has been killed before. */
    private static boolean works(ServerLevel level) {
        if (level.dimension() == Level.END) {
            EndDragonFight fight = level.getDragonFight();
            // In the end the tracker works only when there is no dragon fight or the dragon was
            // killed before.
            return fight == null || fight.hasPreviouslyKilledDragon();
        }
        return level.dimension() == Level.OVERWORLD || level.dimension() == Level.NETHER;
    }

    private static TagKey<Structure> targets(ResourceKey<Level> dimension) {
        // Only the three vanilla dimensions map to a tag; any other gives null, which makes
        // findTarget return null.
        String suffix = dimension == Level.OVERWORLD ? "overworld"
                : dimension == Level.NETHER ? "nether"
                : dimension == Level.END ? "end" : null;
        return suffix == null ? null
                : TagKey.create(Registries.STRUCTURE,
                ResourceLocation.fromNamespaceAndPath("lidarvision", "anomaly_tracker/" + suffix));
    }

    /**
     * The nearest structure in the dimension's tracker tag within
     * {@link #RANGE_BLOCKS} horizontally, or null.
     */
    static BlockPos findTarget(ServerLevel level, BlockPos from) {
        TagKey<Structure> tag = targets(level.dimension());
        if (tag == null) {
            return null;
        }
        // The false argument asks the search not to skip already-located structures.
        BlockPos found = level.findNearestMapStructure(tag, from, SEARCH_RADIUS_CHUNKS, false);
        if (found == null) {
            return null;
        }
        double dx = found.getX() - from.getX();
        double dz = found.getZ() - from.getZ();
        // For example, a structure 200 blocks east and 180 south gives 40000 + 32400 = 72400, over
        // 65536, so it is discarded even though the chunk search found it.
        return dx * dx + dz * dz <= (double) RANGE_BLOCKS * RANGE_BLOCKS ? found : null;
    }
}
