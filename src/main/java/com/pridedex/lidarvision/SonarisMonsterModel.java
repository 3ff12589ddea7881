/*
 * A shared animated model serves the mod's five monster kinds; each kind has its own geometry but
 * all run one animation routine. registerLayers ties each kind name to a layer location whose
 * builder comes from MonsterGeometry, and texture gives the matching texture path for a renderer.
 * The constructor looks up a fixed list of part names under the root and keeps only those that
 * exist, so setupAnim and rotate can treat missing limbs as absent. setupAnim branches on the kind
 * string: the snidder gets a six-leg gait, and the other kinds get a two-leg, two-arm swing.
 */
package com.pridedex.lidarvision;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

final class SonarisMonsterModel<T extends Mob> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final String kind;
    /**
     * This name-to-part lookup is filled once in the constructor and holds only the names the
     * geometry defines.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    static ModelLayerLocation layer(String kind) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lidarvision", kind), "main");
    }

    static ResourceLocation texture(String kind) {
        return ResourceLocation.fromNamespaceAndPath("lidarvision", "textures/entity/" + kind + ".png");
    }

    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(layer("phantom"), MonsterGeometry::phantom);
        event.registerLayerDefinition(layer("snidder"), MonsterGeometry::snidder);
        event.registerLayerDefinition(layer("bodiless"), MonsterGeometry::bodiless);
        event.registerLayerDefinition(layer("echo_eater"), MonsterGeometry::echoEater);
        event.registerLayerDefinition(layer("echo_mimic"), MonsterGeometry::echoMimic);
    }

    SonarisMonsterModel(ModelPart root, String kind) {
        this.root = root;
        this.kind = kind;
        for (String name : new String[]{"body", "head", "jaw", "left_arm", "right_arm", "left_leg", "right_leg",
                "left_leg_0", "left_leg_1", "left_leg_2", "right_leg_0", "right_leg_1", "right_leg_2",
                "antenna_left", "antenna_right", "ear_left", "ear_right", "resonator_left", "resonator_right"}) {
            if (root.hasChild(name)) {
                parts.put(name, root.getChild(name));
            }
        }
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(T mob, float swing, float amount, float age, float yaw, float pitch) {
        // Every part returns to its rest pose first, because later steps add to rotations with +=
        // and would otherwise build up frame after frame.
        root.getAllParts().forEach(ModelPart::resetPose);
        // A bodiless entity that is watching freezes its limbs, because walk amplitude is forced
        // to zero; its head still tracks.
        boolean still = mob instanceof BodilessEntity b && (b.isWatching() || b.isWindowWatching());
        float walk = still ? 0.0F : Math.min(amount, 1.0F);
        ModelPart head = parts.get("head");
        // Yaw and pitch arrive in degrees and are clamped before conversion, so a yaw of 90
        // becomes 65 degrees, about 1.13 radians.
        head.yRot = Mth.clamp(yaw, -65.0F, 65.0F) * Mth.DEG_TO_RAD;
        head.xRot = Mth.clamp(pitch, -35.0F, 35.0F) * Mth.DEG_TO_RAD;

        if (kind.equals("snidder")) {
            for (int i = 0; i < 3; i++) {
                // Left leg i uses phase i·π and right leg i uses (i+1)·π, so left 0, left 2 and
                // right 1 move together while the other three move opposite, a tripod gait.
                rotate("left_leg_" + i, Mth.cos(swing * 0.8F + i * Mth.PI) * walk * 0.6F);
                rotate("right_leg_" + i, Mth.cos(swing * 0.8F + (i + 1) * Mth.PI) * walk * 0.6F);
            }
            if (mob instanceof SnidderEntity s && s.isSearching()) {
                // While the snidder is searching, its head tilts down by 0.18 radians plus a slow
                // bob of up to 0.08.
                head.xRot += 0.18F + Mth.sin(age * 0.12F) * 0.08F;
            }
            parts.get("antenna_left").zRot += Mth.sin(age * 0.07F) * 0.06F;
            parts.get("antenna_right").zRot -= Mth.sin(age * 0.07F) * 0.06F;
        } else {
            // The phantom strides at 0.25 and the other kinds at 0.60; for a non-phantom at swing
            // 0 and full walk, the left leg sits at +0.6 radians and the right at -0.6.
            float stride = kind.equals("phantom") ? 0.25F : 0.60F;
            rotate("left_leg", Mth.cos(swing * 0.65F) * walk * stride);
            rotate("right_leg", Mth.cos(swing * 0.65F + Mth.PI) * walk * stride);
            // Each arm swings opposite to the leg on its own side.
            rotate("left_arm", Mth.cos(swing * 0.65F + Mth.PI) * walk * 0.35F);
            rotate("right_arm", Mth.cos(swing * 0.65F) * walk * 0.35F);
            // The idle sway is skipped when the model is still, so a watching bodiless stays
            // rigid; echo_mimic gets a head roll four times larger than the other kinds.
            if (!still) {
                parts.get("body").zRot += Mth.sin(age * 0.045F) * 0.018F;
                head.zRot += Mth.sin(age * 0.035F) * (kind.equals("echo_mimic") ? 0.10F : 0.025F);
            }
            // Only models that define a jaw get this slow jaw motion, which stays between about
            // -0.05 and -0.19 radians.
            if (parts.containsKey("jaw")) {
                parts.get("jaw").xRot = -0.12F - Mth.sin(age * 0.12F) * 0.07F;
            }
        }
    }

    /**
     * Adds to the part's pitch and silently skips names the geometry lacks.
     */
    private void rotate(String name, float angle) {
        ModelPart part = parts.get(name);
        if (part != null) {
            part.xRot += angle;
        }
    }
}
