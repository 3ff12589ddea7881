// Stand-in for Minecraft's net.minecraft.world.level.block.StainedGlassPaneBlock; see README.
package net.minecraft.world.level.block;

public class StainedGlassPaneBlock extends IronBarsBlock {
    public StainedGlassPaneBlock(Properties properties) {
        super(properties);
    }
}
