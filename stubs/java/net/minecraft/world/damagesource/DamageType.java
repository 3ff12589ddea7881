// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType; see README.
package net.minecraft.world.damagesource;

public record DamageType() {
}
