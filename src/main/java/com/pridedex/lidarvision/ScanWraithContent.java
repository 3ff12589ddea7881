/*
 * Registers the scan wraith entity type and its spawn egg through deferred registers, then listens
 * on the mod bus for attribute creation and spawn placement registration. register must receive
 * the mod bus so TYPES is attached before the registry events fire. The attribute and placement
 * handlers call SCAN_WRAITH.get() only inside their events, after the type exists.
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

/** Entity type, spawn egg, attribute and spawn placement registrations for the scan wraith. */
public final class ScanWraithContent {
    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(
            Registries.ENTITY_TYPE, "lidarvision");

    /**
     * The hitbox is 0.70 wide and 2.95 tall, with eyes at 2.5, and the id passed to build matches
     * the registry name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ScanWraithEntity>> SCAN_WRAITH =
            TYPES.register("scan_wraith", () -> EntityType.Builder
                    .<ScanWraithEntity>of(ScanWraithEntity::new, MobCategory.MONSTER)
                    .sized(0.70F, 2.95F)
                    .eyeHeight(2.5F)
                    .clientTrackingRange(10)
                    .build("lidarvision:scan_wraith"));

    /**
     * The egg takes the holder rather than the resolved type, so it can be built before the entity
     * type is registered; the two numbers are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> EGG =
            LidarVision.ITEMS.register("scan_wraith_spawn_egg", () -> new DeferredSpawnEggItem(
                    SCAN_WRAITH, 0x0D0D0D, 0x8E1414, new Item.Properties()));

    private ScanWraithContent() {
    }

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        modBus.addListener(ScanWraithContent::attributes);
        modBus.addListener(ScanWraithContent::placements);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(SCAN_WRAITH.get(), ScanWraithEntity.attributes().build());
    }

    private static void placements(RegisterSpawnPlacementsEvent event) {
        // Uses ON_GROUND placement with canSpawn as the predicate; REPLACE discards any earlier
        // placement rule for this type instead of combining with it.
        event.register(SCAN_WRAITH.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ScanWraithEntity::canSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
