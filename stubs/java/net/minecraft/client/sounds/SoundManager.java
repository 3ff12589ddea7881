// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager; see README.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

// There is no audio: the manager records every sound it is asked to play and keeps the playing
// ones. Tickable sounds are ticked until they stop; a looping sound plays until stopped; any other
// sound counts as playing for 40 ticks.
public class SoundManager {
    private static final int PLAY_TICKS = 40;

    // One play request, as it was when play() was called.
    public record Played(SoundInstance sound, ResourceLocation location, SoundSource source, float volume, float pitch,
                         double x, double y, double z) {}

    private final List<Played> played = new ArrayList<>();
    private final Map<SoundInstance, Integer> playing = new HashMap<>();

    public void play(SoundInstance sound) {
        played.add(new Played(sound, sound.getLocation(), sound.getSource(), sound.getVolume(), sound.getPitch(),
                sound.getX(), sound.getY(), sound.getZ()));
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) return;
        playing.put(sound, 0);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : List.copyOf(playing.keySet())) {
            // A sound's tick may stop itself or others.
            if (sound instanceof TickableSoundInstance tickable && playing.containsKey(sound)) tickable.tick();
            if (!playing.containsKey(sound)) continue;
            int age = playing.merge(sound, 1, Integer::sum);
            if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()
                    || !sound.isLooping() && age > PLAY_TICKS + sound.getDelay()) playing.remove(sound);
        }
    }

    // Everything played so far, oldest first.
    public List<Played> getPlayed() {
        return played;
    }
}
