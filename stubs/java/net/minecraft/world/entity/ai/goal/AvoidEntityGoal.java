// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.AvoidEntityGoal; see README.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

// Flees from the nearest visible entity of the class within maxDist; sprints when it is within 7.
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeedModifier, sprintSpeedModifier;
    protected T toAvoid;
    private Vec3 flee;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
            double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        toAvoid = null;
        double best = (double) maxDist * maxDist;
        for (T entity : mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                e -> e != mob && e.isAlive() && !(e instanceof Player p && (p.isCreative() || p.isSpectator())))) {
            double distance = mob.distanceToSqr(entity);
            if (distance <= best && mob.hasLineOfSight(entity)) {
                best = distance;
                toAvoid = entity;
            }
        }
        if (toAvoid == null) return false;
        flee = DefaultRandomPos.getPosAway(mob, 16, 7, toAvoid.position());
        // Unlike the game, which also gives up when it cannot build a path to the flee spot, this
        // stub checks only the spot itself, and start then walks straight at it.
        return flee != null && toAvoid.distanceToSqr(flee) >= toAvoid.distanceToSqr(mob);
    }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override
    public void start() { mob.getNavigation().moveTo(flee.x, flee.y, flee.z, walkSpeedModifier); }

    @Override
    public void stop() { toAvoid = null; }

    @Override
    public void tick() {
        mob.getNavigation().setSpeedModifier(mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }
}
