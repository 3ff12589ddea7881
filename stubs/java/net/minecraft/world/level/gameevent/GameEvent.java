// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent; see README.
package net.minecraft.world.level.gameevent;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;

// Something that happened in the world that listeners (vibration hearers) can react to.
public record GameEvent(int notificationRadius) {
    public static final Holder.Reference<GameEvent> BLOCK_CLOSE = register("block_close");
    public static final Holder.Reference<GameEvent> BLOCK_DESTROY = register("block_destroy");
    public static final Holder.Reference<GameEvent> BLOCK_OPEN = register("block_open");
    public static final Holder.Reference<GameEvent> BLOCK_PLACE = register("block_place");
    public static final Holder.Reference<GameEvent> CONTAINER_CLOSE = register("container_close");
    public static final Holder.Reference<GameEvent> CONTAINER_OPEN = register("container_open");
    public static final Holder.Reference<GameEvent> ENTITY_ACTION = register("entity_action");
    public static final Holder.Reference<GameEvent> ENTITY_DAMAGE = register("entity_damage");
    public static final Holder.Reference<GameEvent> ENTITY_DIE = register("entity_die");
    public static final Holder.Reference<GameEvent> HIT_GROUND = register("hit_ground");
    public static final Holder.Reference<GameEvent> PROJECTILE_LAND = register("projectile_land");
    public static final Holder.Reference<GameEvent> PROJECTILE_SHOOT = register("projectile_shoot");
    public static final Holder.Reference<GameEvent> STEP = register("step");

    private static Holder.Reference<GameEvent> register(String id) {
        Holder.Reference<GameEvent> event = Registry.registerForHolder(BuiltInRegistries.GAME_EVENT,
                ResourceLocation.withDefaultNamespace(id), new GameEvent(16));
        // Minecraft fills the vibrations tag from data pack tag files, not from code.
        BuiltInRegistries.GAME_EVENT.bindTag(VibrationSystem.VIBRATIONS, List.of(event.value()));
        return event;
    }

    // Who caused the event and which block state it concerned (either may be null).
    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity source) {
            return new Context(source, null);
        }

        public static Context of(Entity source, BlockState state) {
            return new Context(source, state);
        }
    }
}
