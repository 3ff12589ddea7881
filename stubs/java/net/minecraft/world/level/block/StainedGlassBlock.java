// Stand-in for Minecraft's net.minecraft.world.level.block.StainedGlassBlock; see README.
package net.minecraft.world.level.block;

public class StainedGlassBlock extends Block {
    public StainedGlassBlock(Properties properties) {
        super(properties);
    }
}
