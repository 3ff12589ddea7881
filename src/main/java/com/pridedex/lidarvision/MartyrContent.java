/*
 * Creates deferred registers in the lidarvision namespace for blocks, entity types and block
 * entity types, and fills them with the five infected blocks, the eye's block entity type and the
 * martyr mob. The spawn egg and block items go through LidarVision.ITEMS instead, and register()
 * does not attach that register. Every field is a lazy holder, so get() on one works only after
 * the game has run its registry events. register(bus) hooks the three registers, the attribute
 * listener and the command listener onto the buses.
 */
package com.pridedex.lidarvision;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registration and attribute wiring for everything in the martyr family. */
public final class MartyrContent {

    /**
     * createBlocks yields DeferredBlock holders, which registerSimpleBlockItem below needs to
     * build the matching block items.
     */
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("lidarvision");
    private static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "lidarvision");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "lidarvision");

    /**
     * Hardness 2.0 and blast resistance 3.0; noOcclusion because every piece is a thin post or
     * arm, and noLootTable so broken pieces drop nothing.
     */
    public static final DeferredBlock<MartyrCrossBlock> CROSS = BLOCKS.register("martyr_cross",
            () -> new MartyrCrossBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN).sound(SoundType.WOOD)
                    .strength(2.0f, 3.0f).noOcclusion().noLootTable()));

    /**
     * No collision box, and a fixed light level of 2 whatever the state.
     */
    public static final DeferredBlock<InfectedVeinBlock> VEIN = BLOCKS.register("infected_vein",
            () -> new InfectedVeinBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED).sound(SoundType.SCULK_VEIN)
                    .noCollission().lightLevel(s -> 2).noLootTable()));

    public static final DeferredBlock<InfectedNoduleBlock> NODULE = BLOCKS.register("infected_nodule",
            () -> new InfectedNoduleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED).sound(SoundType.SCULK)
                    .strength(0.4f, 0.4f).noOcclusion().lightLevel(s -> 4).noLootTable()));

    /**
     * The only full cube here: without noOcclusion it hides neighbouring faces like a normal solid
     * block.
     */
    public static final DeferredBlock<InfectedFleshBlock> FLESH = BLOCKS.register("infected_flesh",
            () -> new InfectedFleshBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED).sound(SoundType.SLIME_BLOCK)
                    .strength(0.8f, 0.8f).noLootTable()));

    public static final DeferredBlock<InfectedEyeBlock> EYE = BLOCKS.register("infected_eye",
            () -> new InfectedEyeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_WHITE).sound(SoundType.CORAL_BLOCK)
                    .strength(0.6f, 0.6f).noOcclusion().noLootTable()));

    /**
     * The supplier calls EYE.get(), which resolves because blocks are registered before block
     * entity types; build(null) attaches no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MartyrEyeBlockEntity>> EYE_TYPE =
            BLOCK_ENTITIES.register("infected_eye",
                    () -> BlockEntityType.Builder
                            .of(MartyrEyeBlockEntity::new, EYE.get()).build(null));

    /**
     * 1.0 wide and 2.5 tall with eyes at 2.0; the tracking range is counted in chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MartyrEntity>> MARTYR =
            TYPES.register("martyr", () -> EntityType.Builder
                    .of(MartyrEntity::new, MobCategory.MONSTER)
                    .sized(1.0f, 2.5f).eyeHeight(2.0f)
                    .clientTrackingRange(10)
                    .build("lidarvision:martyr"));

    /**
     * Takes the MARTYR holder rather than the type, so the egg can be built before the entity type
     * resolves; the two ints are the base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> EGG = LidarVision.ITEMS.register(
            "martyr_spawn_egg",
            () -> new DeferredSpawnEggItem(MARTYR, 0xB8A68C, 0x7A1418,
                    new Item.Properties()));

    /** Block items. */
    public static final DeferredItem<BlockItem> CROSS_ITEM =
            LidarVision.ITEMS.registerSimpleBlockItem(CROSS);
    public static final DeferredItem<BlockItem> VEIN_ITEM =
            LidarVision.ITEMS.registerSimpleBlockItem(VEIN);
    public static final DeferredItem<BlockItem> NODULE_ITEM =
            LidarVision.ITEMS.registerSimpleBlockItem(NODULE);
    public static final DeferredItem<BlockItem> FLESH_ITEM =
            LidarVision.ITEMS.registerSimpleBlockItem(FLESH);
    public static final DeferredItem<BlockItem> EYE_ITEM =
            LidarVision.ITEMS.registerSimpleBlockItem(EYE);

    private MartyrContent() {
    }

    /**
     * Call once with the mod event bus during mod construction, before registry events fire.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        TYPES.register(bus);
        BLOCK_ENTITIES.register(bus);
        // EntityAttributeCreationEvent fires on the mod bus, so this listener goes on the bus
        // passed in.
        bus.addListener(MartyrContent::attributes);
        // The command listener goes on the game-wide bus, not the mod bus.
        NeoForge.EVENT_BUS.addListener(MartyrCommand::register);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // Every living entity type needs an attribute map; without this entry spawning a martyr
        // would fail.
        event.put(MARTYR.get(), MartyrEntity.attributes().build());
    }

    /** Whether the block is the cross, a vein, a nodule or an eye. */
    static boolean isInfectedShape(BlockState state) {
        // Infected flesh is left out, so flesh blocks never count as an infected shape.
        return state.is(CROSS.get()) || state.is(VEIN.get())
                || state.is(NODULE.get()) || state.is(EYE.get());
    }
}
