/*
 * Registers the snidder entity type and its spawn egg through deferred registers, then adds
 * listeners to the given event bus that supply the entity's attributes and its ground spawn rule.
 * Calling register attaches TYPES to the bus; both listeners call SNIDDER.get(), which only
 * resolves once the entity registry has been filled.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SnidderContent {
    private static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "lidarvision");

    /**
     * Hitbox is 1.9 wide and 1.75 tall, with eyes at 1.05; the client tracking range is counted in
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SnidderEntity>> SNIDDER =
            TYPES.register("snidder", () -> EntityType.Builder
                    .of(SnidderEntity::new, MobCategory.MONSTER)
                    .sized(1.9F, 1.75F)
                    .eyeHeight(1.05F)
                    .clientTrackingRange(8)
                    .build("lidarvision:snidder"));

    /**
     * The egg is added to LidarVision.ITEMS rather than TYPES, and it takes the holder so the
     * entity type is looked up lazily; the two hex values are its base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> EGG =
            LidarVision.ITEMS.register("snidder_spawn_egg", () -> new DeferredSpawnEggItem(
                    SNIDDER, 0x24152e, 0x783c94, new Item.Properties()
            ));

    private SnidderContent() {}

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        bus.addListener(SnidderContent::attributes);
        bus.addListener(SnidderContent::placements);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(SNIDDER.get(), SnidderEntity.attributes().build());
    }

    private static void placements(RegisterSpawnPlacementsEvent event) {
        // REPLACE overrides any placement already registered for this type instead of combining
        // the checks.
        event.register(SNIDDER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SnidderEntity::canSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
