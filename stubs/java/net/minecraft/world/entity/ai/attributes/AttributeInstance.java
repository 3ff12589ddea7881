// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance; see README.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

// One attribute of one entity; no modifiers, the value is the (sanitised) base value.
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double getValue() { return attribute.value().sanitizeValue(baseValue); }
}
