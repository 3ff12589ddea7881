// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer; see README.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    /**
     * Unlike Minecraft, which first asks the entity's own shouldRender distance test and honours
     * noCulling, this stub only tests the box, grown by 0.5, against the frustum.
     */
    public boolean shouldRender(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        return frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    public Vec3 getRenderOffset(T entity, float partialTick) {
        return Vec3.ZERO;
    }

    /** The base draws only the name tag; text is not drawn, the entity is listed in the dispatcher's nameTags. */
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (shouldShowName(entity))
            entityRenderDispatcher.nameTags.add(entity);
    }

    protected boolean shouldShowName(T entity) {
        return entity.hasCustomName();
    }

    public abstract ResourceLocation getTextureLocation(T entity);
}
