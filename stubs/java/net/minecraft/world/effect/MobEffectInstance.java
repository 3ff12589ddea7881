// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance; see README.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

// An effect with its remaining ticks (-1 = endless) and amplifier.
public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier);
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public int getAmplifier() { return amplifier; }

    public boolean isInfiniteDuration() { return duration == -1; }

    // A stronger effect replaces this one; an equal one only extends it.
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && !isInfiniteDuration()
                && (other.isInfiniteDuration() || other.duration > duration)) {
            duration = other.duration;
            changed = true;
        }
        return changed;
    }

    // One tick less; false once it ran out.
    public boolean tick() {
        if (isInfiniteDuration()) return true;
        return --duration > 0;
    }
}
