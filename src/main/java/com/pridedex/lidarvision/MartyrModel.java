/*
 * Defines the geometry, texture layout and per-frame animation of a jointed creature model
 * rendered through the HierarchicalModel framework. createBodyLayer builds a part tree with named
 * children, and the constructor looks those names up to cache references, so both must agree on
 * every name and parent. Each frame, setupAnim resets all parts to the rest pose baked from that
 * tree. It then writes new rotations, and for the drips a y offset, computed only from ageInTicks.
 * The arrays and DRIP_BASE_Y are shared between the constructor, the builder's values and
 * setupAnim.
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

/**
 * Hand-placed UV layout on a shared 128x128 sheet. The resting pose is
 * slightly asymmetric (head tilt, uneven leg angles).
 *
 * Every 26 ticks the body jolts: the head lifts, the jaw opens, the forearms,
 * fingers, legs and blades flex for a short span, then settle back. Between
 * jolts the parts only sway. Shards tumble around the body and drips fall
 * in a loop.
 */
public final class MartyrModel extends HierarchicalModel<MartyrEntity> {

    /**
     * Layer key made of namespace lidarvision, path martyr and layer name main. The ModelPart
     * baked under it must come from createBodyLayer, because the constructor expects exactly those
     * child names.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lidarvision", "martyr"), "main");

    /** Resting spread of the arms — vertical slabs flaring out sideways. */
    private static final float ARM_OUT = 1.6307F;

    /**
     * Top of the part tree; root() hands it to HierarchicalModel, and setupAnim resets every
     * descendant through it.
     */
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart jaw;
    /**
     * Holds children thorn_0 to thorn_5 of head; the size 6 must match the loop counts in the
     * constructor and createBodyLayer.
     */
    private final ModelPart[] thorns = new ModelPart[6];
    private final ModelPart body;
    private final ModelPart bladeRight;
    private final ModelPart bladeLeft;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightForearm;
    private final ModelPart leftForearm;
    private final ModelPart rightHand;
    private final ModelPart leftHand;
    /**
     * Indexed [side][finger]: side 0 is the right hand, side 1 the left; finger 0, 1, 2 are the
     * parts the builder labels thumb, index and little.
     */
    private final ModelPart[][] fingers = new ModelPart[2][3];
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart rightShin;
    private final ModelPart leftShin;
    private final ModelPart rightFoot;
    private final ModelPart leftFoot;
    /**
     * Each shard and drip is a direct child of root, so none of them follow the body, head or arms
     * when those rotate.
     */
    private final ModelPart[] shards = new ModelPart[6];
    private final ModelPart[] drips = new ModelPart[3];
    /**
     * Same y offsets given to drip_0, drip_1 and drip_2 in createBodyLayer. setupAnim sets drip.y
     * absolutely from this table, so a drip's offset changed in the builder must be changed here
     * too.
     */
    private static final float[] DRIP_BASE_Y = {-1.0F, 13.2F, 13.2F};

