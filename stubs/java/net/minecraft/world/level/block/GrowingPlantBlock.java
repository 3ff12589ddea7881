// Stand-in for Minecraft's net.minecraft.world.level.block.GrowingPlantBlock; see README.
package net.minecraft.world.level.block;

// Cave, weeping and twisting vines: a thin hanging or climbing stem.
public class GrowingPlantBlock extends Block {
    public GrowingPlantBlock(Properties properties) {
        super(properties);
    }
}
