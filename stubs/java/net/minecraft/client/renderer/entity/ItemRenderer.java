// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer; see README.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Items in the world: item art is not drawn, a stack is a flat half-block square centred on the pose. */
public class ItemRenderer {
    static final ResourceLocation ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public void render(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.isEmpty())
            return;
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(ATLAS));
        PoseStack.Pose last = pose.last();
        float[][] corners = {{-0.25F, -0.25F, 0, 1}, {0.25F, -0.25F, 1, 1}, {0.25F, 0.25F, 1, 0}, {-0.25F, 0.25F, 0, 0}};
        for (float[] c : corners)
            consumer.addVertex(last, c[0], c[1], 0.0F).setColor(-1).setUv(c[2], c[3]).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light).setNormal(last, 0.0F, 0.0F, 1.0F);
    }
}
