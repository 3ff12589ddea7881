// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher; see README.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Block entity renderers made on first use from the providers registered in EntityRenderersEvent.RegisterRenderers. */
public class BlockEntityRenderDispatcher {
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.computeIfAbsent(blockEntity.getType(), type -> {
            BlockEntityRendererProvider<?> provider = providers.get(type);
            return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context());
        });
    }

    /** Draws the block entity with its renderer, the pose at the block's minimum corner relative to the camera. */
    public <E extends BlockEntity> void render(E blockEntity, double x, double y, double z, float partialTick, PoseStack pose,
                                               MultiBufferSource buffers, int light) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer == null)
            return;
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.render(blockEntity, partialTick, pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
