/*
 * Binds the Bodiless entity type to a mob renderer that uses a Sonaris monster model baked from
 * the "bodiless" layer, the matching "bodiless" texture and a 0.5 shadow radius. register must be
 * called from the renderer registration event to attach the constructor to the entity type. While
 * the LiDAR world outline is active, shouldRender returns false, so the mob is not drawn at all.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Renders the Bodiless with the shared Sonaris monster model and its "bodiless" texture. */
public final class BodilessRenderer extends MobRenderer<BodilessEntity, SonarisMonsterModel<BodilessEntity>> {
    public BodilessRenderer(EntityRendererProvider.Context context) {
        super(context, new SonarisMonsterModel<>(
                context.bakeLayer(SonarisMonsterModel.layer("bodiless")), "bodiless"), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(BodilessEntity entity) {
        return SonarisMonsterModel.texture("bodiless");
    }

    static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(BodilessContent.BODILESS.get(), BodilessRenderer::new);
    }

    /** Draws nothing while the LiDAR world outline is active. */
    @Override
    public boolean shouldRender(BodilessEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // The outline check comes first, so the frustum test in the parent renderer is skipped
        // entirely while the outline is on.
        return !LidarWorldOutline.active() && super.shouldRender(entity, frustum, camX, camY, camZ);
    }
}
