// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeHolder; see README.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** A recipe with its id; the stand-in's value is whatever the host loaded (the recipe's JSON). */
public record RecipeHolder<T>(ResourceLocation id, T value) {
}
