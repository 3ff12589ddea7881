// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ThrownItemRenderer; see README.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;

/** A thrown item drawn as its item, turned to face the camera. */
public class ThrownItemRenderer<T extends Entity & ItemSupplier> extends EntityRenderer<T> {
    private final ItemRenderer itemRenderer;

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        super(context);
        itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Minecraft skips the first two ticks while the item is close to the camera and applies a
        // scale, whereas this stub draws it at once, unscaled.
        pose.pushPose();
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        itemRenderer.render(entity.getItem(), pose, buffers, light);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return ItemRenderer.ATLAS;
    }
}
