/*
 * Renders the martyr mob on the client with one fixed texture and no name tag, and provides the
 * hooks that bind the entity and eye block entity types to their renderers; the layer registered
 * in registerLayers is what the constructor's bakeLayer call looks up.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class MartyrRenderer extends MobRenderer<MartyrEntity, MartyrModel> {
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lidarvision", "textures/entity/martyr.png");

	public MartyrRenderer(EntityRendererProvider.Context context) {
		// The third argument, 0.3f, is the shadow radius under the mob.
		super(context, new MartyrModel(context.bakeLayer(MartyrModel.LAYER)), 0.3f);
	}

	@Override
	public ResourceLocation getTextureLocation(MartyrEntity entity) {
		return TEXTURE;
	}

	@Override
	protected boolean shouldShowName(MartyrEntity entity) {
		// Always false, so no name tag is drawn, even for a named mob.
		return false;
	}

	static void register(EntityRenderersEvent.RegisterRenderers renderers) {
		renderers.registerEntityRenderer(MartyrContent.MARTYR.get(), MartyrRenderer::new);
		renderers.registerBlockEntityRenderer(MartyrContent.EYE_TYPE.get(), MartyrEyeRenderer::new);
	}

	static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions definitions) {
		definitions.registerLayerDefinition(MartyrModel.LAYER, MartyrModel::createBodyLayer);
	}
}
