// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal; see README.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

// Now and then stares at the nearest entity of the type within the distance for 40 to 79 ticks.
public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    protected Entity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // The chance is fixed here at the game's default of 0.02. The game's goal can also take a
        // custom chance and a horizontal-only option.
        if (mob.getRandom().nextFloat() >= 0.02F) return false;
        if (mob.getTarget() != null) {
            lookAt = mob.getTarget();
        } else if (lookAtType == Player.class) {
            lookAt = mob.level().getNearestPlayer(mob.getX(), mob.getEyeY(), mob.getZ(), lookDistance,
                    entity -> entity.isAlive() && !entity.isSpectator());
        } else {
            lookAt = null;
            double best = Double.MAX_VALUE;
            for (LivingEntity entity : mob.level().getEntitiesOfClass(lookAtType,
                    mob.getBoundingBox().inflate(lookDistance, 3.0, lookDistance), e -> e != mob && e.isAlive())) {
                double distance = mob.distanceToSqr(entity);
                if (distance < best) {
                    best = distance;
                    lookAt = entity;
                }
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance && lookTime > 0;
    }

    @Override
    public void start() { lookTime = adjustedTickDelay(40 + mob.getRandom().nextInt(40)); }

    @Override
    public void stop() { lookAt = null; }

    @Override
    public void tick() {
        if (!lookAt.isAlive()) return;
        double y = lookAt instanceof LivingEntity living ? living.getEyeY() : lookAt.getY();
        mob.getLookControl().setLookAt(lookAt.getX(), y, lookAt.getZ());
        lookTime--;
    }
}
