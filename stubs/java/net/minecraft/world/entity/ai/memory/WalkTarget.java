// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.WalkTarget; see README.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class WalkTarget {
    private final BlockPos target;
    private final float speedModifier;
    private final int closeEnoughDist;

    public WalkTarget(Vec3 target, float speedModifier, int closeEnoughDist) {
        this.target = BlockPos.containing(target);
        this.speedModifier = speedModifier;
        this.closeEnoughDist = closeEnoughDist;
    }

    public BlockPos getTarget() { return target; }

    public float getSpeedModifier() { return speedModifier; }

    public int getCloseEnoughDist() { return closeEnoughDist; }
}
