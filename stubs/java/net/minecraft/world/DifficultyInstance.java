// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance; see README.
package net.minecraft.world;

/** The difficulty at one place and time: the world's setting, harder as the world and the chunk age. */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        // Own plain rule: the setting's id, scaled from 0.75 up to 1.5 over about 20 hours of world
        // time and 50 hours spent in the chunk, plus a little on bright moon nights.
        float age = Math.min(1.0F, Math.max(0.0F, levelTime / 1_440_000.0F)) * 0.25F;
        float inhabited = Math.min(1.0F, chunkInhabitedTime / 3_600_000.0F) * 0.4F + Math.min(0.1F, moonBrightness * 0.1F);
        effectiveDifficulty = base.getId() * (0.75F + age + inhabited);
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }
}
