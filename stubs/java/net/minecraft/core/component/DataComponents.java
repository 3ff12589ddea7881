// Stand-in for Minecraft's net.minecraft.core.component.DataComponents; see README.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.WritableBookContent;

// The component types the mod names, registered in BuiltInRegistries.DATA_COMPONENT_TYPE.
public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<WritableBookContent> WRITABLE_BOOK_CONTENT = register("writable_book_content");
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container");

    private static <T> DataComponentType<T> register(String name) {
        // Each type here is a bare key without codecs, unlike the game's component types, which
        // can carry persistent and network codecs.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, new DataComponentType<T>() {
            @Override
            public String toString() {
                return "minecraft:" + name;
            }
        });
    }
}
