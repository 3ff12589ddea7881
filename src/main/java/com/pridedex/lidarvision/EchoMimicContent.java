/*
 * Registers the echo mimic entity type under the lidarvision namespace, along with its spawn egg,
 * attributes and spawn placement. register attaches the deferred type register and two listeners
 * to the given bus. Both listeners call ECHO_MIMIC.get(), so they rely on that register having
 * been attached.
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

final class EchoMimicContent {
    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "lidarvision");
    /**
     * Hitbox is 0.75 wide by 1.8 tall, and clients track it within 8 chunks.
     */
    static final DeferredHolder<EntityType<?>, EntityType<EchoMimicEntity>> ECHO_MIMIC = TYPES.register("echo_mimic", () -> EntityType.Builder.of(EchoMimicEntity::new, MobCategory.MONSTER).sized(0.75F, 1.8F).clientTrackingRange(8).build("lidarvision:echo_mimic"));
    /**
     * Goes through LidarVision.ITEMS rather than this class's register; the two numbers are the
     * egg's base and spot colours.
     */
    static final DeferredItem<DeferredSpawnEggItem> EGG = LidarVision.ITEMS.register("echo_mimic_spawn_egg", () -> new DeferredSpawnEggItem(ECHO_MIMIC, 0x171023, 0x6E2AA2, new Item.Properties()));
    private EchoMimicContent() {}
    static void register(IEventBus bus) { TYPES.register(bus); bus.addListener(EchoMimicContent::attributes); bus.addListener(EchoMimicContent::placements); }
    private static void attributes(EntityAttributeCreationEvent event) { event.put(ECHO_MIMIC.get(), EchoMimicEntity.attributes().build()); }
    /**
     * REPLACE overrides any placement already registered for this type. Spawns sit on the ground
     * at the leaf-ignoring motion-blocking heightmap and are gated by canSpawn.
     */
    private static void placements(RegisterSpawnPlacementsEvent event) { event.register(ECHO_MIMIC.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, EchoMimicEntity::canSpawn, RegisterSpawnPlacementsEvent.Operation.REPLACE); }
}
