// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks; see README.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// The vanilla blocks the mod and the stand-in name, registered as minecraft:<id>, with the vanilla
// block tags the mod checks bound to them.
public class Blocks {
    public static final Block AIR = register("air", shaped(Shapes.empty(), Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block VOID_AIR = register("void_air", shaped(Shapes.empty(), Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block STONE = solid("stone", MapColor.STONE, SoundType.STONE, 1.5F);
    public static final Block GRANITE = solid("granite", MapColor.DIRT, SoundType.STONE, 1.5F);
    public static final Block DIORITE = solid("diorite", MapColor.QUARTZ, SoundType.STONE, 1.5F);
    public static final Block ANDESITE = solid("andesite", MapColor.STONE, SoundType.STONE, 1.5F);
    public static final Block DEEPSLATE = solid("deepslate", MapColor.DEEPSLATE, SoundType.DEEPSLATE, 3.0F);
    public static final Block TUFF = solid("tuff", MapColor.STONE, SoundType.STONE, 1.5F);
    public static final Block STONE_BRICKS = solid("stone_bricks", MapColor.STONE, SoundType.STONE, 1.5F);
    public static final Block BEDROCK = solid("bedrock", MapColor.STONE, SoundType.STONE, -1.0F);
    public static final Block DIRT = solid("dirt", MapColor.DIRT, SoundType.GRAVEL, 0.5F);
    public static final Block GRASS_BLOCK = solid("grass_block", MapColor.GRASS, SoundType.GRASS, 0.6F);
    public static final Block SAND = solid("sand", MapColor.SAND, SoundType.SAND, 0.5F);
    public static final Block GRAVEL = solid("gravel", MapColor.STONE, SoundType.GRAVEL, 0.6F);
    public static final Block WHITE_WOOL = solid("white_wool", MapColor.SNOW, SoundType.WOOL, 0.8F);
    /**
     * A plain Block without Minecraft's DISTANCE, PERSISTENT and WATERLOGGED leaf properties.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().mapColor(MapColor.PLANT).sound(SoundType.GRASS)
            .strength(0.2F).randomTicks().noOcclusion().isValidSpawn(false)));
    public static final Block MOSS_BLOCK = solid("moss_block", MapColor.COLOR_GREEN, SoundType.MOSS, 0.1F);
    public static final Block MOSS_CARPET = register("moss_carpet", shaped(Block.box(0, 0, 0, 16, 1, 16),
            Properties.of().mapColor(MapColor.COLOR_GREEN).sound(SoundType.MOSS_CARPET).strength(0.1F)));
    public static final Block SHORT_GRASS = plant("short_grass", SoundType.GRASS);
    public static final Block TALL_GRASS = plant("tall_grass", SoundType.GRASS);
    public static final Block FERN = plant("fern", SoundType.GRASS);
    public static final Block LARGE_FERN = plant("large_fern", SoundType.GRASS);
    public static final Block DANDELION = plant("dandelion", SoundType.GRASS);
    public static final Block POPPY = plant("poppy", SoundType.GRASS);
    public static final Block OAK_SAPLING = plant("oak_sapling", SoundType.GRASS);
    public static final Block SWEET_BERRY_BUSH = plant("sweet_berry_bush", SoundType.SWEET_BERRY_BUSH);
    public static final Block VINE = register("vine", new VineBlock(Properties.of().mapColor(MapColor.PLANT)
            .sound(SoundType.VINE).strength(0.2F).noCollission().replaceable().randomTicks()));
    public static final Block GLOW_LICHEN = register("glow_lichen", new GlowLichenBlock(Properties.of().mapColor(MapColor.COLOR_GREEN)
            .sound(SoundType.GLOW_LICHEN).strength(0.2F).noCollission().replaceable().lightLevel(GlowLichenBlock.emission(7))));
    public static final Block SCULK_VEIN = register("sculk_vein", new MultifaceBlock(Properties.of().mapColor(MapColor.COLOR_CYAN)
            .sound(SoundType.SCULK_VEIN).strength(0.2F).noCollission().replaceable()));
    public static final Block SCULK = solid("sculk", MapColor.COLOR_BLACK, SoundType.SCULK, 0.2F);
    public static final Block SCULK_SENSOR = register("sculk_sensor", shaped(Block.box(0, 0, 0, 16, 8, 16),
            Properties.of().mapColor(MapColor.COLOR_CYAN).sound(SoundType.SCULK_SENSOR).strength(1.5F).lightLevel(s -> 1)));
    public static final Block CALIBRATED_SCULK_SENSOR = register("calibrated_sculk_sensor", shaped(Block.box(0, 0, 0, 16, 8, 16),
            Properties.of().mapColor(MapColor.COLOR_CYAN).sound(SoundType.SCULK_SENSOR).strength(1.5F).lightLevel(s -> 1)));
    public static final Block SCULK_CATALYST = register("sculk_catalyst", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK)
            .sound(SoundType.SCULK_CATALYST).strength(3.0F).lightLevel(s -> 6)));
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", shaped(Block.box(0, 0, 0, 16, 8, 16),
            Properties.of().mapColor(MapColor.COLOR_BLACK).sound(SoundType.SCULK_SHRIEKER).strength(3.0F)));
    public static final Block COAL_ORE = ore("coal_ore", false);
    public static final Block DEEPSLATE_COAL_ORE = ore("deepslate_coal_ore", true);
    public static final Block IRON_ORE = ore("iron_ore", false);
    public static final Block DEEPSLATE_IRON_ORE = ore("deepslate_iron_ore", true);
    public static final Block COPPER_ORE = ore("copper_ore", false);
    public static final Block DEEPSLATE_COPPER_ORE = ore("deepslate_copper_ore", true);
    public static final Block GOLD_ORE = ore("gold_ore", false);
    public static final Block DEEPSLATE_GOLD_ORE = ore("deepslate_gold_ore", true);
    public static final Block REDSTONE_ORE = ore("redstone_ore", false);
    public static final Block DEEPSLATE_REDSTONE_ORE = ore("deepslate_redstone_ore", true);
    public static final Block LAPIS_ORE = ore("lapis_ore", false);
    public static final Block DEEPSLATE_LAPIS_ORE = ore("deepslate_lapis_ore", true);
    public static final Block EMERALD_ORE = ore("emerald_ore", false);
    public static final Block DEEPSLATE_EMERALD_ORE = ore("deepslate_emerald_ore", true);
    public static final Block DIAMOND_ORE = ore("diamond_ore", false);
    public static final Block DEEPSLATE_DIAMOND_ORE = ore("deepslate_diamond_ore", true);
    public static final Block NETHERRACK = solid("netherrack", MapColor.NETHER, SoundType.NETHERRACK, 0.4F);
    public static final Block BASALT = solid("basalt", MapColor.COLOR_BLACK, SoundType.STONE, 1.25F);
    public static final Block BLACKSTONE = solid("blackstone", MapColor.COLOR_BLACK, SoundType.STONE, 1.5F);
    public static final Block NETHER_GOLD_ORE = solid("nether_gold_ore", MapColor.NETHER, SoundType.NETHER_ORE, 3.0F);
    public static final Block NETHER_QUARTZ_ORE = solid("nether_quartz_ore", MapColor.NETHER, SoundType.NETHER_ORE, 3.0F);
    public static final Block ANCIENT_DEBRIS = solid("ancient_debris", MapColor.COLOR_BLACK, SoundType.ANCIENT_DEBRIS, 30.0F);
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().mapColor(MapColor.NETHER)
            .sound(SoundType.NETHERRACK).strength(0.5F).lightLevel(s -> 3)));
    public static final Block OBSIDIAN = solid("obsidian", MapColor.COLOR_BLACK, SoundType.STONE, 50.0F);
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK)
            .sound(SoundType.STONE).strength(50.0F).lightLevel(s -> 10)));
    public static final Block END_STONE = solid("end_stone", MapColor.SAND, SoundType.STONE, 3.0F);
    /**
     * Fixed to the X-axis slab; Minecraft's portal has an AXIS property and turns this shape for
     * the Z axis.
     */
    public static final Block NETHER_PORTAL = register("nether_portal", shaped(Block.box(0, 0, 6, 16, 16, 10),
            Properties.of().noCollission().strength(-1.0F).sound(SoundType.GLASS).lightLevel(s -> 11).noLootTable()));
    public static final Block END_PORTAL = register("end_portal", shaped(Block.box(0, 6, 0, 16, 12, 16),
            Properties.of().mapColor(MapColor.COLOR_BLACK).noCollission().strength(-1.0F).lightLevel(s -> 15).noLootTable()));
    public static final Block END_GATEWAY = register("end_gateway", shaped(Shapes.block(),
            Properties.of().mapColor(MapColor.COLOR_BLACK).noCollission().strength(-1.0F).lightLevel(s -> 15).noLootTable()));
    /**
     * No FACING or HAS_EYE property, so the shape never gains the eye part that Minecraft adds
     * once an eye is placed.
     */
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", shaped(Block.box(0, 0, 0, 16, 13, 16),
            Properties.of().mapColor(MapColor.COLOR_GREEN).sound(SoundType.GLASS).strength(-1.0F).lightLevel(s -> 1)));
    public static final Block DRAGON_EGG = register("dragon_egg", shaped(Block.box(1, 0, 1, 15, 16, 15),
            Properties.of().mapColor(MapColor.COLOR_BLACK).strength(3.0F, 9.0F).lightLevel(s -> 1).noOcclusion()));
    /**
     * Has none of Minecraft's AGE or side properties, so the shape is always the floor layer, also
     * for fire on walls.
     */
    public static final Block FIRE = register("fire", shaped(Block.box(0, 0, 0, 16, 1, 16),
            Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().instabreak().lightLevel(s -> 15).sound(SoundType.WOOL).noLootTable()));
    public static final Block SOUL_FIRE = register("soul_fire", shaped(Block.box(0, 0, 0, 16, 1, 16),
            Properties.of().mapColor(MapColor.COLOR_CYAN).replaceable().noCollission().instabreak().lightLevel(s -> 10).sound(SoundType.WOOL).noLootTable()));
    /**
     * Always gives light 15 (10 for the soul campfire); Minecraft's campfires have a LIT property
     * and give light only while lit.
     */
    public static final Block CAMPFIRE = register("campfire", shaped(Block.box(0, 0, 0, 16, 7, 16),
            Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).lightLevel(s -> 15).noOcclusion()));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", shaped(Block.box(0, 0, 0, 16, 7, 16),
            Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).lightLevel(s -> 10).noOcclusion()));
    public static final Block CACTUS = register("cactus", shaped(Block.box(1, 0, 1, 15, 16, 15),
            Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.4F).sound(SoundType.WOOL)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().mapColor(MapColor.SNOW)
            .strength(0.25F).sound(SoundType.POWDER_SNOW).noCollission()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion().isValidSpawn(false)));
    public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    /**
     * These plain Blocks do not override useWithoutItem to open a menu as Minecraft's do;
     * Minecraft's furnaces also carry FACING and LIT and give light 13 only while lit.
     */
    public static final Block CRAFTING_TABLE = solid("crafting_table", MapColor.WOOD, SoundType.WOOD, 2.5F);
    public static final Block FURNACE = solid("furnace", MapColor.STONE, SoundType.STONE, 3.5F);
    public static final Block BLAST_FURNACE = solid("blast_furnace", MapColor.STONE, SoundType.STONE, 3.5F);
    public static final Block SMOKER = solid("smoker", MapColor.STONE, SoundType.STONE, 3.5F);
    public static final Block ENCHANTING_TABLE = register("enchanting_table", shaped(Block.box(0, 0, 0, 16, 12, 16),
            Properties.of().mapColor(MapColor.COLOR_RED).strength(5.0F, 1200.0F).lightLevel(s -> 7)));
    public static final Block BREWING_STAND = register("brewing_stand", shaped(Shapes.or(Block.box(1, 0, 1, 15, 2, 15), Block.box(7, 0, 7, 9, 14, 9)),
            Properties.of().mapColor(MapColor.METAL).strength(0.5F).lightLevel(s -> 1).noOcclusion()));
    /**
     * One fixed orientation; Minecraft's anvil has FACING and turns its shape with it.
     */
    public static final Block ANVIL = register("anvil", shaped(Shapes.or(Block.box(2, 0, 2, 14, 4, 14), Block.box(4, 4, 3, 12, 10, 13),
            Block.box(0, 10, 3, 16, 16, 13)), Properties.of().mapColor(MapColor.METAL).strength(5.0F, 1200.0F).sound(SoundType.ANVIL)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F)
            .sound(SoundType.WOOD), () -> BlockEntityType.CHEST));
    public static final Block TRAPPED_CHEST = register("trapped_chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD)
            .strength(2.5F).sound(SoundType.WOOD), () -> BlockEntityType.TRAPPED_CHEST));
    /**
     * A plain shaped Block that does not override useWithoutItem, so using it does not open the
     * player's ender inventory as in Minecraft.
     */
    public static final Block ENDER_CHEST = register("ender_chest", shaped(Block.box(1, 0, 1, 15, 14, 15),
            Properties.of().mapColor(MapColor.STONE).strength(22.5F, 600.0F).lightLevel(s -> 7)));
    public static final Block BARREL = register("barrel", new BarrelBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(Properties.of().mapColor(MapColor.COLOR_PURPLE)
            .strength(2.0F).noOcclusion()));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().mapColor(MapColor.COLOR_RED)
            .sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(Properties.of().mapColor(MapColor.WOOL)
            .sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK, Properties.of().mapColor(MapColor.WOOD)
            .strength(3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(BlockSetType.IRON, Properties.of().mapColor(MapColor.METAL)
            .strength(5.0F).sound(SoundType.METAL).noOcclusion()));
    /**
     * Always the closed bottom slab; Minecraft's trapdoor has OPEN, HALF and FACING and changes
     * its shape with them.
     */
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", shaped(Block.box(0, 0, 0, 16, 3, 16),
            Properties.of().mapColor(MapColor.WOOD).strength(3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER)
            .replaceable().noCollission().strength(100.0F).noLootTable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE)
            .replaceable().noCollission().strength(100.0F).lightLevel(s -> 15).noLootTable()));

    static {
        bind(BlockTags.COAL_ORES, COAL_ORE, DEEPSLATE_COAL_ORE);
        bind(BlockTags.IRON_ORES, IRON_ORE, DEEPSLATE_IRON_ORE);
        bind(BlockTags.COPPER_ORES, COPPER_ORE, DEEPSLATE_COPPER_ORE);
        bind(BlockTags.GOLD_ORES, GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE);
        bind(BlockTags.REDSTONE_ORES, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE);
        bind(BlockTags.LAPIS_ORES, LAPIS_ORE, DEEPSLATE_LAPIS_ORE);
        bind(BlockTags.EMERALD_ORES, EMERALD_ORE, DEEPSLATE_EMERALD_ORE);
        bind(BlockTags.DIAMOND_ORES, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE);
        bind(BlockTags.BASE_STONE_OVERWORLD, STONE, GRANITE, DIORITE, ANDESITE, TUFF, DEEPSLATE);
        bind(BlockTags.BASE_STONE_NETHER, NETHERRACK, BASALT, BLACKSTONE);
        bind(BlockTags.STONE_BRICKS, STONE_BRICKS);
        bind(BlockTags.LEAVES, OAK_LEAVES);
        bind(BlockTags.SAPLINGS, OAK_SAPLING);
        bind(BlockTags.FLOWERS, DANDELION, POPPY);
        bind(BlockTags.BEDS, RED_BED, WHITE_BED);
        bind(BlockTags.DOORS, OAK_DOOR, IRON_DOOR);
        bind(BlockTags.TRAPDOORS, OAK_TRAPDOOR);
        bind(BlockTags.ANVIL, ANVIL);
        bind(BlockTags.SHULKER_BOXES, SHULKER_BOX);
        bind(BlockTags.WOOL, WHITE_WOOL);
    }

    private static <T extends Block> T register(String id, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    private static void bind(TagKey<Block> tag, Block... blocks) {
        BuiltInRegistries.BLOCK.bindTag(tag, List.of(blocks));
    }

    /**
     * strength(strength) sets break time and blast resistance to one value, and no correct-tool
     * rule is set, so stone, deepslate, end stone, obsidian, ancient debris and bedrock resist
     * explosions less than in Minecraft, which gives them separate, higher resistance and needs a
     * pickaxe for their drops.
     */
    private static Block solid(String id, MapColor color, SoundType sound, float strength) {
        return register(id, new Block(Properties.of().mapColor(color).sound(sound).strength(strength)));
    }

    /**
     * Every ore is a plain Block: redstone ores have no LIT property and so never give light,
     * unlike Minecraft's, which glow at 9 while lit.
     */
    private static Block ore(String id, boolean deepslate) {
        return solid(id, deepslate ? MapColor.DEEPSLATE : MapColor.STONE, deepslate ? SoundType.DEEPSLATE : SoundType.STONE, deepslate ? 4.5F : 3.0F);
    }

    /**
     * Each plant is a one-block BushBlock: tall grass and large fern get no upper half, and the
     * berry bush has no AGE or thorn damage, unlike Minecraft.
     */
    private static Block plant(String id, SoundType sound) {
        return register(id, new BushBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().replaceable().sound(sound)));
    }

    // A plain block with a fixed outline shape.
    private static Block shaped(VoxelShape shape, Properties properties) {
        return new Block(properties) {
            @Override
            protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                return shape;
            }
        };
    }
}
