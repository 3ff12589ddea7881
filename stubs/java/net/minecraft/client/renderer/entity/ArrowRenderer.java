// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ArrowRenderer; see README.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.projectile.AbstractArrow;

import org.joml.Quaternionf;

/** An arrow as two crossed 16x5 pixel planes along its flight direction. */
public abstract class ArrowRenderer<T extends AbstractArrow> extends EntityRenderer<T> {
    public ArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        pose.mulPose(new Quaternionf().rotationY((Mth.lerp(partialTick, entity.yRotO, entity.getYRot()) - 90.0F) * Mth.DEG_TO_RAD));
        pose.mulPose(new Quaternionf().rotationZ(Mth.lerp(partialTick, entity.xRotO, entity.getXRot()) * Mth.DEG_TO_RAD));
        pose.scale(0.05625F, 0.05625F, 0.05625F);
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        // Just two planes are drawn here. Minecraft's arrow also shakes after a hit, is rolled 45
        // degrees, is shifted four units and gets a square tail end.
        for (int plane = 0; plane < 2; plane++) {
            pose.mulPose(new Quaternionf().rotationX(Mth.PI / 2.0F * plane));
            PoseStack.Pose last = pose.last();
            vertex(consumer, last, -8, -2, 0.0F, 0.15625F, light);
            vertex(consumer, last, 8, -2, 0.5F, 0.15625F, light);
            vertex(consumer, last, 8, 2, 0.5F, 0.3125F, light);
            vertex(consumer, last, -8, 2, 0.0F, 0.3125F, light);
        }
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, int x, int y, float u, float v, int light) {
        consumer.addVertex(pose, x, y, 0.0F).setColor(-1).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }
}
