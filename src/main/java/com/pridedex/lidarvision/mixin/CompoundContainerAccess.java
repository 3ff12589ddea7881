/*
 * Exposes the two containers that a CompoundContainer joins by reading its container1 and
 * container2 fields through Mixin-generated accessor methods.
 */
package com.pridedex.lidarvision.mixin;

import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CompoundContainer.class)
public interface CompoundContainerAccess {
    @Accessor("container1")
    Container sonaris$first();

    @Accessor("container2")
    Container sonaris$second();
}
