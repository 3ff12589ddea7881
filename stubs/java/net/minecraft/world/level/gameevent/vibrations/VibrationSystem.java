// Stand-in for Minecraft's net.minecraft.world.level.gameevent.vibrations.VibrationSystem; see README.
package net.minecraft.world.level.gameevent.vibrations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.Vec3;

// Hearing by vibration: an event in range that the user accepts becomes a vibration travelling one
// block per tick; the nearest event of a tick wins, and the user hears it when it arrives.
public interface VibrationSystem {
    TagKey<GameEvent> VIBRATIONS = TagKey.create(Registries.GAME_EVENT, ResourceLocation.withDefaultNamespace("vibrations"));

    Data getVibrationData();

    User getVibrationUser();

    // One vibration on its way: the event, where it happened, how far it travels and who caused it.
    record Info(Holder<GameEvent> event, float distance, Vec3 pos, UUID source, UUID projectileOwner) {
        Entity entity(ServerLevel level, UUID id) {
            return id == null ? null : level.getEntity(id);
        }
    }

    final class Data {
        public static final Codec<Data> CODEC = new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Data data) {
                // Only the current vibration and its travel ticks are written; Minecraft's codec
                // also saves the pending candidate and its tick, so a candidate waiting at save
                // time is lost here.
                CompoundTag tag = new CompoundTag();
                if (data.current != null) {
                    tag.putString("event", data.current.event().unwrapKey().orElseThrow().location().toString());
                    tag.putFloat("distance", data.current.distance());
                    tag.putDouble("x", data.current.pos().x);
                    tag.putDouble("y", data.current.pos().y);
                    tag.putDouble("z", data.current.pos().z);
                    if (data.current.source() != null) tag.putUUID("source", data.current.source());
                    if (data.current.projectileOwner() != null) tag.putUUID("projectile_owner", data.current.projectileOwner());
                    tag.putInt("travel_ticks", data.travelTicks);
                }
                return DataResult.success(NbtOps.INSTANCE.convertTo(ops, tag));
            }

            @Override
            public <T> DataResult<Data> parse(DynamicOps<T> ops, T input) {
                Data data = new Data();
                if (ops.convertTo(NbtOps.INSTANCE, input) instanceof CompoundTag tag && tag.contains("event")) {
                    Optional<? extends Holder<GameEvent>> event = BuiltInRegistries.GAME_EVENT.getHolder(ResourceLocation.parse(tag.getString("event")));
                    if (event.isPresent()) {
                        data.current = new Info(event.get(), tag.getFloat("distance"), new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")),
                                tag.hasUUID("source") ? tag.getUUID("source") : null, tag.hasUUID("projectile_owner") ? tag.getUUID("projectile_owner") : null);
                        data.travelTicks = tag.getInt("travel_ticks");
                    }
                }
                return DataResult.success(data);
            }
        };

        private Info current;
        private int travelTicks;
        private Info candidate;
        private long candidateTick;

        public Data() {
        }

        // Keeps the nearest candidate of a tick; a later tick's candidate waits until this one is taken.
        void addCandidate(Info info, long tick) {
            // Ties keep the earlier candidate; Minecraft replaces it when the new event has a
            // higher vibration frequency.
            if (candidate == null || tick == candidateTick && info.distance() < candidate.distance()) {
                candidate = info;
                candidateTick = tick;
            }
        }
    }

    interface User {
        int getListenerRadius();

        PositionSource getPositionSource();

        boolean canReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, GameEvent.Context context);

        void onReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, Entity source, Entity projectileOwner, float distance);

        default TagKey<GameEvent> getListenableEvents() {
            return VIBRATIONS;
        }

        default int calculateTravelTimeInTicks(float distance) {
            return Mth.floor(distance);
        }

        // Listened-for events from anyone but spectators; careful steps don't make step vibrations.
        default boolean isValidVibration(Holder<GameEvent> event, GameEvent.Context context) {
            if (!event.is(getListenableEvents())) return false;
            Entity source = context.sourceEntity();
            if (source == null) return true;
            if (source.isSpectator() || source.dampensVibrations()) return false;
            // Minecraft checks its ignore-while-sneaking event tag instead of these two events,
            // and also rejects an event whose affected block state dampens vibrations;
            // affectedState is never read here.
            return !(source.isSteppingCarefully() && (event.is(GameEvent.STEP) || event.is(GameEvent.HIT_GROUND)));
        }

        default void onDataChanged() {
        }
    }

    class Listener implements GameEventListener {
        private final VibrationSystem system;

        public Listener(VibrationSystem system) {
            this.system = system;
        }

        @Override
        public PositionSource getListenerSource() {
            return system.getVibrationUser().getPositionSource();
        }

        @Override
        public int getListenerRadius() {
            return system.getVibrationUser().getListenerRadius();
        }

        @Override
        public boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event, GameEvent.Context context, Vec3 position) {
            Data data = system.getVibrationData();
            User user = system.getVibrationUser();
            if (data.current != null || !user.isValidVibration(event, context)) return false;
            Optional<Vec3> at = user.getPositionSource().getPosition(level);
            // Minecraft also drops the event when a vibration-occluding block lies between event
            // and listener; no such line check is made here.
            if (at.isEmpty() || !user.canReceiveVibration(level, BlockPos.containing(position), event, context)) return false;
            Entity source = context.sourceEntity();
            Entity owner = source instanceof Projectile projectile ? projectile.getOwner() : null;
            data.addCandidate(new Info(event, (float) position.distanceTo(at.get()), position,
                    source == null ? null : source.getUUID(), owner == null ? null : owner.getUUID()), level.getGameTime());
            return true;
        }
    }

    interface Ticker {
        // Takes a candidate picked in an earlier tick, moves the current vibration one block on, and
        // delivers it when it arrives.
        static void tick(Level level, Data data, User user) {
            if (!(level instanceof ServerLevel server)) return;
            if (data.current == null && data.candidate != null && data.candidateTick < server.getGameTime()) {
                data.current = data.candidate;
                data.candidate = null;
                data.travelTicks = user.calculateTravelTimeInTicks(data.current.distance());
                user.onDataChanged();
            }
            if (data.current == null) return;
            data.travelTicks = Math.max(0, data.travelTicks - 1);
            if (data.travelTicks > 0) return;
            Info info = data.current;
            data.current = null;
            // Passes the distance stored at selection; Minecraft recomputes it between the event's
            // block and the listener's current block, and can hold delivery until nearby chunks
            // tick.
            user.onReceiveVibration(server, BlockPos.containing(info.pos()), info.event(), info.entity(server, info.source()),
                    info.entity(server, info.projectileOwner()), info.distance());
            user.onDataChanged();
        }
    }
}
