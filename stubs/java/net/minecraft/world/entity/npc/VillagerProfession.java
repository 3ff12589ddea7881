// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerProfession; see README.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// The professions the mod trades with, registered in BuiltInRegistries.VILLAGER_PROFESSION.
public record VillagerProfession(String name) {
    /**
     * Only two professions are registered here, unlike Minecraft's full list.
     */
    public static final VillagerProfession CARTOGRAPHER = register("cartographer");
    public static final VillagerProfession CLERIC = register("cleric");

    private static VillagerProfession register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, ResourceLocation.withDefaultNamespace(name),
                new VillagerProfession(name));
    }

    @Override
    public String toString() { return name; }
}
