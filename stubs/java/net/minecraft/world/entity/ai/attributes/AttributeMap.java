// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap; see README.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.values().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(attribute, value)));
    }

    // A missing attribute reads as its default value.
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        // The game throws IllegalArgumentException here instead of returning the default.
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }
}
