// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions; see README.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
