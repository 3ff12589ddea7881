/*
 * Draws the phantom with a SonarisMonsterModel baked from the "phantom" layer and its matching
 * texture, with a shadow radius of 0. register binds the renderer to the entity type. colors tints
 * the spawn egg, giving layer 0 one ARGB color and every other layer another.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

public final class PhantomRenderer extends MobRenderer<PhantomEntity, SonarisMonsterModel<PhantomEntity>> {
    public PhantomRenderer(EntityRendererProvider.Context context) {
        super(context, new SonarisMonsterModel<>(context.bakeLayer(SonarisMonsterModel.layer("phantom")), "phantom"), 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(PhantomEntity entity) {
        return SonarisMonsterModel.texture("phantom");
    }

    static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(PhantomContent.PHANTOM.get(), PhantomRenderer::new);
    }

    static void colors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, layer) -> layer == 0 ? 0xFF14141C : 0xFF971B31, PhantomContent.EGG.get());
    }
}
