// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.PartDefinition; see README.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A part of a mesh: its boxes, pose and children, baked into ModelParts. */
public class PartDefinition {
    private final List<CubeListBuilder.Box> boxes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.Box> boxes, PartPose pose) {
        this.boxes = boxes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(List.copyOf(cubes.boxes), pose);
        PartDefinition old = children.put(name, child);
        if (old != null)
            child.children.putAll(old.children);
        return child;
    }

    public ModelPart bake(int textureWidth, int textureHeight) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake(textureWidth, textureHeight)));
        List<ModelPart.Cube> cubes = boxes.stream().map(b -> new ModelPart.Cube(b.texU(), b.texV(), b.x(), b.y(), b.z(),
                b.width(), b.height(), b.depth(), b.mirror(), textureWidth, textureHeight)).toList();
        ModelPart part = new ModelPart(cubes, parts);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