    /**
     * Caches every animated part by name, walking the same nesting the builder created. A misspelt
     * or re-parented name makes getChild fail when the model is constructed, not at render time.
     */
    public MartyrModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.jaw = head.getChild("jaw");
        // Thorn names run thorn_0 to thorn_5 under head, matching the builder loop.
        for (int i = 0; i < 6; i++) thorns[i] = head.getChild("thorn_" + i);
        this.body = root.getChild("body");
        this.bladeRight = body.getChild("blade_right");
        this.bladeLeft = body.getChild("blade_left");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        // Both forearms share the name forearm, and likewise hand, shin and foot; lookups are
        // scoped to the parent part, so the repeats never collide.
        this.rightForearm = rightArm.getChild("forearm");
        this.leftForearm = leftArm.getChild("forearm");
        this.rightHand = rightForearm.getChild("hand");
        this.leftHand = leftForearm.getChild("hand");
        // Each hand has its own finger_0 to finger_2; row 0 is filled from the right hand and row
        // 1 from the left.
        for (int i = 0; i < 3; i++) {
            fingers[0][i] = rightHand.getChild("finger_" + i);
            fingers[1][i] = leftHand.getChild("finger_" + i);
        }
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.rightShin = rightLeg.getChild("shin");
        this.leftShin = leftLeg.getChild("shin");
        this.rightFoot = rightShin.getChild("foot");
        this.leftFoot = leftShin.getChild("foot");
        // Shards and drips are fetched from root itself, not from body.
        for (int i = 0; i < 6; i++) shards[i] = root.getChild("shard_" + i);
        for (int i = 0; i < 3; i++) drips[i] = root.getChild("drip_" + i);
    }

    /**
     * Builds the rest geometry. Every PartPose here becomes the pose that resetPose restores at
     * the start of each setupAnim call, so setupAnim's base constants repeat many of these angles.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Head, arms, legs, shards and drips are added straight under root, beside body rather
        // than inside it. The body's lean and sway therefore never carry the other parts; only the
        // two blades inherit it.
        PartDefinition root = mesh.getRoot();

        // ---- Torso, with a slight forward lean
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 24).addBox(-2.5F, -5.0F, -1.5F, 5.0F, 13.0F, 3.0F)    // torso
                        .texOffs(18, 24).addBox(-2.0F, 8.0F, -1.75F, 4.0F, 3.0F, 3.5F)     // waist flare
                        .texOffs(88, 16).addBox(1.6F, 8.2F, -1.4F, 1.0F, 1.0F, 1.0F)       // ruin mote
                        .texOffs(94, 16).addBox(-2.6F, 8.2F, -1.4F, 1.0F, 1.0F, 1.0F)      // ruin mote
                        .texOffs(36, 24).addBox(-3.0F, -4.0F, 1.2F, 6.0F, 1.0F, 1.0F)      // carving: eye-line
                        .texOffs(36, 27).addBox(-3.0F, -6.5F, 1.2F, 6.0F, 1.0F, 1.0F)      // carving: collarbone
                        .texOffs(36, 30).addBox(-3.0F, -9.0F, 1.2F, 6.0F, 1.0F, 1.0F)      // carving: shoulder line
                        .texOffs(36, 33).addBox(-3.0F, -11.5F, 1.2F, 6.0F, 1.0F, 1.0F)     // carving: neck band
                        .texOffs(52, 24).addBox(-0.5F, -10.5F, 1.3F, 1.0F, 6.0F, 1.0F)     // carving: sternum rune
                        .texOffs(56, 3).addBox(0.4F, -4.6F, 1.2F, 3.0F, 0.5F, 0.5F)        // carving: rib ticks R
                        .texOffs(66, 3).addBox(-3.4F, -4.6F, 1.2F, 3.0F, 0.5F, 0.5F)       // carving: rib ticks L
                        .texOffs(76, 13).addBox(-1.0F, -4.5F, -2.2F, 2.0F, 1.0F, 1.5F)     // vertebra
                        .texOffs(85, 13).addBox(-1.0F, -6.5F, -2.2F, 2.0F, 1.0F, 1.5F)     // vertebra
                        .texOffs(94, 13).addBox(-1.0F, -8.5F, -2.2F, 2.0F, 1.0F, 1.5F)     // vertebra
                        .texOffs(103, 13).addBox(-1.0F, -10.5F, -2.2F, 2.0F, 1.0F, 1.5F),  // vertebra
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.055F, 0.0F, 0.0F));

        // Blades hanging from the torso
        body.addOrReplaceChild("blade_right",
                CubeListBuilder.create().texOffs(58, 24).addBox(-0.9F, 0.0F, -0.25F, 1.8F, 3.2F, 0.5F),
                PartPose.offsetAndRotation(2.2F, -4.2F, -1.6F, 0.0F, 0.0F, -0.25F));
        // Mirror of blade_right: x offset and z rotation are negated, and it takes its own texture
        // region at column 66.
        body.addOrReplaceChild("blade_left",
                CubeListBuilder.create().texOffs(66, 24).addBox(-0.9F, 0.0F, -0.25F, 1.8F, 3.2F, 0.5F),
                PartPose.offsetAndRotation(-2.2F, -4.2F, -1.6F, 0.0F, 0.0F, 0.25F));

        // ---- Reliquary head — tilted forward, looking down
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.0F, -10.5F, -3.0F, 6.0F, 10.5F, 6.0F)    // skull
                        .texOffs(56, 0).addBox(-2.5F, -9.3F, -3.4F, 5.0F, 0.8F, 1.0F)      // brow ridge
                        .texOffs(72, 0).addBox(1.8F, -7.5F, -3.2F, 0.8F, 2.2F, 0.8F)       // emblem R
                        .texOffs(78, 0).addBox(-2.6F, -7.5F, -3.2F, 0.8F, 2.2F, 0.8F)      // emblem L
                        .texOffs(84, 0).addBox(-0.4F, -7.6F, -3.3F, 0.8F, 1.4F, 0.8F)      // emblem keel
                        .texOffs(26, 0).addBox(-3.3F, -10.6F, -3.3F, 6.6F, 1.1F, 6.6F)     // relic band
                        .texOffs(76, 6).addBox(-2.2F, -6.0F, 2.6F, 0.8F, 4.5F, 0.8F)       // polished tusk L
                        .texOffs(82, 6).addBox(0.0F, -6.2F, 2.6F, 0.8F, 4.5F, 0.8F)        // polished tusk C
                        .texOffs(88, 6).addBox(1.9F, -5.8F, 2.6F, 0.8F, 4.5F, 0.8F),       // polished tusk R
                PartPose.offsetAndRotation(0.0F, -5.5F, 0.0F, 0.55F, 0.0F, 0.05F));

        // The jaw, hinged under the front of the head
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create()
                        .texOffs(90, 0).addBox(-1.8F, -0.4F, -1.0F, 3.6F, 1.2F, 2.2F)     // chin plate
                        .texOffs(104, 0).addBox(-1.0F, -0.8F, -1.2F, 2.0F, 1.0F, 1.0F),   // throat tab
                PartPose.offsetAndRotation(0.0F, -1.6F, -2.6F, 0.25F, 0.0F, 0.0F));

        // Crown of askew thorns around the top of the head
        for (int i = 0; i < 6; i++) {
            // Each thorn is a thin box reaching 2.8 units along +z from its pivot. The texture
            // column steps by 8 per thorn, so i = 0..5 uses columns 26, 34, 42, 50, 58 and 66 on
            // row 10.
            head.addOrReplaceChild("thorn_" + i,
                    CubeListBuilder.create().texOffs(26 + i * 8, 10)
                            .addBox(-0.3F, -0.3F, 0.0F, 0.6F, 0.6F, 2.8F),
                    switch (i) {
                        // Cases 0 to 3 put pivots at x = ±3.2 with z = ±2.2, turned a quarter turn
                        // one way or the other. Cases 1 and 3 also carry opposite z tilts of ±0.2.
                        case 0 -> PartPose.offsetAndRotation(3.2F, -10.0F, -2.2F, 0.10F, (float) Math.PI / 2, 0.0F);
                        case 1 -> PartPose.offsetAndRotation(3.2F, -10.0F, 2.2F, -0.15F, (float) Math.PI / 2, 0.2F);
                        case 2 -> PartPose.offsetAndRotation(-3.2F, -10.0F, -2.2F, 0.10F, -(float) Math.PI / 2, 0.0F);
                        case 3 -> PartPose.offsetAndRotation(-3.2F, -10.0F, 2.2F, -0.15F, -(float) Math.PI / 2, -0.2F);
                        // Case 4 sits at the front edge (z -3.2), turned a half turn; the default
                        // case covers i = 5 at the back edge (z 3.2) with no yaw.
                        case 4 -> PartPose.offsetAndRotation(0.0F, -10.0F, -3.2F, -0.25F, (float) Math.PI, 0.0F);
                        default -> PartPose.offsetAndRotation(0.0F, -10.0F, 3.2F, -0.25F, 0.0F, 0.0F);
                    });
        }

        // ---- Arms — resting pose flares them out sideways (vertical slabs)
        PartDefinition rightArm = root.addOrReplaceChild("right_arm",
                CubeListBuilder.create()
                        .texOffs(0, 42).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 9.0F, 3.0F)     // upper arm
                        .texOffs(72, 16).addBox(-1.0F, 6.5F, -1.9F, 2.0F, 1.2F, 1.2F),    // gauntlet
                PartPose.offsetAndRotation(-3.0F, -5.0F, 0.0F, 0.0F, 0.0F, ARM_OUT));
        // The upper arm box spans y -1 to 8, so offset 8 hangs the forearm from its lower end.
        PartDefinition rightForearm = rightArm.addOrReplaceChild("forearm",
                CubeListBuilder.create()
                        .texOffs(28, 42).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 9.0F, 3.0F),   // forearm
                PartPose.offsetAndRotation(0.0F, 8.0F, 0.0F, 0.12F, 0.0F, 0.0F));
        // The forearm box spans y -0.5 to 8.5, so offset 8.5 pivots the hand at the forearm's far
        // end.
        PartDefinition rightHand = rightForearm.addOrReplaceChild("hand",
                CubeListBuilder.create()
                        .texOffs(56, 36).addBox(-1.5F, -0.5F, -1.75F, 3.0F, 4.0F, 3.5F)   // hand
                        .texOffs(56, 6).addBox(-0.3F, 0.8F, -2.3F, 0.6F, 0.6F, 0.6F),     // jewel
                PartPose.offsetAndRotation(0.0F, 8.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The hand box spans y -0.5 to 3.5, so finger pivots at y 3.0 and 3.2 sit near its bottom.
        // Their rest bends step from -0.45 to -0.85.
        rightHand.addOrReplaceChild("finger_0",
                CubeListBuilder.create().texOffs(56, 45).addBox(-0.45F, 0.0F, -0.45F, 0.9F, 2.2F, 0.9F),  // thumb
                PartPose.offsetAndRotation(-1.0F, 3.0F, 0.5F, -0.45F, 0.0F, 0.0F));
        rightHand.addOrReplaceChild("finger_1",
                CubeListBuilder.create().texOffs(62, 45).addBox(-0.45F, 0.0F, -0.45F, 0.9F, 2.2F, 0.9F),  // index
                PartPose.offsetAndRotation(0.0F, 3.2F, 0.5F, -0.65F, 0.0F, 0.0F));
        rightHand.addOrReplaceChild("finger_2",
                CubeListBuilder.create().texOffs(68, 45).addBox(-0.45F, 0.0F, -0.45F, 0.9F, 2.2F, 0.9F),  // little
                PartPose.offsetAndRotation(1.0F, 3.0F, 0.5F, -0.85F, 0.0F, 0.0F));

        // Left arm repeats the right arm's boxes with x offset 3.0 and zRot -ARM_OUT, using
        // separate texture regions (columns 14 and 80).
        PartDefinition leftArm = root.addOrReplaceChild("left_arm",
                CubeListBuilder.create()
                        .texOffs(14, 42).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 9.0F, 3.0F)
                        .texOffs(80, 16).addBox(-1.0F, 6.5F, -1.9F, 2.0F, 1.2F, 1.2F),
                PartPose.offsetAndRotation(3.0F, -5.0F, 0.0F, 0.0F, 0.0F, -ARM_OUT));
        PartDefinition leftForearm = leftArm.addOrReplaceChild("forearm",
                CubeListBuilder.create().texOffs(42, 42).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 8.0F, 0.0F, 0.12F, 0.0F, 0.0F));
        PartDefinition leftHand = leftForearm.addOrReplaceChild("hand",
                CubeListBuilder.create()
                        .texOffs(72, 36).addBox(-1.5F, -0.5F, -1.75F, 3.0F, 4.0F, 3.5F)
                        .texOffs(60, 6).addBox(-0.3F, 0.8F, -2.3F, 0.6F, 0.6F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 8.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The left fingers reuse the right hand's offsets and angles unchanged, so finger_0 sits
        // at x -1.0 on both hands.
        leftHand.addOrReplaceChild("finger_0",
                CubeListBuilder.create().texOffs(74, 45).addBox(-0.45F, 0.0F, -0.45F, 0.9F, 2.2F, 0.9F),
                PartPose.offsetAndRotation(-1.0F, 3.0F, 0.5F, -0.45F, 0.0F, 0.0F));
        leftHand.addOrReplaceChild("finger_1",
                CubeListBuilder.create().texOffs(80, 45).addBox(-0.45F, 0.0F, -0.45F, 0.9F, 2.2F, 0.9F),
                PartPose.offsetAndRotation(0.0F, 3.2F, 0.5F, -0.65F, 0.0F, 0.0F));
        leftHand.addOrReplaceChild("finger_2",
                CubeListBuilder.create().texOffs(86, 45).addBox(-0.45F, 0.0F, -0.45F, 0.9F, 2.2F, 0.9F),
                PartPose.offsetAndRotation(1.0F, 3.0F, 0.5F, -0.85F, 0.0F, 0.0F));

        // ---- Legs — thigh, shin and foot, each with a slight counter-bend so
        // the stance is a little off
        PartDefinition rightLeg = root.addOrReplaceChild("right_leg",
                CubeListBuilder.create()
                        .texOffs(0, 56).addBox(-1.5F, 0.0F, -1.6F, 3.0F, 7.0F, 3.2F)      // thigh
                        .texOffs(56, 16).addBox(-1.1F, 6.0F, -1.9F, 2.2F, 1.2F, 1.2F),    // knee plate
                PartPose.offsetAndRotation(-1.4F, 11.0F, 0.0F, 0.10F, 0.0F, 0.045F));
        // The thigh box spans y 0 to 7, so the shin pivots at the knee end; the shin box spans
        // -0.5 to 5.5, and the foot below pivots at 5.5.
        PartDefinition rightShin = rightLeg.addOrReplaceChild("shin",
                CubeListBuilder.create().texOffs(28, 56).addBox(-1.4F, -0.5F, -1.6F, 2.8F, 6.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -0.15F, 0.0F, 0.0F));
        // The foot box runs from z -3.8 to 0.2, extending almost entirely to the -z side of the
        // ankle pivot.
        rightShin.addOrReplaceChild("foot",
                CubeListBuilder.create().texOffs(56, 56).addBox(-1.3F, -0.6F, -3.8F, 2.6F, 1.6F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, -0.35F, 0.0F, 0.0F));

        // Not an exact mirror of the right leg: rest xRot -0.035 against 0.10 and zRot -0.06
        // against 0.045. setupAnim reuses these xRot bases.
        PartDefinition leftLeg = root.addOrReplaceChild("left_leg",
                CubeListBuilder.create()
                        .texOffs(14, 56).addBox(-1.5F, 0.0F, -1.6F, 3.0F, 7.0F, 3.2F)
                        .texOffs(64, 16).addBox(-1.1F, 6.0F, -1.9F, 2.2F, 1.2F, 1.2F),
                PartPose.offsetAndRotation(1.4F, 11.0F, 0.0F, -0.035F, 0.0F, -0.06F));
        PartDefinition leftShin = leftLeg.addOrReplaceChild("shin",
                CubeListBuilder.create().texOffs(42, 56).addBox(-1.4F, -0.5F, -1.6F, 2.8F, 6.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -0.10F, 0.0F, 0.0F));
        leftShin.addOrReplaceChild("foot",
                CubeListBuilder.create().texOffs(72, 56).addBox(-1.3F, -0.6F, -3.8F, 2.6F, 1.6F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, -0.35F, 0.0F, 0.0F));

        // ---- Reliquary shards floating around the body
        root.addOrReplaceChild("shard_0",
                CubeListBuilder.create().texOffs(100, 16).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(4.6F, -2.5F, 1.6F, 0.0F, 0.0F, 0.0F));
        // Shards get offsets only; their zero rotations are overwritten every frame, because
        // setupAnim sets all three rotations of each shard.
        root.addOrReplaceChild("shard_1",
                CubeListBuilder.create().texOffs(106, 16).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(-4.8F, -4.0F, -1.2F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("shard_2",
                CubeListBuilder.create().texOffs(112, 16).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(4.2F, -14.5F, -2.4F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("shard_3",
                CubeListBuilder.create().texOffs(118, 16).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(-3.8F, -13.0F, 2.2F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("shard_4",
                CubeListBuilder.create().texOffs(112, 20).addBox(-0.4F, -0.8F, -0.4F, 0.8F, 1.6F, 0.8F),
                PartPose.offsetAndRotation(2.6F, -18.0F, 1.0F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("shard_5",
                CubeListBuilder.create().texOffs(118, 20).addBox(-0.4F, -0.8F, -0.4F, 0.8F, 1.6F, 0.8F),
                PartPose.offsetAndRotation(-2.4F, -19.5F, -1.4F, 0.0F, 0.0F, 0.0F));

        // ---- Drips — one under the head, two at the waist
        root.addOrReplaceChild("drip_0",
                CubeListBuilder.create().texOffs(56, 20).addBox(-0.3F, 0.0F, -0.3F, 0.6F, 1.2F, 0.6F),
                PartPose.offsetAndRotation(0.3F, -1.0F, 1.8F, 0.0F, 0.0F, 0.0F));
        // drip_1 and drip_2 share y 13.2 and differ only in x (±1.4); their base heights are
        // repeated in DRIP_BASE_Y.
        root.addOrReplaceChild("drip_1",
                CubeListBuilder.create().texOffs(62, 20).addBox(-0.3F, 0.0F, -0.3F, 0.6F, 1.2F, 0.6F),
                PartPose.offsetAndRotation(-1.4F, 13.2F, -0.5F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("drip_2",
                CubeListBuilder.create().texOffs(68, 20).addBox(-0.3F, 0.0F, -0.3F, 0.6F, 1.2F, 0.6F),
                PartPose.offsetAndRotation(1.4F, 13.2F, -0.5F, 0.0F, 0.0F, 0.0F));
        // Every texOffs above must leave room for its box inside this 128 by 128 sheet; the
        // largest offsets used reach column 118 and row 56.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * HierarchicalModel renders from this part.
     */
    public ModelPart root() {
        return root;
    }

    /**
     * Every value below depends only on ageInTicks, so identical entities at the same age share
     * one pose.
     */
    @Override
    public void setupAnim(MartyrEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Resetting first makes each frame absolute. Offsets and rotations this method does not
        // set, such as most yRot values, return to the builder's rest values instead of keeping
        // the last frame's changes.
        root.getAllParts().forEach(ModelPart::resetPose);

        float t = ageInTicks;
        // One breath period is 2π / 0.31, about 20.3 ticks.
        float breath = Mth.sin(t * 0.31F);

        // ---- 26-tick cycle: a 1.2-tick jolt at its start, calm for the rest.
        // `strike` runs 0..1..0 across the jolt.
        float cycle = t % 26.0F;
        float strike = 0.0F;
        // strike is sin² over the window: cycle 0.3 gives sin(π/4)² = 0.5, and cycle 0.6 gives 1.
        // Outside the window it stays 0, so every strike term below acts only in the first 1.2
        // ticks of each cycle.
        if (cycle < 1.2F) {
            float jolt = Mth.sin(cycle / 1.2F * (float) Math.PI);
            strike = jolt * jolt;
        }
        // Bounded by ±0.05 rad and zero whenever strike is zero; it is added only to the head's
        // zRot, the jaw and the right thigh.
        float tremor = strike * Mth.sin(t * 34.0F) * 0.05F; // fast shake during the jolt

        // Forward lean with a slow breathing sway
        body.xRot = 0.055F + breath * 0.012F;
        // Rate 0.13 gives a period of about 48 ticks, much slower than the breath term on xRot.
        body.zRot = Mth.sin(t * 0.13F) * 0.008F;

        // Head bowed; it lifts during the jolt
        head.xRot = 0.55F + Mth.sin(t * 0.17F) * 0.045F - strike * 0.32F;
        // The base 0.05 and the body's 0.055 above repeat the builder's rest values, so the sway
        // terms oscillate around the built pose.
        head.zRot = 0.05F + Mth.sin(t * 0.23F) * 0.02F + tremor;

        // The jaw drifts while calm and opens at the jolt
        jaw.xRot = 0.25F + Mth.sin(t * 0.09F) * 0.09F + strike * 0.5F + tremor * 0.5F;

        // Arms stay flared; the flare tightens a touch during the jolt
        rightArm.zRot = ARM_OUT + Mth.sin(t * 0.21F) * 0.02F - strike * 0.1F;
        // The left formula negates the right one, so at strike 1 the arms sit at ARM_OUT - 0.1 and
        // -ARM_OUT + 0.1, both moving 0.1 toward zero. The different rates and the 1.3 phase keep
        // the arms out of step.
        leftArm.zRot = -ARM_OUT - Mth.sin(t * 0.19F + 1.3F) * 0.02F + strike * 0.1F;
        // Forearms bend during the jolt
        rightForearm.xRot = 0.12F + Mth.sin(t * 0.24F + 0.5F) * 0.03F + strike * 0.35F;
        // At strike 1 each forearm bends 0.35 rad beyond its 0.12 base, on top of a ±0.03 sway.
        leftForearm.xRot = 0.12F + Mth.sin(t * 0.22F + 2.1F) * 0.03F + strike * 0.35F;

        // Fingers fan out from their rest angles and curl tighter at the jolt
        for (int i = 0; i < 3; i++) {
            // spread is -0.2, 0 and 0.2 for i = 0, 1, 2, so the base angles come out as -0.25,
            // -0.45 and -0.65. At strike 1 the curl subtracts a further 0.40, 0.48 and 0.56.
            float spread = (i - 1) * 0.2F;
            fingers[0][i].xRot = -0.45F - spread + Mth.sin(t * 0.5F + i) * 0.05F - strike * (0.4F + i * 0.08F);
            // The rate 0.47 and the extra phase 2.0 keep the left hand from swaying in step with
            // the right.
            fingers[1][i].xRot = -0.45F - spread + Mth.sin(t * 0.47F + i + 2.0F) * 0.05F - strike * (0.4F + i * 0.08F);
        }

        // ---- Legs — small sway, flexing during the jolt
        rightLeg.xRot = 0.10F + Mth.sin(t * 0.13F) * 0.01F + strike * 0.22F + tremor;
        // The left leg's sway and jolt both carry the opposite sign to the right leg's. At strike
        // 1 the thighs move +0.22 and -0.18 from their bases.
        leftLeg.xRot = -0.035F - Mth.sin(t * 0.15F + 0.7F) * 0.01F - strike * 0.18F;
        rightShin.xRot = -0.15F + Mth.sin(t * 0.11F + 1.1F) * 0.012F - strike * 0.3F;
        leftShin.xRot = -0.10F + Mth.sin(t * 0.12F + 2.4F) * 0.012F - strike * 0.25F;
        // The feet have no sway, only the jolt term, reaching -0.55 at strike 1.
        rightFoot.xRot = -0.35F - strike * 0.2F;
        leftFoot.xRot = -0.35F - strike * 0.2F;

        // At strike 1 the blades reach -0.55 and 0.55, opening symmetrically from their ±0.25
        // rest.
        bladeRight.zRot = -0.25F - strike * 0.3F;
        bladeLeft.zRot = 0.25F + strike * 0.3F;

        // Shards tumble in place, alternate ones spinning the other way
        for (int i = 0; i < 6; i++) {
            // Each shard tumbles at its own rate, from 0.19 for i = 0 to 0.54 for i = 5, offset by
            // 2i so no two start together.
            float phase = t * (0.19F + i * 0.07F) + i * 2.0F;
            var shard = shards[i];
            shard.xRot = Mth.sin(phase) * 0.8F;
            // The linear term is not wrapped, so yaw keeps growing with t: even shards turn 0.05
            // rad per tick and odd shards turn -0.06. The sine term adds a ±0.15 wobble.
            shard.yRot = t * (i % 2 == 0 ? 0.05F : -0.06F) + Mth.sin(t * 0.8F + i) * 0.15F;
            shard.zRot = Mth.cos(t * (0.15F + i * 0.05F) + i * 1.3F) * 0.6F;
        }

        // Drips fall with growing speed from their base height and restart
        // each period, wobbling as they go
        for (int i = 0; i < 3; i++) {
            var drip = drips[i];
            // Periods are 2.6, 3.9 and 5.2 in units of t * 0.65, which come to 4, 6 and 8 ticks
            // per fall for drips 0, 1 and 2.
            float period = 2.6F + i * 1.3F;
            // phase is normalised to [0, 1) for t ≥ 0. For example, drip 0 at t = 10 gives 6.5 %
            // 2.6 = 1.3, so phase is 0.5.
            float phase = (t * 0.65F + i * 0.41F) % period / period;
            // Squaring the phase speeds the fall up over time. Phase 0.5 adds 3.75 and phase near
            // 1 adds almost 15, after which the wrap snaps the drip back to its base height.
            drip.y = DRIP_BASE_Y[i] + phase * phase * 15.0F;
            // The wobble stays within ±0.2 rad on each axis and runs much faster than the fall.
            drip.xRot = Mth.sin(t * 3.0F + i) * 0.2F;
            drip.zRot = Mth.cos(t * 2.6F + i * 2.0F) * 0.2F;
        }
    }
}
