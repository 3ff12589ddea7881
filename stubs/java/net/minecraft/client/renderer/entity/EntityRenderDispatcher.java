// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher; see README.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Holds a renderer per entity type, made on first use from the providers registered in
 * EntityRenderersEvent.RegisterRenderers. Types nobody registered (vanilla ones) get a plain renderer: living
 * entities a box the size of their bounding box, others nothing.
 */
public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    /** Entities whose name tag was drawn (recorded, not drawn); cleared each level frame. */
    public final List<Entity> nameTags = new ArrayList<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;
    private final Quaternionf cameraOrientation = new Quaternionf();
    public Camera camera;

    /**
     * The minecraft argument is unused, and the context gets a new ItemRenderer rather than the
     * game's shared one.
     */
    public EntityRenderDispatcher(Minecraft minecraft, EntityModelSet models) {
        context = new EntityRendererProvider.Context(this, new ItemRenderer(), models);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Renderers are looked up by entity type only and made on first use. Minecraft builds all
        // of them when resources reload and picks player renderers by skin model.
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        if (renderer == null) {
            EntityRendererProvider<?> provider = providers.get(entity.getType());
            renderer = provider != null ? provider.create(context)
                    : entity instanceof LivingEntity ? new PlainLivingRenderer(context, entity.getType()) : new PlainRenderer(context, entity.getType());
            renderers.put(entity.getType(), renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }

    /** Sets the camera the frame is drawn from (thrown items face it). */
    public void prepare(Camera camera) {
        this.camera = camera;
        cameraOrientation.rotationYXZ(Mth.PI - camera.getYRot() * Mth.DEG_TO_RAD, -camera.getXRot() * Mth.DEG_TO_RAD, 0.0F);
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        return getRenderer(entity).shouldRender(entity, frustum, cameraX, cameraY, cameraZ);
    }

    /** Draws the entity with its renderer at x, y, z (relative to the camera). */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose,
                                          MultiBufferSource buffers, int light) {
        // Unlike Minecraft's dispatcher, this draws no shadow, fire or debug hitbox and does not
        // wrap failures in a crash report. Only the offset translate and the renderer's own render
        // remain.
        EntityRenderer<? super E> renderer = getRenderer(entity);
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        pose.pushPose();
        pose.translate(x + offset.x, y + offset.y, z + offset.z);
        renderer.render(entity, yaw, partialTick, pose, buffers, light);
        pose.popPose();
    }

    private static ResourceLocation texture(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png");
    }

    private static final class PlainRenderer extends EntityRenderer<Entity> {
        private final ResourceLocation texture;

        PlainRenderer(EntityRendererProvider.Context context, EntityType<?> type) {
            super(context);
            texture = texture(type);
        }

        @Override
        public ResourceLocation getTextureLocation(Entity entity) {
            return texture;
        }
    }

    private static final class PlainLivingRenderer extends LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> {
        private final ResourceLocation texture;

        PlainLivingRenderer(EntityRendererProvider.Context context, EntityType<?> type) {
            super(context, new BoxModel(type), 0.5F);
            texture = texture(type);
        }

        @Override
        public ResourceLocation getTextureLocation(LivingEntity entity) {
            return texture;
        }
    }

    /** One box of the type's width and height, standing on the ground (model y 24 = feet). */
    private static final class BoxModel extends HierarchicalModel<LivingEntity> {
        private final ModelPart root;

        BoxModel(EntityType<?> type) {
            float width = type.getDimensions().width() * 16.0F, height = type.getDimensions().height() * 16.0F;
            MeshDefinition mesh = new MeshDefinition();
            mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create().addBox(-width / 2, 24.0F - height, -width / 2,
                    width, height, width), PartPose.ZERO);
            root = LayerDefinition.create(mesh, 64, 64).bakeRoot();
        }

        @Override
        public ModelPart root() {
            return root;
        }

        @Override
        public void setupAnim(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        }
    }
}
