/*
 * Registers the Echo Eater entity type, its spawn egg and three sound events under the lidarvision
 * namespace, and wires up its attributes and spawn placement. register must be given the mod event
 * bus. It attaches both deferred registers to that bus. It also adds two listeners. One puts
 * EchoEaterEntity.attributes() for the type. The other installs canSpawn as the ground spawn
 * check. The egg is added to LidarVision.ITEMS rather than to a register owned here.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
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

/**
 * Registrations for the Echo Eater: entity type, spawn egg, sounds,
 * attributes and spawn placement.
 */
public final class EchoEaterContent {
    private static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "lidarvision");
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "lidarvision");

    /**
     * Monster category, 0.9 wide by 1.7 tall with eyes at 1.45; clientTrackingRange is counted in
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EchoEaterEntity>>
            ECHO_EATER = TYPES.register("echo_eater", () -> EntityType.Builder.of(
                    EchoEaterEntity::new, MobCategory.MONSTER)
                    .sized(0.9f, 1.7f).eyeHeight(1.45f).clientTrackingRange(8)
                    .build("lidarvision:echo_eater"));

    /**
     * The two hex values are the egg's base and spot colors; the egg is given the holder, not the
     * type, so it resolves ECHO_EATER lazily.
     */
    public static final DeferredItem<DeferredSpawnEggItem> EGG = LidarVision.ITEMS.register(
            "echo_eater_spawn_egg", () -> new DeferredSpawnEggItem(ECHO_EATER,
                    0x342537, 0xBC727A, new Item.Properties()));

    public static final DeferredHolder<SoundEvent, SoundEvent> FAILURE = sound("echo_failure");
    public static final DeferredHolder<SoundEvent, SoundEvent> AGGRO = sound("echo_aggro");
    public static final DeferredHolder<SoundEvent, SoundEvent> BREATH = sound("echo_breath");

    /**
     * Each sound id is lidarvision:<name>, e.g. lidarvision:echo_breath, with a hearing range that
     * follows the volume it is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("lidarvision", name)));
    }

    private EchoEaterContent() {
    }

    /**
     * Without this call, none of the entries here reach the game registries, and the attribute and
     * placement listeners never run.
     */
    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        SOUNDS.register(modBus);
        modBus.addListener(EchoEaterContent::attributes);
        modBus.addListener(EchoEaterContent::placements);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(ECHO_EATER.get(), EchoEaterEntity.attributes().build());
    }

    private static void placements(RegisterSpawnPlacementsEvent event) {
        // REPLACE overrides any placement already registered for this type; spawns use ground
        // placement against the heightmap that ignores leaves.
        event.register(ECHO_EATER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, EchoEaterEntity::canSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
