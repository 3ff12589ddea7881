/*
 * Declares a creature-category mob 0.6 wide and 1.95 tall with eye height 1.79 and a tracking
 * range of 8, adds an egg for it to the shared item register, and supplies its attribute set once
 * the mod bus fires the attribute event.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the bodiless entity type, its spawn egg and its attributes. */
public final class BodilessContent {
    private static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "lidarvision");

    /**
     * Built lazily when the register fires; the id passed to build matches the registered name in
     * the lidarvision namespace.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BodilessEntity>> BODILESS =
            TYPES.register("bodiless", () -> EntityType.Builder
                    .of(BodilessEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .eyeHeight(1.79f)
                    .clientTrackingRange(8)
                    .build("lidarvision:bodiless"));

    /**
     * Takes the holder rather than the type, since the type does not exist yet when the item is
     * declared; the hex values are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> EGG =
            LidarVision.ITEMS.register("bodiless_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            BODILESS, 0x735d62, 0xd6ad98, new Item.Properties()));

    private BodilessContent() {
    }

    static void register(IEventBus modBus) {
        TYPES.register(modBus);
        // A living entity type needs an attribute set from this event before its entities can be
        // created.
        modBus.addListener(BodilessContent::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(BODILESS.get(), BodilessEntity.attributes().build());
    }
}
