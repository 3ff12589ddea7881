// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect; see README.
package net.minecraft.world.effect;

public class MobEffect {
}
