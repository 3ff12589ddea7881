// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes; see README.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

// The vanilla particle types the mod names, registered in BuiltInRegistries.PARTICLE_TYPE.
public class ParticleTypes {
    public static final SimpleParticleType CRIMSON_SPORE = register("crimson_spore");
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType SCULK_SOUL = register("sculk_soul");

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType());
    }
}
