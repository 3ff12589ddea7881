/*
 * Client renderer that draws the Echo Eater with a SonarisMonsterModel baked from the "echo_eater"
 * layer and textured from the matching "echo_eater" texture; register binds it to the entity type.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client renderer for the Echo Eater. */
public final class EchoEaterRenderer extends MobRenderer<EchoEaterEntity, SonarisMonsterModel<EchoEaterEntity>> {
    public EchoEaterRenderer(EntityRendererProvider.Context context) {
        // The same "echo_eater" key selects both the baked layer and the model's name; 0.5f is the
        // shadow radius.
        super(context, new SonarisMonsterModel<>(
                context.bakeLayer(SonarisMonsterModel.layer("echo_eater")), "echo_eater"), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(EchoEaterEntity entity) {
        return SonarisMonsterModel.texture("echo_eater");
    }

    /**
     * Maps the Echo Eater type to this renderer's constructor during the client's
     * RegisterRenderers event.
     */
    static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(EchoEaterContent.ECHO_EATER.get(), EchoEaterRenderer::new);
    }
}
