/*
 * Draws the scan wraith with ScanWraithModel, one fixed texture and a 0.35 shadow radius. Both
 * static hooks must run during client registration. registerLayers supplies the mesh under
 * ScanWraithModel.LAYER, which the constructor later bakes by the same key.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class ScanWraithRenderer extends MobRenderer<ScanWraithEntity, ScanWraithModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "lidarvision", "textures/entity/scan_wraith.png");

    public ScanWraithRenderer(EntityRendererProvider.Context context) {
        super(context, new ScanWraithModel(context.bakeLayer(ScanWraithModel.LAYER)), 0.35F);
    }

    @Override
    public ResourceLocation getTextureLocation(ScanWraithEntity entity) {
        return TEXTURE;
    }

    static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Binds the entity type to this class's constructor, which acts as the renderer factory.
        event.registerEntityRenderer(ScanWraithContent.SCAN_WRAITH.get(), ScanWraithRenderer::new);
    }

    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ScanWraithModel.LAYER, ScanWraithModel::createBodyLayer);
    }
}
