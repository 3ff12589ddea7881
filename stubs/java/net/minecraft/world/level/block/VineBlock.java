// Stand-in for Minecraft's net.minecraft.world.level.block.VineBlock; see README.
package net.minecraft.world.level.block;

// Vines hang on faces like the multiface blocks do.
public class VineBlock extends MultifaceBlock {
    public VineBlock(Properties properties) {
        super(properties);
    }
}
