/*
 * Registers the corpse entity type through a deferred register, gives it default attributes, and
 * spawns a corpse when a player dies on the server. register must be called with the mod bus at
 * startup. It attaches the register, which CORPSE needs before get() works, and the attribute
 * listener to the mod bus. It puts the death listener on the game bus. The death listener copies
 * the player's position and facing onto a new corpse, records the owner and adds it to the level.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Entity type and attributes of the player corpse, and the death hook that leaves one behind. */
public final class PlayerCorpseContent {
    /**
     * Every entry lands in the "lidarvision" namespace; CORPSE resolves only after TYPES has been
     * attached to the mod bus in register.
     */
    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(
            Registries.ENTITY_TYPE, "lidarvision");

    /**
     * A low, wide box around a body lying two blocks long in any direction.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlayerCorpseEntity>> CORPSE =
            TYPES.register("player_corpse", () -> EntityType.Builder
                    .<PlayerCorpseEntity>of(PlayerCorpseEntity::new, MobCategory.MISC)
                    .sized(1.8F, 0.4F)
                    .clientTrackingRange(10)
                    .build("lidarvision:player_corpse"));

    private PlayerCorpseContent() {
    }

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        // Attribute creation fires on the mod bus; deaths fire on the game bus, hence the two
        // buses.
        modBus.addListener(PlayerCorpseContent::attributes);
        NeoForge.EVENT_BUS.addListener(PlayerCorpseContent::death);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // A LivingEntity type cannot spawn without default attributes; the corpse gets only the
        // base living set.
        event.put(CORPSE.get(), LivingEntity.createLivingAttributes().build());
    }

    /**
     * Cancelled deaths never reach this listener. A death below the world leaves nothing.
     */
    private static void death(LivingDeathEvent event) {
        // Mobs and spectating players leave no corpse.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isSpectator()) return;
        ServerLevel level = player.serverLevel();
        // A player who fell out of the world, for example into the void, is below the minimum
        // build height.
        if (player.getY() < level.getMinBuildHeight()) return;
        PlayerCorpseEntity corpse = CORPSE.get().create(level);
        // EntityType.create may return null; then no body is left and nothing else changes.
        if (corpse == null) return;
        // Pitch 0 keeps the body flat; entity, body and head yaw all take the player's facing, so
        // the lying model is turned as the player faced.
        corpse.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0.0F);
        corpse.setYBodyRot(player.getYRot());
        corpse.setYHeadRot(player.getYRot());
        // The owner's UUID and name go into the corpse's save data.
        corpse.setOwner(player);
        level.addFreshEntity(corpse);
    }
}
