// Stand-in for Minecraft's net.minecraft.world.item.Items; see README.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod (and its tests) name, registered as minecraft:<id>. */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    /**
     * This is a plain item here, unlike Minecraft's WritableBookItem, so using it opens no book
     * editor.
     */
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item TRAPPED_CHEST = block("trapped_chest", Blocks.TRAPPED_CHEST);
    public static final Item BARREL = block("barrel", Blocks.BARREL);
    public static final Item SHULKER_BOX = register("shulker_box", new BlockItem(Blocks.SHULKER_BOX, new Item.Properties().stacksTo(1)));

    private static Item block(String id, Block block) {
        return register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
