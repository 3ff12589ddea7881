// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType; see README.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

// A particle type with no options: the type is its own options.
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(this));
    }
}
