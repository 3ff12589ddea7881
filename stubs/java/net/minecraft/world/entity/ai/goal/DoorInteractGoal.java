// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.DoorInteractGoal; see README.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// Used when a door-opening mob walks into a wooden door: the door ahead (feet or head height, in
// the walking direction) within 1.5 blocks becomes doorPos until the mob has passed it.
public abstract class DoorInteractGoal extends Goal {
    protected Mob mob;
    protected BlockPos doorPos = BlockPos.ZERO;
    protected boolean hasDoor;
    private boolean passed;
    private float doorOpenDirX, doorOpenDirZ;

    public DoorInteractGoal(Mob mob) {
        this.mob = mob;
    }

    protected boolean isOpen() {
        if (!hasDoor) return false;
        BlockState state = mob.level().getBlockState(doorPos);
        return state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.OPEN);
    }

    protected void setOpen(boolean open) {
        if (!hasDoor || !open && !isOpen() || open && isOpen()) return;
        BlockState state = mob.level().getBlockState(doorPos);
        if (state.getBlock() instanceof DoorBlock door) door.setOpen(mob, mob.level(), state, doorPos, open);
    }

    @Override
    public boolean canUse() {
        if (!(mob.getNavigation() instanceof GroundPathNavigation navigation) || !navigation.canOpenDoors()
                || !mob.horizontalCollision) {
            return false;
        }
        // The game looks for the door among the mob's next path nodes. This stub has no path, so
        // it probes one block along the heading to the navigation target, or along the look
        // direction, at feet and head height.
        Vec3 ahead = mob.getNavigation().getTargetPos();
        Vec3 direction = ahead == null ? mob.getLookAngle() : ahead.subtract(mob.position());
        direction = new Vec3(direction.x, 0.0, direction.z).normalize();
        for (int up = 0; up < 2; up++) {
            BlockPos pos = BlockPos.containing(mob.getX() + direction.x, mob.getY() + up, mob.getZ() + direction.z);
            if (mob.distanceToSqr(Vec3.atBottomCenterOf(pos)) <= 2.25 && DoorBlock.isWoodenDoor(mob.level(), pos)) {
                doorPos = pos;
                hasDoor = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() { return !passed; }

    @Override
    public void start() {
        passed = false;
        doorOpenDirX = (float) (doorPos.getX() + 0.5 - mob.getX());
        doorOpenDirZ = (float) (doorPos.getZ() + 0.5 - mob.getZ());
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        float dirX = (float) (doorPos.getX() + 0.5 - mob.getX()), dirZ = (float) (doorPos.getZ() + 0.5 - mob.getZ());
        if (doorOpenDirX * dirX + doorOpenDirZ * dirZ < 0.0F) passed = true;
    }
}
