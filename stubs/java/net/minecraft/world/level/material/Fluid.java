// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid; see README.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

// A fluid type with its states by amount (0 = empty, 8 = source).
public class Fluid {
    /**
     * Nine states by amount, with no falling flag; Minecraft builds flowing fluids' states from
     * level and falling properties.
     */
    private final FluidState[] states = new FluidState[9];
    private final boolean source;

    Fluid(boolean source) {
        this.source = source;
        for (int i = 0; i < states.length; i++) states[i] = new FluidState(this, i);
    }

    public FluidState defaultFluidState() {
        return states[source ? 8 : 0];
    }

    FluidState state(int amount) {
        return states[amount];
    }

    boolean isSourceType() {
        return source;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }

    public Holder.Reference<Fluid> builtInRegistryHolder() {
        return (Holder.Reference<Fluid>) BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    public boolean isSame(Fluid other) {
        return other == this || (this == Fluids.WATER || this == Fluids.FLOWING_WATER) && (other == Fluids.WATER || other == Fluids.FLOWING_WATER)
                || (this == Fluids.LAVA || this == Fluids.FLOWING_LAVA) && (other == Fluids.LAVA || other == Fluids.FLOWING_LAVA);
    }
}
