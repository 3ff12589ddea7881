// Stand-in for Minecraft's net.minecraft.world.level.block.SugarCaneBlock; see README.
package net.minecraft.world.level.block;

public class SugarCaneBlock extends Block {
    public SugarCaneBlock(Properties properties) {
        super(properties);
    }
}
