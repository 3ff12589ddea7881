// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType; see README.
package net.minecraft.core.component;

// A key for one kind of value an item stack can carry.
public interface DataComponentType<T> {
}
