/*
 * Builds and animates a skeletal humanoid model for the scan wraith entity. createBodyLayer
 * defines the part tree and the texture size once. The constructor then looks up the baked parts
 * by the same child names, and setupAnim runs every frame to reset each part and apply fresh
 * rotations. The head, jaw, arms, chest core and four shards move on timers driven by ageInTicks,
 * so the creature keeps fidgeting while standing still. The legs and body lean follow limbSwing
 * and limbSwingAmount.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class ScanWraithModel extends HierarchicalModel<ScanWraithEntity> {
    /**
     * The renderer bakes this layer and registers createBodyLayer under this key, so both must use
     * this same value.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("lidarvision", "scan_wraith"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart body;
    private final ModelPart chestCore;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    /**
     * Holds shard_0 to shard_3. Its length drives both the lookup loop and the animation loop, so
     * adding a shard also needs a matching shard_N part in createBodyLayer.
     */
    private final ModelPart[] shards = new ModelPart[4];

    public ScanWraithModel(ModelPart root) {
        this.root = root;
        // Each name must match a child added in createBodyLayer. The jaw is looked up under head
        // because it is attached there, so it inherits the head's rotation.
        head = root.getChild("head");
        jaw = head.getChild("jaw");
        body = root.getChild("body");
        chestCore = root.getChild("chest_core");
        leftArm = root.getChild("left_arm");
        rightArm = root.getChild("right_arm");
        leftLeg = root.getChild("left_leg");
        rightLeg = root.getChild("right_leg");
        for (int i = 0; i < shards.length; i++) {
            shards[i] = root.getChild("shard_" + i);
        }
    }

    /**
     * Every part hangs directly off the root except the jaw, whose pivot is relative to the head.
     * Each pose offset is a part's pivot and its boxes are placed relative to it, so the arms and
     * legs rotate about shoulder and hip points.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(123, 0).addBox(-2.5F, 0.0F, -1.5F, 5.0F, 3.0F, 3.0F)
                        .texOffs(0, 0).addBox(-2.0F, -12.0F, -1.5F, 4.0F, 12.0F, 3.0F)
                        .texOffs(225, 0).addBox(-3.5F, -12.0F, -1.5F, 7.0F, 1.0F, 3.0F)
                        .texOffs(0, 16).addBox(-3.5F, -9.5F, -1.5F, 7.0F, 1.0F, 3.0F)
                        .texOffs(21, 16).addBox(-3.5F, -7.0F, -1.5F, 7.0F, 1.0F, 3.0F)
                        .texOffs(42, 16).addBox(-3.5F, -4.5F, -1.5F, 7.0F, 1.0F, 3.0F)
                        .texOffs(51, 0).addBox(-0.5F, -12.0F, 1.5F, 1.0F, 12.0F, 1.0F)
                        .texOffs(87, 16).addBox(-1.0F, -11.0F, 1.2F, 2.0F, 1.0F, 2.0F)
                        .texOffs(96, 16).addBox(-1.0F, -8.0F, 1.2F, 2.0F, 1.0F, 2.0F)
                        .texOffs(105, 16).addBox(-1.0F, -5.0F, 1.2F, 2.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("chest_core", CubeListBuilder.create()
                        .texOffs(63, 16).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -9.0F, -2.2F, 0.0F, 0.0F, 0.0F));

        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(179, 0).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 3.0F, 2.0F)
                        .texOffs(65, 0).addBox(-2.5F, -9.0F, -2.5F, 5.0F, 7.0F, 5.0F)
                        .texOffs(140, 0).addBox(-2.5F, -8.0F, -3.0F, 5.0F, 5.0F, 1.0F)
                        .texOffs(129, 16).addBox(-2.0F, -7.5F, -3.4F, 1.0F, 1.0F, 1.0F)
                        .texOffs(114, 16).addBox(1.0F, -6.5F, -3.4F, 1.0F, 2.0F, 1.0F)
                        .texOffs(134, 16).addBox(-0.5F, -5.5F, -3.4F, 1.0F, 1.0F, 1.0F)
                        .texOffs(139, 16).addBox(2.0F, -8.0F, -3.4F, 1.0F, 1.0F, 1.0F)
                        .texOffs(144, 16).addBox(-3.5F, -7.0F, -1.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(72, 16).addBox(-1.5F, -11.5F, 0.5F, 1.0F, 3.0F, 1.0F)
                        .texOffs(188, 0).addBox(0.5F, -12.5F, -1.0F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -13.0F, 0.0F, 0.3F, 0.0F, 0.0F));
        // Two boxes meeting at x = 0 form the lower jaw. Its pivot sits low on the head, so xRot
        // swings it downward.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(193, 0).addBox(-1.6F, 0.0F, -0.8F, 1.6F, 4.0F, 1.0F)
                        .texOffs(199, 0).addBox(0.0F, 0.0F, -0.8F, 1.6F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -3.2F, -1.2F, 0.0F, 0.0F, 0.0F));

        // The small z tilts, -0.07 here and 0.13 on the right arm, give a lopsided rest pose.
        // setupAnim reuses the same values as the centre of each arm's sway.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(15, 0).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 13.0F, 2.0F)
                        .texOffs(86, 0).addBox(-1.0F, 11.0F, -1.0F, 2.0F, 10.0F, 2.0F)
                        .texOffs(205, 0).addBox(-1.2F, 20.0F, -2.4F, 1.0F, 4.0F, 1.0F)
                        .texOffs(77, 16).addBox(0.1F, 21.0F, -2.4F, 1.0F, 3.0F, 1.0F)
                        .texOffs(210, 0).addBox(1.3F, 20.0F, -2.4F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(3.5F, -11.0F, 0.0F, 0.0F, 0.0F, -0.07F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(24, 0).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 13.0F, 2.0F)
                        .texOffs(56, 0).addBox(-1.0F, 11.0F, -1.0F, 2.0F, 11.0F, 2.0F)
                        .texOffs(215, 0).addBox(-1.3F, 21.0F, -2.4F, 1.0F, 4.0F, 1.0F)
                        .texOffs(82, 16).addBox(0.0F, 22.0F, -2.4F, 1.0F, 3.0F, 1.0F)
                        .texOffs(220, 0).addBox(1.2F, 21.0F, -2.4F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(-3.5F, -11.0F, 0.0F, 0.0F, 0.0F, 0.13F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(95, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 10.0F, 2.0F)
                        .texOffs(33, 0).addBox(-1.0F, 9.0F, 0.6F, 2.0F, 12.0F, 2.0F)
                        .texOffs(153, 0).addBox(-1.0F, 20.0F, -1.8F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(1.5F, 2.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(104, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 10.0F, 2.0F)
                        .texOffs(42, 0).addBox(-1.0F, 9.0F, 0.6F, 2.0F, 12.0F, 2.0F)
                        .texOffs(166, 0).addBox(-1.0F, 20.0F, -1.8F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(-1.5F, 2.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The blades are not kept as fields, so the per-frame reset holds them at these fixed
        // rotations.
        root.addOrReplaceChild("blade_left", CubeListBuilder.create()
                        .texOffs(113, 0).addBox(-0.5F, -7.0F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(4.2F, -12.0F, 0.5F, 0.5F, 0.0F, -0.35F));
        root.addOrReplaceChild("blade_right", CubeListBuilder.create()
                        .texOffs(118, 0).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(-4.2F, -12.0F, 0.5F, 0.15F, 0.0F, 0.55F));

        // Shards have no parent link to the body. Only their rotations are animated, so each one
        // spins in place around its own pivot.
        root.addOrReplaceChild("shard_0", CubeListBuilder.create()
                        .texOffs(119, 16).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(5.5F, -7.0F, 1.5F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("shard_1", CubeListBuilder.create()
                        .texOffs(149, 16).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(-5.5F, -4.0F, -1.0F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("shard_2", CubeListBuilder.create()
                        .texOffs(124, 16).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(4.5F, -16.0F, -2.5F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("shard_3", CubeListBuilder.create()
                        .texOffs(154, 16).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(-4.0F, -15.0F, 2.5F, 0.0F, 0.0F, 0.0F));

        // The 256 by 256 size must match the bound texture image, or the texOffs coordinates above
        // map to the wrong pixels.
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(ScanWraithEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Resetting first makes each frame start from the baked pose, so rotations never build up
        // across frames. It also means the head twitch's += adds to a freshly computed value.
        root.getAllParts().forEach(ModelPart::resetPose);

        // Clamping to 0..1 caps leg and body swing at full amplitude. At 0 the legs hang straight.
        float limbScale = Mth.clamp(limbSwingAmount, 0.0F, 1.0F);
        head.yRot = Mth.clamp(netHeadYaw, -60.0F, 60.0F) * Mth.DEG_TO_RAD;
        // Pitch is capped at ±30 degrees, and the 0.30 rad term restores the head's baked forward
        // tilt, which this assignment would otherwise drop. Example: headPitch 45 clamps to 30,
        // giving 0.524 + 0.30 = 0.824 rad.
        head.xRot = Mth.clamp(headPitch, -30.0F, 30.0F) * Mth.DEG_TO_RAD + 0.30F;
        // Two sines of unrelated frequency mix into an irregular head tilt of at most 0.07 rad.
        head.zRot = Mth.sin(ageInTicks * 1.90F) * 0.025F + Mth.sin(ageInTicks * 0.37F) * 0.045F;
        float twitch = Mth.sin(ageInTicks * 0.83F + 3.1F);
        // The sine exceeds 0.965 only within about 0.27 rad of its peak, roughly 8 percent of each
        // cycle. So about every 7.6 ticks the head snaps an extra 0.38 rad for under a tick.
        if (twitch > 0.965F) {
            head.zRot += 0.38F;
        }

        // The jaw hangs open between 0.07 and 0.25 rad on a slow cycle of about 70 ticks.
        jaw.xRot = 0.16F + Mth.sin(ageInTicks * 0.09F) * 0.09F;
        leftArm.zRot = -0.07F + Mth.sin(ageInTicks * 0.05F) * 0.03F;
        rightArm.zRot = 0.13F + Mth.sin(ageInTicks * 0.045F + 1.7F) * 0.03F;
        // Adding PI to the right leg's phase negates its cosine, so the two legs swing in
        // opposition. At limbScale 1 each reaches ±0.80 rad.
        leftLeg.xRot = Mth.cos(limbSwing * 0.5F) * limbScale * 0.80F;
        rightLeg.xRot = Mth.cos(limbSwing * 0.5F + Mth.PI) * limbScale * 0.80F;
        // The body leans 0.10 rad forward and rocks by up to 0.05 rad at the same half-speed
        // stride as the legs.
        body.xRot = 0.10F + Mth.sin(limbSwing * 0.5F + Mth.PI) * limbScale * 0.05F;
        // Different rates on the two axes make the core trace a drifting path rather than a single
        // back-and-forth.
        chestCore.zRot = Mth.sin(ageInTicks * 0.31F) * 0.35F;
        chestCore.xRot = Mth.cos(ageInTicks * 0.24F) * 0.25F;

        for (int i = 0; i < shards.length; i++) {
            ModelPart shard = shards[i];
            // Index i shifts each shard's frequency and phase so the shards do not move in step.
            // Example: shard 2 uses frequency 0.43 and phase 4.0 for xRot, and frequency 0.31 and
            // phase 2.6 for zRot.
            shard.xRot = Mth.sin(ageInTicks * (0.21F + i * 0.11F) + i * 2.0F) * 0.70F;
            // Even shards turn one way at 0.030 rad per tick and odd shards the other way at
            // 0.036, with a ±0.12 rad jitter on top. yRot is recomputed from ageInTicks each
            // frame, so nothing carries over between frames.
            shard.yRot = ageInTicks * (i % 2 == 0 ? 0.030F : -0.036F) + Mth.sin(ageInTicks * 0.9F + i) * 0.12F;
            shard.zRot = Mth.cos(ageInTicks * (0.17F + i * 0.07F) + i * 1.3F) * 0.50F;
        }
    }
}
