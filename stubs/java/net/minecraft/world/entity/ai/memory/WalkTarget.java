// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.WalkTarget; see README.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.phys.Vec3;

// Nothing here walks to it; the mod only stores one in a memory.
public class WalkTarget {
    public WalkTarget(Vec3 target, float speedModifier, int closeEnoughDist) {
    }
}
