// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer; see README.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/** Poses a living entity's model (body yaw, head, limbs, death tilt) and draws it with the texture's render type. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M model;

    /**
     * shadowRadius is ignored here, while Minecraft stores it for the shadow drawn under the
     * entity.
     */
    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        float bodyRot = rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headRot = rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float age = entity.tickCount + partialTick;
        pose.mulPose(new Quaternionf().rotationY((180.0F - bodyRot) * Mth.DEG_TO_RAD));
        if (entity.deathTime > 0) {
            float fall = Math.min(1.0F, (float) Math.sqrt((entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F));
            pose.mulPose(new Quaternionf().rotationZ(fall * 90.0F * Mth.DEG_TO_RAD));
        }
        pose.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, pose, partialTick);
        pose.translate(0.0F, -1.501F, 0.0F);
        float speed = entity.isAlive() ? Math.min(1.0F, entity.walkAnimation.speed(partialTick)) : 0.0F;
        float position = entity.isAlive() ? entity.walkAnimation.position(partialTick) : 0.0F;
        model.prepareMobModel(entity, position, speed, partialTick);
        model.setupAnim(entity, position, speed, age, Mth.wrapDegrees(headRot - bodyRot), headPitch);
        // Unlike Minecraft, no render layers such as armour or held items are drawn after the
        // model, and an invisible entity is always skipped, even where the player could see it
        // translucent.
        if (!entity.isInvisible())
            model.renderToBuffer(pose, buffers.getBuffer(model.renderType(getTextureLocation(entity))), light,
                    entity.hurtTime > 0 || entity.deathTime > 0 ? OverlayTexture.RED_OVERLAY : OverlayTexture.NO_OVERLAY, -1);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    protected void scale(T entity, PoseStack pose, float partialTick) {
    }

    private static float rotLerp(float delta, float from, float to) {
        return from + delta * Mth.wrapDegrees(to - from);
    }
}
