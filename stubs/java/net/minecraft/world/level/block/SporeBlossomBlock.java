// Stand-in for Minecraft's net.minecraft.world.level.block.SporeBlossomBlock; see README.
package net.minecraft.world.level.block;

public class SporeBlossomBlock extends Block {
    public SporeBlossomBlock(Properties properties) {
        super(properties);
    }
}
