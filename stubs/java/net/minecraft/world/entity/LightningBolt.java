// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt; see README.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

// A strike lasting a few ticks. Unless visual only, it hurts living entities within 3 blocks by 5
// on its first tick.
public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        // Unlike Minecraft, the bolt sets nothing on fire and calls hurt directly instead of each
        // entity's thunderHit.
        if (life == 2 && !level().isClientSide && !visualOnly) {
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0, 6.0, 3.0),
                    LivingEntity::isAlive)) {
                living.hurt(damageSources().lightningBolt(), 5.0F);
            }
        }
        if (--life < 0 && !level().isClientSide) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void trackFrom(Entity source) {
        super.trackFrom(source);
        visualOnly = ((LightningBolt) source).visualOnly;
    }
}
