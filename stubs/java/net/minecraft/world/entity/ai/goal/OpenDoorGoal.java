// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.OpenDoorGoal; see README.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

// Opens the door in the way and closes it again when done (if closeDoor).
public class OpenDoorGoal extends DoorInteractGoal {
    private final boolean closeDoor;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        super(mob);
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean canContinueToUse() { return closeDoor && forgetTime > 0 && super.canContinueToUse(); }

    @Override
    public void start() {
        forgetTime = 20;
        setOpen(true);
    }

    @Override
    public void stop() { setOpen(false); }

    @Override
    public void tick() {
        forgetTime--;
        super.tick();
    }
}
