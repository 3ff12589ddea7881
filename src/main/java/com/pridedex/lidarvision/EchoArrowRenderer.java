/*
 * Client renderer that draws the echo arrow with the base ArrowRenderer and the vanilla arrow
 * texture; register binds it to the echo arrow entity type.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Renders the echo arrow with the vanilla arrow model and texture. */
public final class EchoArrowRenderer extends ArrowRenderer<EchoArrowEntity> {
    /**
     * Vanilla namespace, so this resolves to the standard arrow texture.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/entity/projectiles/arrow.png");

    public EchoArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(EchoArrowEntity arrow) {
        return TEXTURE;
    }

    /**
     * Maps the echo arrow type to this renderer's constructor during the client's
     * RegisterRenderers event.
     */
    static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(EchoArrowContent.ENTITY.get(), EchoArrowRenderer::new);
    }
}
