/*
 * Draws a flying decoy as its thrown item and draws nothing once the decoy turns invisible on
 * landing.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

public final class DecoyRenderer extends ThrownItemRenderer<DecoyEntity> {
    public DecoyRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(DecoyEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Only the invisible flag is checked, because landed is never set on the client.
        if (!entity.isInvisible()) super.render(entity, yaw, partialTick, pose, buffers, light);
    }
}
