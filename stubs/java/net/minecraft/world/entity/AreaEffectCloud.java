// Stand-in for Minecraft's net.minecraft.world.entity.AreaEffectCloud; see README.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

// A cloud on the ground: after waitTime it gives its effects to living entities standing within
// the radius (each again at most every 20 ticks) and goes away after waitTime + duration.
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private ParticleOptions particle;
    private float radius = 3.0F;
    private int duration = 600, waitTime = 20;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void setParticle(ParticleOptions particle) { this.particle = particle; }

    public void addEffect(MobEffectInstance effect) { effects.add(effect); }

    public void setRadius(float radius) { this.radius = radius; }

    public void setDuration(int duration) { this.duration = duration; }

    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime) return;
        // The game's cloud does this victim pass only every fifth tick; this one does it every
        // tick.
        victims.values().removeIf(until -> tickCount >= until);
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius, 0.0, radius))) {
            double dx = living.getX() - getX(), dz = living.getZ() - getZ();
            if (victims.containsKey(living) || dx * dx + dz * dz > radius * radius) continue;
            victims.put(living, tickCount + 20);
            for (MobEffectInstance effect : effects) living.addEffect(new MobEffectInstance(effect), this);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Effects and particle are not read or saved here, unlike the game's cloud, which keeps
        // its potion contents, particle and age too.
        radius = tag.getFloat("Radius");
        duration = tag.getInt("Duration");
        waitTime = tag.getInt("WaitTime");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Radius", radius);
        tag.putInt("Duration", duration);
        tag.putInt("WaitTime", waitTime);
    }

    @Override
    public void trackFrom(Entity source) {
        super.trackFrom(source);
        AreaEffectCloud cloud = (AreaEffectCloud) source;
        radius = cloud.radius;
        particle = cloud.particle;
    }
}
