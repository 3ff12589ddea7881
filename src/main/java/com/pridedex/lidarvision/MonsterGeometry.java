package com.pridedex.lidarvision;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for SonarisMonsterModel. Every named part hangs directly off the root, where
 * the model looks it up. Feet rest at y 24 and 16 units are one block, so each body is about as
 * tall as its entity's box.
 */
final class MonsterGeometry {
    private MonsterGeometry() {
    }

    /** A gaunt figure 47 units (2.9 blocks) tall, with long arms and a shuffling stride. */
    static LayerDefinition phantom() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        box(root, "head", 0, 0, -3.5F, -7, -3.5F, 7, 7, 7, PartPose.offset(0, -16, 0));
        box(root, "body", 28, 0, -4, 0, -2, 8, 20, 4, PartPose.offset(0, -16, 0));
        box(root, "right_arm", 0, 14, -3, -1, -1.5F, 3, 24, 3, PartPose.offset(-4, -15, 0));
        box(root, "left_arm", 12, 14, 0, -1, -1.5F, 3, 24, 3, PartPose.offset(4, -15, 0));
        box(root, "right_leg", 24, 24, -1.5F, 0, -1.5F, 3, 20, 3, PartPose.offset(-2, 4, 0));
        box(root, "left_leg", 36, 24, -1.5F, 0, -1.5F, 3, 20, 3, PartPose.offset(2, 4, 0));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * A six-legged crawler 28 units tall and long: a heavy body, a low head with two antennae
     * leaning forward, and legs splayed sideways so their swing reads as a step.
     */
    static LayerDefinition snidder() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        box(root, "body", 0, 0, -7, -8, -10, 14, 14, 20, PartPose.offset(0, 4, 2));
        box(root, "head", 68, 0, -5, -5, -8, 10, 9, 8, PartPose.offset(0, 6, -8));
        box(root, "antenna_left", 48, 34, -0.5F, -10, -0.5F, 1, 10, 1,
                PartPose.offsetAndRotation(2.5F, 1, -14, -0.5F, 0, 0));
        box(root, "antenna_right", 52, 34, -0.5F, -10, -0.5F, 1, 10, 1,
                PartPose.offsetAndRotation(-2.5F, 1, -14, -0.5F, 0, 0));
        for (int i = 0; i < 3; i++) {
            // Front, middle and rear pairs; each leg reaches the ground 11 units out from the body.
            box(root, "left_leg_" + i, i * 16, 34, -1, 0, -1, 2, 20, 2,
                    PartPose.offsetAndRotation(7, 8, -6 + i * 6, 0, 0, -0.6F));
            box(root, "right_leg_" + i, i * 16 + 8, 34, -1, 0, -1, 2, 20, 2,
                    PartPose.offsetAndRotation(-7, 8, -6 + i * 6, 0, 0, 0.6F));
        }
        return LayerDefinition.create(mesh, 128, 64);
    }

    /** A thin, ordinary-sized figure, 31 units tall. */
    static LayerDefinition bodiless() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        box(root, "head", 0, 0, -3.5F, -7, -3.5F, 7, 7, 7, PartPose.offset(0, 0, 0));
        box(root, "body", 28, 0, -3, 0, -1.5F, 6, 12, 3, PartPose.offset(0, 0, 0));
        box(root, "right_arm", 0, 14, -2, -1, -1, 2, 13, 2, PartPose.offset(-3, 1, 0));
        box(root, "left_arm", 8, 14, 0, -1, -1, 2, 13, 2, PartPose.offset(3, 1, 0));
        box(root, "right_leg", 16, 14, -1.5F, 0, -1.5F, 3, 12, 3, PartPose.offset(-1.5F, 12, 0));
        box(root, "left_leg", 46, 0, -1.5F, 0, -1.5F, 3, 12, 3, PartPose.offset(1.5F, 12, 0));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** A hunched listener 27 units tall: wide head and jaw, long arms, ear flaps by the head. */
    static LayerDefinition echoEater() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        box(root, "head", 0, 0, -4, -6, -6, 8, 6, 8, PartPose.offset(0, 3, -2));
        box(root, "jaw", 0, 14, -3.5F, 0, -6, 7, 2, 7, PartPose.offset(0, 3, -2));
        box(root, "body", 32, 0, -5, -11, -3, 10, 11, 6, PartPose.offset(0, 14, 0));
        box(root, "right_arm", 0, 23, -2, -1, -1.5F, 3, 16, 3, PartPose.offset(-5, 4, 0));
        box(root, "left_arm", 12, 23, -1, -1, -1.5F, 3, 16, 3, PartPose.offset(5, 4, 0));
        box(root, "right_leg", 24, 23, -2, 0, -2, 4, 10, 4, PartPose.offset(-2.5F, 14, 0));
        box(root, "left_leg", 40, 23, -2, 0, -2, 4, 10, 4, PartPose.offset(2.5F, 14, 0));
        box(root, "ear_right", 0, 42, -4, -4, -0.5F, 4, 6, 1,
                PartPose.offsetAndRotation(-4, 0, -2, 0, 0, 0.3F));
        box(root, "ear_left", 10, 42, 0, -4, -0.5F, 4, 6, 1,
                PartPose.offsetAndRotation(4, 0, -2, 0, 0, -0.3F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** A slender figure 29 units tall with a small jaw and two resonator plates on its back. */
    static LayerDefinition echoMimic() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        box(root, "head", 0, 0, -3.5F, -5, -3.5F, 7, 5, 7, PartPose.offset(0, 0, 0));
        box(root, "jaw", 0, 12, -2.5F, -1, -2, 5, 2, 2, PartPose.offset(0, 0, -2));
        box(root, "body", 28, 0, -4, 0, -2, 8, 11, 4, PartPose.offset(0, 0, 0));
        box(root, "right_arm", 0, 16, -2, -1, -1, 2, 14, 2, PartPose.offset(-4, 1, 0));
        box(root, "left_arm", 8, 16, 0, -1, -1, 2, 14, 2, PartPose.offset(4, 1, 0));
        box(root, "right_leg", 16, 16, -1.5F, 0, -1.5F, 3, 13, 3, PartPose.offset(-2, 11, 0));
        box(root, "left_leg", 28, 16, -1.5F, 0, -1.5F, 3, 13, 3, PartPose.offset(2, 11, 0));
        box(root, "resonator_right", 40, 16, -3, -5, 0, 3, 6, 1,
                PartPose.offsetAndRotation(-1, 3, 2, 0, 0, 0.2F));
        box(root, "resonator_left", 48, 16, 0, -5, 0, 3, 6, 1,
                PartPose.offsetAndRotation(1, 3, 2, 0, 0, -0.2F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** One plain box as a named child of the root, textured from (u, v). */
    private static void box(PartDefinition root, String name, int u, int v, float x, float y, float z,
            float width, float height, float depth, PartPose pose) {
        root.addOrReplaceChild(name, CubeListBuilder.create().texOffs(u, v)
                .addBox(x, y, z, width, height, depth), pose);
    }
}
