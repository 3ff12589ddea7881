// Stand-in for Minecraft's net.minecraft.client.resources.sounds.TickableSoundInstance; see README.
package net.minecraft.client.resources.sounds;

// A sound the sound manager ticks each client tick until it stops itself.
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
