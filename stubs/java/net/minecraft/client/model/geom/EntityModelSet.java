// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet; see README.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The layer definitions registered in EntityRenderersEvent.RegisterLayerDefinitions, baked on demand. */
public class EntityModelSet {
    public final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new HashMap<>();

    public ModelPart bakeLayer(ModelLayerLocation location) {
        Supplier<LayerDefinition> definition = layers.get(location);
        if (definition == null)
            throw new IllegalArgumentException("No model for layer " + location);
        return definition.get().bakeRoot();
    }
}
