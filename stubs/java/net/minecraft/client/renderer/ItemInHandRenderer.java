// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer; see README.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaternionf;

/**
 * First-person hands in view space: per hand a RenderHandEvent, and unless cancelled the arm (empty main
 * hand: a 4x4x12 pixel box reaching forward at the lower side of the view) or the held item.
 */
public class ItemInHandRenderer {
    private static final ResourceLocation SKIN = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ModelPart arm;

    public ItemInHandRenderer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("arm", CubeListBuilder.create().texOffs(40, 16).addBox(-2.0F, -2.0F, -12.0F, 4.0F, 4.0F, 12.0F),
                PartPose.ZERO);
        arm = LayerDefinition.create(mesh, 64, 64).bakeRoot();
    }

    public void renderHandsWithItems(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers,
                                     AbstractClientPlayer player, int light) {
        float pitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());
        float attack = player.getAttackAnim(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            float swing = hand == player.swingingArm ? attack : 0.0F;
            // Equip progress is always 0 here, so held items never dip when switched as they do in
            // Minecraft, and both hands are drawn even while one is using an item.
            RenderHandEvent event = new RenderHandEvent(hand, pose, buffers, light, partialTick, pitch, swing, 0.0F, stack);
            if (!NeoForge.EVENT_BUS.post(event).isCanceled())
                renderArmWithItem(player, partialTick, pitch, hand, swing, stack, 0.0F, pose, buffers, light);
        }
        buffers.endBatch();
    }

    /** Private in the game; public here so the mod (LidarHandOutline) can call it as it does through its access widening. */
    public void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand, float swingProgress,
                                  ItemStack stack, float equipProgress, PoseStack pose, MultiBufferSource buffers, int light) {
        boolean right = (player.getMainArm() == HumanoidArm.RIGHT) == (hand == InteractionHand.MAIN_HAND);
        float sign = right ? 1.0F : -1.0F;
        float swing = Mth.sin((float) Math.sqrt(swingProgress) * Mth.PI);
        pose.pushPose();
        // One fixed offset and swing tilt serves every item, where Minecraft poses maps,
        // crossbows, bows and items in use each their own way.
        pose.translate(sign * 0.5F, -0.5F - equipProgress * 0.6F, -0.4F - swing * 0.2F);
        pose.mulPose(new Quaternionf().rotationYXZ(-sign * 0.2F, 0.15F + swing * 0.5F, 0.0F));
        if (!stack.isEmpty()) {
            pose.translate(0.0F, 0.1F, -0.5F);
            itemRenderer.render(stack, pose, buffers, light);
        } else if (hand == InteractionHand.MAIN_HAND && !player.isInvisible()) {
            arm.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(SKIN)), light, OverlayTexture.NO_OVERLAY);
        }
        pose.popPose();
    }
}
