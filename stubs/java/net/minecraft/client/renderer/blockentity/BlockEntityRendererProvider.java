// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider; see README.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a block entity renderer may take at creation; the mod's renderers take nothing from it. */
    class Context {
    }
}
