// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.BuiltinStructures; see README.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BuiltinStructures {
    private static final List<ResourceKey<Structure>> ALL = new ArrayList<>();
    /**
     * Only six structure keys exist here, while the game's class defines one for every vanilla
     * structure.
     */
    public static final ResourceKey<Structure> ANCIENT_CITY = key("ancient_city");
    public static final ResourceKey<Structure> TRIAL_CHAMBERS = key("trial_chambers");
    public static final ResourceKey<Structure> STRONGHOLD = key("stronghold");
    public static final ResourceKey<Structure> FORTRESS = key("fortress");
    public static final ResourceKey<Structure> BASTION_REMNANT = key("bastion_remnant");
    public static final ResourceKey<Structure> END_CITY = key("end_city");

    private static ResourceKey<Structure> key(String id) {
        ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace(id));
        ALL.add(key);
        return key;
    }

    // Stand-in only: fills the structure registry with one Structure per key above.
    public static void bootstrap(Registry<Structure> registry) {
        for (ResourceKey<Structure> key : ALL) Registry.register(registry, key, new Structure());
    }
}
