// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectCategory; see README.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
