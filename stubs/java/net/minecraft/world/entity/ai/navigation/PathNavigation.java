// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation; see README.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Plain navigation: no path search; the mob walks straight at the target through its move
// control. Like the game's partial paths, a walk ends at most follow range + 8 blocks toward a
// farther target, and one that makes no progress (horizontally) for 40 ticks gives up.
// A target below the world cannot be walked to.
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected double speedModifier;
    private Vec3 target;
    private Vec3 progressPos;
    private int progressTicks;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        if (y < level.getMinBuildHeight()) return false;
        Vec3 pos = new Vec3(x, y, z), offset = pos.subtract(mob.position());
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE) + 8.0;
        target = offset.length() > range ? mob.position().add(offset.normalize().scale(range)) : pos;
        speedModifier = speed;
        progressPos = mob.position();
        progressTicks = 0;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void setSpeedModifier(double speed) { speedModifier = speed; }

    public boolean isDone() { return target == null; }

    public Vec3 getTargetPos() { return target; }

    public void stop() { target = null; }

    public void tick() {
        if (target == null) return;
        double dx = target.x - mob.getX(), dz = target.z - mob.getZ();
        float width = mob.getBbWidth();
        double reach = width > 0.75F ? width / 2.0 : 0.75 - width / 2.0;
        if (dx * dx + dz * dz < reach * reach && Math.abs(target.y - mob.getY()) < 1.5) {
            stop();
            return;
        }
        if (++progressTicks >= 40) {
            double moved = Math.pow(mob.getX() - progressPos.x, 2) + Math.pow(mob.getZ() - progressPos.z, 2);
            if (moved < 0.25) {
                stop();
                return;
            }
            progressPos = mob.position();
            progressTicks = 0;
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
