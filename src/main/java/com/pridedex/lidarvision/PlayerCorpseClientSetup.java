package com.pridedex.lidarvision;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client wiring for the player corpse: a player-shaped body lying on its back. */
public final class PlayerCorpseClientSetup {
    static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "player_corpse"), "main");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    private PlayerCorpseClientSetup() {
    }

    public static void install(IEventBus modBus) {
        modBus.addListener((EntityRenderersEvent.RegisterLayerDefinitions event) ->
                event.registerLayerDefinition(LAYER, PlayerCorpseClientSetup::createBodyLayer));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                event.registerEntityRenderer(PlayerCorpseContent.CORPSE.get(), Renderer::new));
    }

    /**
     * A standing player body in a 64 x 64 skin layout, tipped over as one part. Turning it -90°
     * about x puts the face up and the feet toward -z; the pivot lays the back on the ground (y 24)
     * and centres the 32-pixel body on the entity. The head, deeper than the body, sits 2 pixels
     * forward so its back rests on the ground too.
     */
    static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition body = mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.0F, -8.0F, -6.0F, 8.0F, 8.0F, 8.0F)
                        .texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 22.0F, 8.0F, -Mth.HALF_PI, 0.0F, 0.0F));
        // Arms lie along the sides; the legs slightly apart.
        body.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offsetAndRotation(-5.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.1F));
        body.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(32, 48).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offsetAndRotation(5.0F, 2.0F, 0.0F, 0.0F, 0.0F, -0.1F));
        body.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offsetAndRotation(-1.9F, 12.0F, 0.0F, 0.0F, 0.0F, 0.05F));
        body.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(16, 48).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offsetAndRotation(1.9F, 12.0F, 0.0F, 0.0F, 0.0F, -0.05F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** The body never moves, so the model has no animation. */
    static final class Model extends HierarchicalModel<PlayerCorpseEntity> {
        private final ModelPart root;

        Model(ModelPart root) {
            this.root = root;
        }

        @Override
        public ModelPart root() {
            return root;
        }

        @Override
        public void setupAnim(PlayerCorpseEntity corpse, float swing, float amount, float age, float yaw, float pitch) {
        }
    }

    /**
     * A LivingEntityRenderer, so the lidar can take the body's faces from it.
     */
    static final class Renderer extends LivingEntityRenderer<PlayerCorpseEntity, Model> {
        Renderer(EntityRendererProvider.Context context) {
            super(context, new Model(context.bakeLayer(LAYER)), 0.6F);
        }

        @Override
        public ResourceLocation getTextureLocation(PlayerCorpseEntity corpse) {
            return TEXTURE;
        }

        // A plain LivingEntityRenderer would label every body with its type name.
        @Override
        protected boolean shouldShowName(PlayerCorpseEntity corpse) {
            return false;
        }
    }
}
