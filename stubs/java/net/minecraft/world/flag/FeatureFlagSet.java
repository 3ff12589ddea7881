// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet; see README.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
