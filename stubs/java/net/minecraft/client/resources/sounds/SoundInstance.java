// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance; see README.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

// A sound to play: which event, where, how loud and how high.
public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    boolean isLooping();

    int getDelay();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    enum Attenuation { NONE, LINEAR }
}
