// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance; see README.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

// A sound that plays once at a place (or at the listener, for UI and ambient sounds).
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        super(event, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    private static SimpleSoundInstance atListener(SoundEvent event, SoundSource source, float volume, float pitch) {
        SimpleSoundInstance sound = new SimpleSoundInstance(event, source, volume, pitch, RandomSource.create(), 0, 0, 0);
        sound.relative = true;
        sound.attenuation = SoundInstance.Attenuation.NONE;
        return sound;
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        return atListener(event, SoundSource.MASTER, volume, pitch);
    }

    public static SimpleSoundInstance forAmbientAddition(SoundEvent event) {
        return atListener(event, SoundSource.AMBIENT, 1.0F, 1.0F);
    }
}
