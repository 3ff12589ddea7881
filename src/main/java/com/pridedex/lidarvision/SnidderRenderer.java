/*
 * Draws the mob on the client with a `SonarisMonsterModel` baked from the "snidder" layer, a 1.1
 * shadow radius and the "snidder" texture. `register` binds this constructor to
 * `SnidderContent.SNIDDER` during NeoForge's renderer registration event.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class SnidderRenderer extends MobRenderer<SnidderEntity, SonarisMonsterModel<SnidderEntity>> {
    public SnidderRenderer(EntityRendererProvider.Context context) {
        super(context, new SonarisMonsterModel<>(context.bakeLayer(SonarisMonsterModel.layer("snidder")), "snidder"), 1.1F);
    }

    @Override
    public ResourceLocation getTextureLocation(SnidderEntity entity) {
        return SonarisMonsterModel.texture("snidder");
    }

    static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(SnidderContent.SNIDDER.get(), SnidderRenderer::new);
    }
}
