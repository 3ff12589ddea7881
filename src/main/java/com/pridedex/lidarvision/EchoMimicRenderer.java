/*
 * Draws the echo mimic on the client with the shared SonarisMonsterModel, baked from its
 * "echo_mimic" layer, plus the matching texture and a 0.5 shadow radius. register binds this
 * renderer to the ECHO_MIMIC entity type during the renderer-registration event.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class EchoMimicRenderer extends MobRenderer<EchoMimicEntity, SonarisMonsterModel<EchoMimicEntity>> {
  public EchoMimicRenderer(final EntityRendererProvider.Context context) {
    super(context, new SonarisMonsterModel<>(context.bakeLayer(SonarisMonsterModel.layer("echo_mimic")), "echo_mimic"), 0.50F);
  }

  @Override
  public ResourceLocation getTextureLocation(final EchoMimicEntity entity) {
    return SonarisMonsterModel.texture("echo_mimic");
  }

  static void register(final EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(EchoMimicContent.ECHO_MIMIC.get(), EchoMimicRenderer::new);
  }
}
