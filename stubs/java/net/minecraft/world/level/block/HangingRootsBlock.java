// Stand-in for Minecraft's net.minecraft.world.level.block.HangingRootsBlock; see README.
package net.minecraft.world.level.block;

public class HangingRootsBlock extends Block {
    public HangingRootsBlock(Properties properties) {
        super(properties);
    }
}
