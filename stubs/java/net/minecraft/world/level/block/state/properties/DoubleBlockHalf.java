// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DoubleBlockHalf; see README.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
